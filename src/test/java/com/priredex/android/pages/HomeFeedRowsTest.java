/*
 * Robolectric tests for the home feed's rows as MainActivity shows them. Each test seeds the test
 * database through the AppTestBase helpers, loads feature configs, then starts MainActivity or the
 * search screen. They click into a discussion row or into a solution card in that row's nested
 * list, then check what was written to the database, which dialog or popup appeared, or which
 * activity was started next. The fields user and list are set by seedAndStart, or directly by a
 * test, before row and firstSolution read list. The qualifier makes the screen 3000dp tall so that
 * every seeded row is laid out at once; findViewHolderForAdapterPosition only finds rows that are
 * laid out. The static helpers disc, loadConfigs, start, picture and shown are also imported by
 * the other test classes.
 */
package com.priredex.android.pages;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.adapters.FeedSolutionAdapter;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder_v2;
import com.priredex.android.adapters.viewholder.FeedItemWithSourceViewHolder;
import com.priredex.android.adapters.viewholder.FeedSolutionItem_v2;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.PriredexUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed's rows as MainActivity shows them, and what their buttons do. */
@Config(qualifiers = "w400dp-h3000dp")
public class HomeFeedRowsTest extends AppTestBase {

    /**
     * Builds a discussion item with a default message, author name and orderIndex. The pairs in
     * more are merged in last with putAll, so a key there replaces the default; for example,
     * disc("d3", "u3", 5, "message", "Hoću bicikl") keeps every default except the message.
     */
    static Map<String, Object> disc(String uid, String author, long orderIndex, Object... more) {
        Map<String, Object> item = map("uid", uid, "itemType", "disc", "message", "Hoću " + uid, "authorUid", author,
                "authorName", "Autor " + author, "orderIndex", orderIndex);
        item.putAll(map(more));
        return item;
    }

    /**
     * Writes the pairs as the globalAndroid config node, resets FeatureConfigs and fetches again,
     * then idles so the fetch completes. The tests call it before starting the activity whose
     * behaviour depends on a flag.
     */
    static void loadConfigs(Object... keysAndValues) {
        put("featureConfigs/globalAndroid", map(keysAndValues));
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        idle();
    }

    /**
     * Package-visible so that MainScreenTest can start MainActivity with its own launch extras.
     */
    static MainActivity start(Intent intent) {
        return open(MainActivity.class, intent);
    }

    private static MainActivity start() {
        return start(new Intent());
    }

