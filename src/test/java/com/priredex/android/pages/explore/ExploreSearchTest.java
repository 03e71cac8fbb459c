/*
 * Drives the explore tab, the hashtag results page and SearchActivity through their views. The
 * tests seed users, discussions and flags through seed, then read the rows each tab holds as
 * "type:name-or-uid" strings. The explore tab writes requests under search/req and reads answers
 * from search/resp. The older screen uses search/request and search/response instead. requestKey
 * finds a request by its query, and answerLate writes that request's answer again, so the tests
 * can check that a late answer to an older query does not replace what the screen shows. Tab 0
 * holds content and tab 1 holds users.
 */
package com.priredex.android.pages.explore;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.SearchResultTarget;
import com.priredex.android.pages.DiscussionActivity;
import com.priredex.android.pages.MainActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.pages.SearchActivity;
import com.priredex.android.util.FeatureConfigs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The explore tab, the hashtag page and the older search screen, answered by the search service stand-in. */
public class ExploreSearchTest extends AppTestBase {

    /**
     * Writes two users and two discussions, one tagged #bicikl and one #kava, and stores
     * personalFeedEnabled as a string. It then resets FeatureConfigs and fetches again so screens
     * opened afterwards see the new flag. Calling it a second time in the same test switches the
     * flag mid-test.
     */
    private void seed(boolean personalFeed) {
        put("users/u2", map("firstName", "Marko", "lastName", "Marić"));
        put("users/u3", map("firstName", "Iva", "lastName", "Horvat"));
        put("discussions/d1", map("message", "Hoću novi #bicikl za grad", "itemType", "disc",
                "authorName", "Marko Marić", "authorUid", "u2", "creationDate", 1000L));
        put("discussions/d2", map("message", "Hoću dobru kavu #kava", "itemType", "disc",
                "authorName", "Iva Horvat", "authorUid", "u3", "creationDate", 2000L));
        put("featureConfigs/globalAndroid", map("personalFeedEnabled", String.valueOf(personalFeed)));
        FeatureConfigs.reset(true);
        // idle lets the fetch finish before any screen reads the flag.
        FeatureConfigs.fetchRemoteConfigs();
        idle();
    }

    private MainActivity exploreTab() {
        MainActivity activity = open(MainActivity.class, new Intent());
        activity.findViewById(R.id.explorePageBtn).performClick();
        idle();
        return activity;
    }

    /**
     * Returns the fragment the pager adapter holds at that position; 0 is the content tab and 1
     * the users tab.
     */
    private static ExplorePageResultsTabFragment tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        return (ExplorePageResultsTabFragment) ((SearchPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** "type:name-or-uid" of each row of the tab. */
    private static List<String> rows(Activity activity, int position) {
        List<String> rows = new ArrayList<>();
        for (SearchResultTarget item : tab(activity, position).results) {
            // Rows without a type fall back to itemType, and rows without a name fall back to the
            // uid. A seeded discussion gives "disc:d1", a user row "user:Iva Horvat" and a header
            // "exploreContentHeadCall:head".
            String type = item.getType() != null ? item.getType() : item.getItemType();
            rows.add(type + ":" + (item.getName() != null ? item.getName() : item.getUid()));
        }
        return rows;
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.mt_editText)).setText(text);
        // Setting the text starts the search, and idle lets the request and its answer run before
        // the caller reads rows.
        idle();
    }