    /**
     * Returns the first HomeFeed among the active HomeFragment's child fragments, or null if there
     * is none. The cast assumes activeFragment is a HomeFragment, so the activity must still be on
     * the home tab.
     */
    static HomeFeed feed(MainActivity activity) {
        for (android.support.v4.app.Fragment f : ((HomeFragment) activity.activeFragment).getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFeed) {
                return (HomeFeed) f;
            }
        }
        return null;
    }

    /** Ana signed in; feed d1 (by u2, two solutions and a comment), d2 (by u3, with an image), d3 (hers). */
    private MainActivity seedAndStart(Object... configs) {
        user = signIn();
        put("users/" + user.getUid(), map("firstName", "Ana"));
        // The orderIndex values 1, 3 and 2 put the adapter order at d1, d3, d2. Only d2's
        // feedItems copy carries questionImageUrl, which is the copy the image button reads in
        // rowsOpenTheirTargets.
        put("feedItems/d1", disc("d1", "u2", 1, "totalComments", 3, "upvotes", 2));
        put("feedItems/d2", disc("d2", "u3", 3, "questionImageUrl", "file:/tmp/slika.jpg"));
        put("feedItems/d3", disc("d3", user.getUid(), 2));
        // The discussions copies are seeded as well, because votes, shares and deletes are checked
        // in both trees.
        put("discussions/d1", disc("d1", "u2", 1, "totalComments", 3, "upvotes", 2));
        put("discussions/d2", disc("d2", "u3", 3));
        put("discussions/d3", disc("d3", user.getUid(), 2));
        // Gives d1 two solutions, s1 (orderIndex 1) and s2 (orderIndex 2), plus a plain comment
        // c1. The nested solution list shows s2 first.
        put("discussionComments/d1", map(
                "s1", map("uid", "s1", "discussionUid", "d1", "itemType", "sol", "message", "EVO jedan", "authorUid", "u4", "authorName", "Iva", "orderIndex", 1),
                "s2", map("uid", "s2", "discussionUid", "d1", "itemType", "sol", "message", "EVO dva", "authorUid", "u5", "authorName", "Ivo", "orderIndex", 2),
                "c1", map("uid", "c1", "discussionUid", "d1", "itemType", "comment", "message", "samo komentar")));
        // The configs are passed straight through, so seedAndStart("contentShareEnabled", "true")
        // turns that flag on before the activity starts.
        loadConfigs(configs);
        MainActivity activity = start();
        // Kept in a field so that row and firstSolution can look up view holders without walking
        // the fragments again.
        list = feed(activity).recyclerView;
        return activity;
    }

    private FirebaseUser user;
    private RecyclerView list;

    /**
     * Returns null for a position that is not laid out. Position 3, the ask row, is cast the same
     * way.
     */
    private FeedItemViewHolder_v2 row(int position) {
        return (FeedItemViewHolder_v2) list.findViewHolderForAdapterPosition(position);
    }

    /** The first solution card in d1's row (adapter position 0). */
    private FeedSolutionItem_v2 firstSolution() {
        // The nested RecyclerView lives inside d1's row at adapter position 0. With the seeded
        // data, its position 0 is s2.
        RecyclerView solutions = row(0).itemView.findViewById(R.id.item_solutionsListScrollView);
        return (FeedSolutionItem_v2) solutions.findViewHolderForAdapterPosition(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void click(View row, int id) {
        // idle runs after the click so that the assertions see what the click set off.
        row.findViewById(id).performClick();
        idle();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Each call clicks the button again and takes the popup most recently shown, so the menu's
     * item visibility reflects that row as it is at that moment.
     */
    private static PopupMenu menu(View row, int menuButtonId) {
        click(row, menuButtonId);
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void choose(PopupMenu popup, int itemId) {
        // Hands the item with that id to the listener the popup holds. An id missing from the menu
        // gives findItem a null item.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void rowsFollowOrderIndexWithTheirSolutionsAndTheAskRow() {
        MainActivity activity = seedAndStart();
        // Three discussions plus the ask row give a count of 4. Adapter order is d1, d3, d2, then
        // the ask row at position 3.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("d1", row(0).getLoadedItem().getUid());
        assertEquals("d3", row(1).getLoadedItem().getUid());
        assertEquals("d2", row(2).getLoadedItem().getUid());
        assertEquals("HOĆU ...", text(row(3).itemView, R.id.item_dscCallLabel));
        // The list is laid out reversed: the highest orderIndex is shown on top, under the ask row.
        assertTrue(row(3).itemView.getTop() < row(2).itemView.getTop());
        assertTrue(row(1).itemView.getTop() < row(0).itemView.getTop());

        RecyclerView solutions = row(0).itemView.findViewById(R.id.item_solutionsListScrollView);
        // All three children of discussionComments/d1 are counted, including the plain comment c1.
        assertEquals(3, solutions.getAdapter().getItemCount());
        // s2's orderIndex of 2 puts it ahead of s1's orderIndex of 1.
        assertEquals("s2", firstSolution().getLoadedItem().getUid());
        assertEquals("EVO dva", text(firstSolution().itemView, R.id.solution_message));
        // d3 has no comments, so its row hides the solutions wrapper.
        assertEquals(View.GONE, row(1).itemView.findViewById(R.id.item_solutionsListWrap).getVisibility());

        // The editors' pick variant reads editorsPicks.
        put("editorsPicks/e1", disc("e1", "u2", 1));
        // Showing EditorsPick swaps out the home fragment; list still points at the home feed's
        // RecyclerView after this.
        EditorsPick pick = new EditorsPick();
        activity.showFragment(pick);
        idle();
        assertEquals(2, pick.recyclerView.getAdapter().getItemCount());
        assertEquals("e1", ((FeedItemViewHolder_v2) pick.recyclerView.findViewHolderForAdapterPosition(0)).getLoadedItem().getUid());
    }

    @Test
    public void upvoteADiscussionAndLikeASolution() {
        seedAndStart();
        String uid = user.getUid();
        // Row 2 holds d2, by u3. The click goes to the animated button nested inside the upvote
        // wrapper.
        click(row(2).itemView.findViewById(R.id.item_iNeedItBtn), R.id.roundedBtnAnim);
        // The vote is written asynchronously, so the test waits for the feedItems counter before
        // it reads the other trees.
        await(() -> Long.valueOf(1).equals(value("feedItems/d2/upvotes")));
        assertEquals(0L, value("discussionRatings/d2/" + uid));
        assertEquals(1L, value("discussions/d2/upvotes"));
        assertEquals(true, value("subscribedDiscussionUsers/d2/" + uid));
        // The pending notification key is the discussion uid joined directly to the voter's uid,
        // with no separator.
        assertEquals("rateUpDiscussion", value("pendingNotifications/d2" + uid + "/notificationType"));
        assertEquals("u3", value("pendingNotifications/d2" + uid + "/recipientUid"));
        // Her own discussion has no upvote button.
        assertEquals(View.GONE, row(1).itemView.findViewById(R.id.item_iNeedItBtn).getVisibility());

        // firstSolution is s2, by u5. Its thanks button writes to the solution's own node under
        // discussionComments.
        click(firstSolution().itemView.findViewById(R.id.solution_thanksBtn), R.id.roundedBtnAnim);
        await(() -> Long.valueOf(1).equals(value("discussionComments/d1/s2/upvotes")));
        // A solution rating is nested by discussion, then solution, then voter.
        assertEquals(0L, value("solutionRatings/d1/s2/" + uid));
        assertEquals("rateUpSolution", value("pendingNotifications/d1s2" + uid + "/notificationType"));
    }

    @Test
    public void aGuestIsAskedToSignInInsteadOfVoting() {
        // An anonymous sign-in stands in for a guest here.
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        put("feedItems/d2", disc("d2", "u3", 3));
        loadConfigs();
        // Only d2 is seeded, so it sits at adapter position 0.
        list = feed(start()).recyclerView;

        click(row(0).itemView.findViewById(R.id.item_iNeedItBtn), R.id.roundedBtnAnim);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The whole discussionRatings tree must stay empty.
        assertNull(value("discussionRatings"));
        // The positive button of the sign-in prompt leads to the landing page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LandingPageActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void bookmarkADiscussionAndUndoIt() {
        user = signIn();
        // Only the discussions tree is seeded, with a message that contains the search query
        // "bicikl".
        put("discussions/d3", disc("d3", "u3", 5, "message", "Hoću bicikl"));
        loadConfigs();
        // A discussion row found by the search screen carries the bookmark toggle.
        SearchActivity search = open(SearchActivity.class, new Intent().putExtra("searchQuery", "bicikl"));
        String saved = "userMySavedDiscussions/" + user.getUid() + "/d3";
        assertNull(value(saved));

        // findViewById on the decor view returns the first view with that id in the result list,
        // which is d3's toggle.
        click(search.getWindow().getDecorView(), R.id.item_questionBookmarkAnimButton);
        // Saving copies the discussion under the user's saved node, message included.
        assertEquals("Hoću bicikl", value(saved + "/message"));
        // A second click on the same toggle removes the saved copy.
        click(search.getWindow().getDecorView(), R.id.item_questionBookmarkAnimButton);
        assertNull(value(saved));
    }

    @Test
    public void shareADiscussionAndASolution() {
        seedAndStart("contentShareEnabled", "true");
        choose(menu(row(2).itemView, R.id.item_menuBtn), R.id.item_menu_share);
        // Sharing starts a chooser that wraps the send intent. The link is that intent's
        // EXTRA_TEXT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share key is whatever follows the last '/'; a link ending in /k7, for example, gives
        // k7.
        String key = link.substring(link.lastIndexOf('/') + 1);
        assertEquals("d2", value("shareLinks/" + key + "/discussionUid"));
        assertEquals(user.getUid(), value("shareLinks/" + key + "/sharedByUserUid"));
        // The share counter goes up in both copies of the discussion.
        assertEquals(1L, value("discussions/d2/shareCount"));
        assertEquals(1L, value("feedItems/d2/shareCount"));

        // A solution card's share area starts its own chooser, and the link key records the
        // solution uid.
        click(firstSolution().itemView, R.id.solution_shareWrap);
        chooser = nextStarted();
        link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        key = link.substring(link.lastIndexOf('/') + 1);
        assertEquals("s2", value("shareLinks/" + key + "/solutionUid"));
        assertEquals(1L, value("discussionComments/d1/s2/shareCount"));
    }

    @Test
    public void reportADiscussionAndASolution() {
        seedAndStart();
        choose(menu(row(2).itemView, R.id.item_menuBtn), R.id.item_menu_report);
        // report fills in and confirms the dialog that choosing Report opened.
        report("Neprimjereno");
        choose(menu(firstSolution().itemView, R.id.solution_menuBtn), R.id.solution_menu_report);
        report("Spam");

        // Report keys are generated, so the loop identifies each entry by its type rather than by
        // its key.
        Map<?, ?> reports = (Map<?, ?>) value("contentReport");
        assertEquals(2, reports.size());
        for (Object report : reports.values()) {
            Map<?, ?> fields = (Map<?, ?>) report;
            assertEquals(user.getUid(), fields.get("reportedByUid"));
            boolean discussion = "reportDiscussion".equals(fields.get("type"));
            assertEquals(discussion ? "d2" : "d1", fields.get("discussionUid"));
            // A discussion report carries no solutionUid; the solution report carries d1 and s2.
            assertEquals(discussion ? null : "s2", fields.get("solutionUid"));
        }
    }

    /**
     * Fills the comment field of the most recent dialog and confirms it. It must follow the choose
     * call that opened that dialog.
     */
    private static void report(String comment) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.report_enterComment)).setText(comment);
        dialog.findViewById(R.id.report_confirm).performClick();
        idle();
    }

    @Test
    public void onlyTheAuthorOrAnAdminMayDelete() {
        seedAndStart();
        // Row 2 is d2, by u3, so the menu offers Report but not Delete.
        PopupMenu others = menu(row(2).itemView, R.id.item_menuBtn);
        assertFalse(others.getMenu().findItem(R.id.item_menu_delete).isVisible());
        assertTrue(others.getMenu().findItem(R.id.item_menu_report).isVisible());
        // Row 1 is d3, the signed-in user's own discussion, so Delete replaces Report.
        PopupMenu mine = menu(row(1).itemView, R.id.item_menuBtn);
        assertTrue(mine.getMenu().findItem(R.id.item_menu_delete).isVisible());
        assertFalse(mine.getMenu().findItem(R.id.item_menu_report).isVisible());

        // With the admin flag stored and admin mode on, Delete also appears on d2 and on s2,
        // neither of which is the user's own.
        put("featureConfigs/users/" + user.getUid() + "/adminUser", "true");
        PriredexUtils.setAdminMode(true);
        assertTrue(menu(row(2).itemView, R.id.item_menuBtn).getMenu().findItem(R.id.item_menu_delete).isVisible());
        assertTrue(menu(firstSolution().itemView, R.id.solution_menuBtn).getMenu().findItem(R.id.solution_menu_delete).isVisible());
        // setAdminMode is called on the class, so the test switches it back off before the next
        // test.
        PriredexUtils.setAdminMode(false);
    }

    @Test
    public void deleteADiscussionAndASolution() {
        seedAndStart();
        // The signed-in user deletes her own d3 from row 1.
        choose(menu(row(1).itemView, R.id.item_menuBtn), R.id.item_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> value("toDeleteDiscussions/d3") != null);
        // The discussion is copied to deletedDiscussions and removed from both discussions and
        // feedItems.
        assertEquals("Hoću d3", value("deletedDiscussions/d3/message"));
        assertNull(value("discussions/d3"));
        assertNull(value("feedItems/d3"));

        put("featureConfigs/users/" + user.getUid() + "/adminUser", "true");
        PriredexUtils.setAdminMode(true);
        // s2 belongs to u5, so only admin mode makes Delete available on it.
        choose(menu(firstSolution().itemView, R.id.solution_menuBtn), R.id.solution_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PriredexUtils.setAdminMode(false);
        // d1's totalComments drops from 3 to 2 in both the discussions and feedItems copies.
        await(() -> Long.valueOf(2).equals(value("discussions/d1/totalComments")));
        assertEquals("EVO dva", value("deletedDiscussionComments/d1/s2/message"));
        // The toDelete queue for comments is keyed by the comment uid alone, without the
        // discussion uid.
        assertEquals("EVO dva", value("toDeleteDiscussionComments/s2/message"));
        assertNull(value("discussionComments/d1/s2"));
        assertEquals(2L, value("feedItems/d1/totalComments"));
    }

    @Test
    public void deletingTheLastItemLeavesTheEmptyFeed() {
        user = signIn();
        // This test seeds only the signed-in user's d3 and loads no configs.
        put("feedItems/d3", disc("d3", user.getUid(), 2));
        put("discussions/d3", disc("d3", user.getUid(), 2));
        HomeFeed feed = feed(start());
        list = feed.recyclerView;
        choose(menu(row(0).itemView, R.id.item_menuBtn), R.id.item_menu_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> value("toDeleteDiscussions/d3") != null);
        idle();
        // After the delete, the list has no children at all and the empty-feed text is shown.
        assertEquals(0, list.getChildCount());
        assertEquals(View.VISIBLE, feed.noDataInfoText.getVisibility());
    }

    @Test
    public void aFeedLeftForAnotherTabNoLongerFollowsTheFeedItems() {
        user = signIn();
        put("feedItems/d3", disc("d3", user.getUid(), 2));
        MainActivity activity = start();
        HomeFeed feed = feed(activity);
        // Switching to the explore tab leaves the home feed.
        activity.findViewById(R.id.explorePageBtn).performClick();
        idle();
        // Clearing feedItems would show the empty text if the left feed still listened, so the
        // text must stay GONE.
        put("feedItems", null);
        assertEquals(View.GONE, feed.noDataInfoText.getVisibility());
    }

    @Test
    public void rowsOpenTheirTargets() {
        // reviewsEnabled is switched on before the solution message is clicked through to the
        // reviews screen.
        MainActivity activity = seedAndStart("reviewsEnabled", "true");
        click(row(2).itemView, R.id.item_question);
        assertEquals("d2", opened(DiscussionActivity.class).getStringExtra("discussionUid"));
        click(row(2).itemView, R.id.itemAuthorDetailsBtn);
        assertEquals("u3", opened(ProfileActivity.class).getStringExtra("userUid"));
        // The image button passes d2's questionImageUrl unchanged to the fullscreen viewer.
        click(row(2).itemView, R.id.item_imageBtn);
        assertEquals("file:/tmp/slika.jpg", opened(FullscreenImageActivity.class).getStringExtra("imgUrl"));
        click(firstSolution().itemView, R.id.solution_message);
        // The reviews screen receives both the solution uid and its discussion uid.
        Intent reviews = opened(SolutionReviewsActivity.class);
        assertEquals("s2", reviews.getStringExtra("solutionUid"));
        assertEquals("d1", reviews.getStringExtra("discussionUid"));

        // Adding a solution is started for a result. The discussion uid travels in the commentUid
        // extra, and the request code is asserted as 1744.
        click(row(0).itemView, R.id.item_addSolutionBtn);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AddCommentActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals("d1", add.intent.getStringExtra("commentUid"));
        assertEquals(1744, add.requestCode);

        // The ask row at position 3 opens the screen for writing a new discussion.
        click(row(3).itemView, R.id.itemDetailsAnimButton);
        opened(AddDiscussionActivity.class);
    }

    /**
     * Builds a bare solution item for the adapter tests. Passing null as orderIndex leaves the
     * index unset.
     */
    private static FeedItem solution(String uid, Long orderIndex, long created) {
        FeedItem item = new FeedItem();
        item.setUid(uid);
        item.setItemType("sol");
        item.setOrderIndex(orderIndex);
        item.setCreationDate(created);
        return item;
    }

    @Test
    public void aSolutionWithAnOrderIndexGoesBeforeOneWithoutWhicheverComesFirst() {
        FeedItem indexed = solution("s1", 5L, 1000);
        FeedItem plain = solution("s2", null, 2000);
        // Both input orders are tried. s1 has orderIndex 5 and was created at 1000; s2 has no
        // index and was created at 2000. s1 comes first either way, so the creation date does not
        // move s2 ahead of an indexed solution.
        assertEquals("s1", new FeedSolutionAdapter(null, new ArrayList<>(Arrays.asList(indexed, plain)), "d1", false).getItem(0).getUid());
        assertEquals("s1", new FeedSolutionAdapter(null, new ArrayList<>(Arrays.asList(plain, indexed)), "d1", false).getItem(0).getUid());
    }

    @Test
    public void aSolutionCardThatHidAnUnsupportedItemShowsTheNextSolution() {
        seedAndStart();
        FeedSolutionItem_v2 card = firstSolution();
        FeedItem shown = card.getLoadedItem();
        FeedItem comment = solution("c1", null, 1000);
        comment.setItemType("comment");
        // Binding an item of type comment hides the card.
        card.bindToItem(comment);
        assertEquals(View.GONE, card.itemView.getVisibility());
        // Binding a solution again must make the card visible again, so the hide is undone on
        // every bind.
        card.bindToItem(shown);
        assertEquals(View.VISIBLE, card.itemView.getVisibility());
    }

    @Test
    public void aRowAndASolutionCardMadeWhileSignedOutGetTheirMenusWithoutDelete() {
        seedAndStart();
        // Signing out happens after the rows are built. Each holder below is created fresh from
        // the adapter while no user is signed in.
        FirebaseAuth.getInstance().signOut();
        RecyclerView solutions = row(0).itemView.findViewById(R.id.item_solutionsListScrollView);
        // The view type of position 0 yields a solution card. It is bound to s2.
        FeedSolutionItem_v2 card = (FeedSolutionItem_v2) solutions.getAdapter().createViewHolder(solutions, solutions.getAdapter().getItemViewType(0));
        card.bindToItem(firstSolution().getLoadedItem());
        PopupMenu cardMenu = menu(card.itemView, R.id.solution_menuBtn);
        assertFalse(cardMenu.getMenu().findItem(R.id.solution_menu_delete).isVisible());
        assertTrue(cardMenu.getMenu().findItem(R.id.solution_menu_report).isVisible());

        // Position 2's view type yields a discussion row holder. It is bound to d2 with the same
        // "feed" label and position the list used.
        FeedItemViewHolder_v2 holder = (FeedItemViewHolder_v2) list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(2));
        holder.bindToItem(row(2).getLoadedItem(), "feed", 2);
        PopupMenu popup = menu(holder.itemView, R.id.item_menuBtn);
        assertFalse(popup.getMenu().findItem(R.id.item_menu_delete).isVisible());
        assertTrue(popup.getMenu().findItem(R.id.item_menu_report).isVisible());
    }

    @Test
    public void aReboundRowStopsListeningToTheEarlierItemsRating() {
        seedAndStart();
        // Row 2's holder is rebound from d2 to d3's item.
        row(2).bindToItem(row(1).getLoadedItem(), "feed", 2);
        ShadowLog.clear();
        // The log is cleared, then a rating written for d2 would reach any listener still attached
        // for d2. The loop fails on any "View tags don't match" entry under that tag.
        put("discussionRatings/d2/" + user.getUid(), 0);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("UserReactionLstnrV2")) {
            assertFalse(log.msg, log.msg.startsWith("View tags don't match"));
        }
    }

    @Test
    public void aRecycledSourceHeaderWithoutAvatarDropsTheEarlierOne() throws Exception {
        // shownRow supplies a view from the source-header layout, and the holder is built on it
        // directly, outside any list.
        View view = shownRow(R.layout.item_feed_with_source);
        FeedItemWithSourceViewHolder holder = new FeedItemWithSourceViewHolder(view);
        ImageView avatar = view.findViewById(R.id.source_profilePicture);
        FeedItem quoted = solution("c1", null, 1000);
        // A comm item with a source message and a red avatar file is bound first; the test waits
        // until the centre pixel is red.
        quoted.setItemType("comm");
        quoted.setSourceMessage("Hoću bicikl");
        quoted.setSourceAuthorAvatarLink(picture(Color.RED).toString());
        holder.bindToItem(quoted, null);
        await(() -> shown(avatar) == Color.RED);

        FeedItem plain = solution("c2", null, 2000);
        plain.setItemType("comm");
        plain.setSourceMessage("Hoću auto");
        // The second item has no avatar link, so the red picture must be replaced.
        holder.bindToItem(plain, null);
        await(() -> shown(avatar) != Color.RED);
    }

    /** A file: URL of a small picture of one colour. */
    static Uri picture(int color) throws Exception {
        // Writes a 16 by 16 picture filled with the colour to a temporary PNG file, so every
        // pixel, the centre included, has that colour.
        File file = File.createTempFile("picture", ".png");
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The colour in the middle of the picture the view shows, 0 when it shows none. */
    static int shown(ImageView view) {
        // A null drawable, or one that is not a BitmapDrawable, counts as 0. That value is not
        // Color.RED, so a check for "not red" passes.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // On a 16 by 16 bitmap this reads pixel (8, 8).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Takes the next started activity from the queue and fails unless its component is the given
     * class.
     */
    private static Intent opened(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