    private static View rowView(Activity activity, int tabPosition, int row, int id) {
        RecyclerView list = tab(activity, tabPosition).resultsList;
        // Measuring and laying out with tall bounds makes the list bind its visible rows. Without
        // this, findViewHolderForAdapterPosition finds no holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The key of the request for this query under search/req or search/request. */
    private static String requestKey(String requests, String query) {
        // Returns the key of the first request whose query field equals the query, or null when
        // none matches.
        for (Map.Entry<?, ?> request : ((Map<?, ?>) value(requests)).entrySet()) {
            if (query.equals(((Map<?, ?>) request.getValue()).get("query"))) {
                return request.getKey().toString();
            }
        }
        return null;
    }

    /** The server's answer at this path comes (again), late. */
    private static void answerLate(String path) {
        Object answer = value(path);
        // Clearing the path and writing the same answer back makes the answer arrive again, as if
        // it came after the screen had moved on.
        put(path, null);
        put(path, answer);
    }

    @Test
    public void emptyQueryShowsPopularHashtagsByTotalAndAHashtagButtonSearchesIt() {
        signIn();
        seed(false);
        // Hashtags are ordered by total, highest first: kava 12, bicikl 5, kuhanje 3, all after
        // the header row.
        put("hashtags/stats", map("kuhanje", map("total", 3L), "kava", map("total", 12L), "bicikl", map("total", 5L)));
        MainActivity activity = exploreTab();

        assertEquals(Arrays.asList("exploreContentHeadCall:head", "popularHashtag:#kava", "popularHashtag:#bicikl",
                "popularHashtag:#kuhanje"), rows(activity, 0));
        assertEquals(Arrays.asList("infoCell:" + activity.getString(R.string.explore_users_default_placeholder)),
                rows(activity, 1));

        // Row 1 is #kava because row 0 is the header. Its button puts "#kava" in the search bar,
        // which leaves only d2.
        rowView(activity, 0, 1, R.id.actionBtn).performClick();
        idle();
        assertEquals("#kava", ((EditText) activity.findViewById(R.id.mt_editText)).getText().toString());
        assertEquals(Arrays.asList("disc:d2"), rows(activity, 0));
        // The text colour is checked as fully opaque black after the hashtag is placed in the
        // field.
        assertEquals(0xFF000000, ((EditText) activity.findViewById(R.id.mt_editText)).getCurrentTextColor());
    }

    @Test
    public void withNoPopularHashtagsYetTheTabsKeepTheLoadingRowsShownBeforeTheirViews() {
        signIn();
        seed(false);
        MainActivity activity = exploreTab();
        // With no hashtags/stats record, both tabs keep a single loading row.
        assertEquals(Arrays.asList("loadingItem:head"), rows(activity, 0));
        assertEquals(Arrays.asList("loadingItem:head"), rows(activity, 1));
    }

    @Test
    public void aClearedQueryKeepsThePopularHashtagsWhenTheOldAnswerComesLate() {
        signIn();
        seed(false);
        put("hashtags/stats", map("kava", map("total", 12L)));
        MainActivity activity = exploreTab();
        type(activity, "bic");
        // Clearing the field brings back the hashtag list. The answer to "bic", replayed
        // afterwards, must not replace it.
        type(activity, "");
        List<String> hashtags = Arrays.asList("exploreContentHeadCall:head", "popularHashtag:#kava");
        assertEquals(hashtags, rows(activity, 0));
        answerLate("search/resp/" + requestKey("search/req", "bic"));
        assertEquals(hashtags, rows(activity, 0));
    }

    @Test
    public void typingAndConfirmShowContentAndUsersAndAUserOpensTheProfile() {
        signIn();
        seed(false);
        MainActivity activity = exploreTab();

        // "bic" matches d1 through its #bicikl tag, and no user matches, so the users tab shows
        // its not-found cell.
        type(activity, "bic");
        assertEquals(Arrays.asList("disc:d1"), rows(activity, 0));
        assertEquals(Arrays.asList("infoCell:" + activity.getString(R.string.explore_users_search_not_found)),
                rows(activity, 1));

        // The mixed-case "ivA", confirmed with the search action, finds Iva Horvat and no content.
        type(activity, "ivA");
        ((EditText) activity.findViewById(R.id.mt_editText)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(Arrays.asList("infoCell:" + activity.getString(R.string.explore_content_search_not_found)),
                rows(activity, 0));
        assertEquals(Arrays.asList("user:Iva Horvat"), rows(activity, 1));

        // The action button of the first user row starts ProfileActivity with that user's uid, u3.
        rowView(activity, 1, 0, R.id.actionBtn).performClick();
        Intent profile = nextStarted();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u3", profile.getStringExtra("userUid"));
    }

    @Test
    public void hashtagSearchDetailsFollowsAndUnfollowsWhenPersonalFeedIsOn() {
        FirebaseUser user = signIn();
        // The current user is refreshed before seeding, so the follow button has a signed-in user
        // to write for.
        CurrentUser.getInstance().refresh();
        seed(true);
        MainActivity activity = exploreTab();

        type(activity, "#bicikl");
        // With the personal feed on, a hashtag query gets a searchDetails row in front of its
        // results.
        assertEquals(Arrays.asList("searchDetails:#bicikl", "disc:d1"), rows(activity, 0));
        View follow = rowView(activity, 0, 0, R.id.followHashtagBtn);
        idle();
        // The first click writes true under userFollowedHash/<uid>/bicikl, and the second click
        // removes it.
        follow.performClick();
        idle();
        assertEquals(true, value("userFollowedHash/" + user.getUid() + "/bicikl"));
        follow.performClick();
        idle();
        assertNull(value("userFollowedHash/" + user.getUid() + "/bicikl"));

        // With the flag switched off, the next hashtag query shows no details row.
        seed(false);
        type(activity, "#kava");
        assertEquals(Arrays.asList("disc:d2"), rows(activity, 0));
    }

    @Test
    public void hashtagInADiscussionOpensItsViewOnlyResultsPage() {
        signIn();
        seed(false);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DiscussionActivity.class);
        open.putExtra("discussionUid", "d1");
        DiscussionActivity discussion = open(DiscussionActivity.class, open);
        TextView message = discussion.findViewById(R.id.discussion_question);
        Spanned text = (Spanned) message.getText();
        // The first clickable span in the message is the #bicikl tag, and clicking it starts the
        // hashtag page with searchQuery "#bicikl".
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);

        Intent page = nextStarted();
        assertEquals("#bicikl", page.getStringExtra("searchQuery"));
        ExplorePageActivity activity = open(ExplorePageActivity.class, page);
        assertEquals(Arrays.asList("disc:d1"), rows(activity, 0));
        assertEquals("#bicikl", ((TextView) activity.findViewById(R.id.headerInfoText)).getText().toString());
        // On this view-only page the search bar is hidden and the pager has a single tab.
        assertEquals(View.GONE, activity.findViewById(R.id.searchBar).getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());

        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void olderSearchScreenShowsTheAuthorsResults() {
        signIn();
        seed(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // The "@" prefix makes this an author search, so the one result row is the user's name.
        intent.putExtra("searchQuery", "@Iva Horvat");
        SearchActivity activity = open(SearchActivity.class, intent);

        RecyclerView results = activity.findViewById(R.id.searchResults);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.noDataInfoTxtSearch).getVisibility());
        results.measure(0, 0);
        results.layout(0, 0, 1000, 5000);
        assertEquals("Iva Horvat", ((TextView) results.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_authorName)).getText().toString());
    }

    @Test
    public void olderSearchScreenShowsOnlyTheLastQuerysAnswer() {
        signIn();
        seed(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("searchQuery", "bicikl");
        SearchActivity screen = open(SearchActivity.class, intent);
        // "kava" replaces the first query, and its single match d2 is what the adapter holds.
        type(screen, "kava");
        RecyclerView results = screen.findViewById(R.id.searchResults);
        RecyclerView.Adapter<?> shown = results.getAdapter();
        assertEquals(1, shown.getItemCount());

        answerLate("search/response/" + requestKey("search/request", "bicikl"));
        // The late answer to "bicikl" leaves the same adapter instance in place.
        assertSame(shown, results.getAdapter());
        // Under three letters the list is cleared, and no late answer fills it again.
        type(screen, "ka");
        answerLate("search/response/" + requestKey("search/request", "kava"));
        assertNull(results.getAdapter());
    }

    @Test
    public void requestTypesAndResponseRowTypesMapToScreensAndRows() {
        signIn();
        seed(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        intent.putExtra("searchQuery", "@Marko");
        SearchActivity screen = open(SearchActivity.class, intent);
        // Each query is sent with a type taken from its form: "@Marko" gives userProfile:Marko,
        // "#kava" gives hashtag:kava and plain words give text, with the prefix removed.
        type(screen, "#kava");
        type(screen, "grad");
        type(screen, "xyz");

        List<String> requests = new ArrayList<>();
        for (Object request : ((Map<?, ?>) value("search/request")).values()) {
            requests.add(((Map<?, ?>) request).get("type") + ":" + ((Map<?, ?>) request).get("query"));
        }
        // Requests are keyed, so their order here is not fixed; sorting makes the comparison
        // stable.
        requests.sort(null);
        assertEquals(Arrays.asList("hashtag:kava", "text:grad", "text:xyz", "userProfile:Marko"), requests);
        // The last query, "xyz", matches nothing, so the no-data text is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noDataInfoTxtSearch).getVisibility());

        // An explore answer: rows by orderIndex, "disc" to content, "user" to users, other types dropped.
        MainActivity activity = exploreTab();
        type(activity, "marko");
        // Takes the first key under search/resp, which is the request the explore tab just made
        // for "marko".
        String key = ((Map<?, ?>) value("search/resp")).keySet().iterator().next().toString();
        // Rows are written with orderIndex user 0, d1 1, d2 2, comm 3. The content tab then lists
        // d2 before d1 and drops comm, and the user goes to the users tab.
        put("search/resp/" + key + "/rows", Arrays.asList(
                map("type", "disc", "orderIndex", 1L, "_source", map("uid", "d1", "itemType", "disc")),
                map("type", "comm", "orderIndex", 3L, "_source", map("uid", "c1", "itemType", "comm")),
                map("type", "disc", "orderIndex", 2L, "_source", map("uid", "d2", "itemType", "disc")),
                map("type", "user", "orderIndex", 0L, "_source", map("uid", "u2", "name", "Marko"))));
        assertEquals(Arrays.asList("disc:d2", "disc:d1"), rows(activity, 0));
        assertEquals(Arrays.asList("user:Marko"), rows(activity, 1));

        SearchResultsAdapter adapter = tab(activity, 0).resultsAdapter;
        // The adapter's view type is the layout resource used for the row: the feed layout for
        // content and the user cell for users.
        assertEquals(R.layout.item_feed_v2, adapter.getItemViewType(0));
        assertEquals(R.layout.item_explore_user_cell, tab(activity, 1).resultsAdapter.getItemViewType(0));
    }
}
