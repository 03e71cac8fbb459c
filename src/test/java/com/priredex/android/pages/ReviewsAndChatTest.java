/*
 * Robolectric tests that drive the solution reviews page, the add-review screen, the solution chat
 * screen and the main screen's messages tab, then check both the views and the values written back
 * under paths such as reviews/allReviews and userSolutionChats. Most tests call seed() first,
 * because the pages read the signed-in uid, the feature configs and the solution and review
 * records it writes. openPage, row, menu and choose are meant to be used in that order. openPage
 * waits for the adapter to reach a row count, row finds a laid-out row by its text, menu opens
 * that row's popup, and choose fires one item of that popup. publish opens a form screen, types
 * into one field and clicks its send button, calling idle() before and after so the resulting
 * writes and screen changes have landed when the caller asserts.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.Gson;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.ChatMessageViewHolder;
import com.priredex.android.adapters.viewholder.ReviewViewHolder;
import com.priredex.android.domain.ChatInfo;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.Review;
import com.priredex.android.domain.Solution;
import com.priredex.android.domain.SolutionChatMessage;
import com.priredex.android.domain.User;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.PriredexUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.priredex.android.pages.HomeFeedRowsTest.picture;
import static com.priredex.android.pages.HomeFeedRowsTest.shown;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reviews page of a solution, writing, editing and deleting reviews, the review menu's rules,
 * the chat about a solution and the "messages" page.
 */
@Config(qualifiers = "h1200dp")
public class ReviewsAndChatTest extends AppTestBase {

    /**
     * One hour in milliseconds, 60 * 60 * 1000 = 3,600,000. Review timestamps are now minus whole
     * hours: r1 is 3 hours old, r2 1 hour, and r3 in the menu test 48 hours, which is past the
     * 24-hour editReviewTime that seed() configures.
     */
    private static final long HOUR = 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance, so every seeded creationDate and orderIndex is measured from
     * the same instant.
     */
    private final long now = System.currentTimeMillis();
    /**
     * Set by seed() or by tests that sign in directly. Chat keys are built from it as "s1_" + uid,
     * and the own-review checks rely on it.
     */
    private String uid;
    /** Ana signed in, Iva's solution s1 in discussion d1, Marko's review r1 and Ana's newer r2. */
    private void seed() {
        // Signs in before anything else is written, because the user record, the author of r2 and
        // the chat keys below all use this uid.
        uid = signIn().getUid();
        put("users/" + uid + "/firstName", "Ana");
        // Called after firstName is written, so the refresh reads the name just stored.
        CurrentUser.getInstance().refresh();
        // Config values are strings. With editReviewTime "24", a 1-hour-old own review can be
        // edited and a 48-hour-old one cannot. The configs are reset and fetched again after
        // writing so that the page reads these values.
        put("featureConfigs/globalAndroid", map("editReviewTime", "24", "contentShareEnabled", "true"));
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        // The solution record the reviews page loads for s1 in d1. Its authorUid u3 is what the
        // author click and the chat's provider uid are checked against.
        put("discussionComments/d1/s1", map("uid", "s1", "discussionUid", "d1", "itemType", "sol",
                "message", "EVO bicikl u dućanu", "authorName", "Iva", "authorUid", "u3"));
        // r1 is older than r2, and orderIndex equals creationDate, so r1 comes first: the first
        // test expects r1 at position 0 and r2 at 1.
        review("r1", "u2", "Marko", "Odličan savjet", now - 3 * HOUR);
        review("r2", uid, "Ana", "Kupio sam", now - HOUR);
    }

    /**
     * Writes a review in two places: the full record under reviews/allReviews/<key>, and the
     * orderIndex under reviews/solutionToReview/s1/<key>. The add and delete tests check that the
     * app also keeps both places in step.
     */
    private void review(String key, String authorUid, String authorName, String message, long created) {
        put("reviews/allReviews/" + key, map("uid", key, "solutionUid", "s1", "discussionUid", "d1",
                "authorUid", authorUid, "authorName", authorName, "message", message, "creationDate", created, "orderIndex", created));
        put("reviews/solutionToReview/s1/" + key + "/orderIndex", created);
    }

    /**
     * rows counts adapter items, not reviews. seed() makes two reviews and callers wait for 3
     * items, and with r3 added they wait for 4, the extra item being the trailing add-review row.
     * reviewUid may be null.
     */
    private SolutionReviewsActivity openPage(String reviewUid, int rows) {
        Intent intent = new Intent(app, SolutionReviewsActivity.class)
                .putExtra("solutionUid", "s1").putExtra("discussionUid", "d1").putExtra("reviewUid", reviewUid);
        SolutionReviewsActivity page = open(SolutionReviewsActivity.class, intent);
        // Polls until the adapter exists and holds the expected count, then idles so the
        // RecyclerView lays out child views for row() to search.
        await(() -> page.reviewAdapter != null && page.reviewAdapter.getItemCount() == rows);
        idle();
        return page;
    }

    /**
     * Idles first so that pending startActivity calls are recorded. getNextStartedActivity removes
     * the intent it returns, so each call yields the next started screen, or null if none is left.
     */
    private Intent next() {
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Searches only the rows currently attached as children of the list, so the wanted row must be
     * laid out. Rows without a message view, such as the add row, are skipped, and no match
     * throws, which fails the test with the missing text.
     */
    private static View row(SolutionReviewsActivity page, String message) {
        RecyclerView list = page.findViewById(R.id.review_reviewList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.reviewDetails_message);
            if (text != null && message.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + message);
    }

    /**
     * Clicks the row's menu button and returns the popup the shadow recorded last. Item visibility
     * is therefore the one set for this row at the time of the click.
     */
    private static Menu menu(View row) {
        row.findViewById(R.id.reviewDetails_menuBtn).performClick();
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    /**
     * Fires the popup's listener directly with the chosen item. It acts on the most recently shown
     * popup, so menu() must be called just before it.
     */
    private static void choose(Menu menu, int item) {
        shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.findItem(item));
    }

    /**
     * Idles after opening so the screen has finished its startup work before typing. setText
     * replaces any text already in the field, such as a review loaded for editing. The activity is
     * returned so callers can wait for it to finish.
     */
    private <T extends Activity> T publish(Class<T> type, Intent intent, int editText, String text, int button) {
        T activity = open(type, intent);
        idle();
        ((EditText) activity.findViewById(editText)).setText(text);
        activity.findViewById(button).performClick();
        idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> node(String path) {
        // Unchecked cast of a tree node to a map. Callers use it to count children or to look up
        // keys.
        return (Map<String, Object>) value(path);
    }

    @Test
    public void reviewsPageShowsTheSolutionItsReviewsInOrderAndOpensAuthorAndShare() {
        // Opens with reviewUid r2, which findItemPosition places at index 1, after the older r1.
        seed();
        SolutionReviewsActivity page = openPage("r2", 3);

        assertEquals("Iva", ((TextView) page.findViewById(R.id.solution_authorName)).getText().toString());
        assertEquals("r1", page.reviewAdapter.getItem(0).getUid());
        assertEquals("r2", page.reviewAdapter.getItem(1).getUid());
        assertEquals(1, page.findItemPosition(page.reviewAdapter, "r2"));
        assertEquals(View.GONE, page.findViewById(R.id.review_noReviewsInfo).getVisibility());

        page.findViewById(R.id.solution_openAuthorDetails).performClick();
        Intent profile = next();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u3", profile.getStringExtra("userUid"));

        // Sharing starts a chooser and, as a side effect, writes one shareLinks entry and sets
        // shareCount on the solution record to 1.
        page.findViewById(R.id.solution_shareBtn).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next().getAction());
        assertEquals(1, node("shareLinks").size());
        assertEquals(1L, ((Number) value("discussionComments/d1/s1/shareCount")).longValue());
    }

    @Test
    public void addReviewFromThePageWritesTheReviewAndItsIndexAndThePageListsIt() {
        seed();
        SolutionReviewsActivity page = openPage(null, 3);

        // the trailing "add review" row opens the same page (its button needs a transition name)
        page.findViewById(R.id.itemDetailsAnimButton).performClick();
        assertEquals(AddReviewActivity.class.getName(), next().getComponent().getClassName());

        // The floating button starts AddReviewActivity. publish types the text and sends it, and
        // the screen is then expected to finish by itself.
        page.findViewById(R.id.review_addReviewFab).performClick();
        AddReviewActivity add = publish(AddReviewActivity.class, next(), R.id.add_review_messageEditTxt, "Sjajno", R.id.add_review_publishBtn);
        await(add::isFinishing);

        // The new review's key is generated, so it is found by removing the two seeded keys. The
        // only key left is the one just written.
        Map<String, Object> all = node("reviews/allReviews");
        all.remove("r1");
        all.remove("r2");
        String key = all.keySet().iterator().next();
        Map<?, ?> written = (Map<?, ?>) all.get(key);
        assertEquals("Sjajno", written.get("message"));
        assertEquals("s1", written.get("solutionUid"));
        assertEquals(uid, written.get("authorUid"));
        assertTrue(node("reviews/solutionToReview/s1").containsKey(key));
        // The page picks up the new review without reopening and goes from 3 to 4 items. The
        // newest review sits at index 2, after r1 and r2.
        await(() -> page.reviewAdapter.getItemCount() == 4);
        assertEquals(key, page.reviewAdapter.getItem(2).getUid());
    }

    @Test
    public void ownReviewIsEditedAndDeletedWithItsIndexFromItsRow() {
        seed();
        SolutionReviewsActivity page = openPage(null, 3);

        choose(menu(row(page, "Kupio sam")), R.id.review_menu_edit);
        Intent edit = next();
        // The edit action passes the whole review as Gson JSON in the reviewObj extra, not just
        // its uid.
        assertEquals("r2", new Gson().fromJson(edit.getStringExtra("reviewObj"), Review.class).getUid());
        publish(AddReviewActivity.class, edit, R.id.add_review_messageEditTxt, "Kupio sam, super", R.id.add_review_publishBtn);
        // Waits for the stored message to change, then idles so the row is rebound with the new
        // text before row() looks it up by that text.
        await(() -> "Kupio sam, super".equals(value("reviews/allReviews/r2/message")));
        idle();

        choose(menu(row(page, "Kupio sam, super")), R.id.review_menu_delete);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the record and its index entry must go, and the list drops from 3 items to 2.
        await(() -> value("reviews/allReviews/r2") == null);
        assertNull(value("reviews/solutionToReview/s1/r2"));
        await(() -> page.reviewAdapter.getItemCount() == 2);
    }

    @Test
    public void reviewMenuLetsTheAuthorEditInTheWindowAndAnAdminEverything() {
        seed();
        // An own review 48 hours old, outside the 24-hour window, next to r2 which is 1 hour old.
        review("r3", uid, "Ana", "Stara", now - 48 * HOUR);
        SolutionReviewsActivity page = openPage(null, 4);

        // Own review inside the window: edit and delete are shown, report is hidden.
        Menu fresh = menu(row(page, "Kupio sam"));
        assertTrue(fresh.findItem(R.id.review_menu_edit).isVisible());
        assertTrue(fresh.findItem(R.id.review_menu_delete).isVisible());
        assertFalse(fresh.findItem(R.id.review_menu_report).isVisible());
        // Own review outside the window: delete is still shown, but edit is hidden.
        Menu old = menu(row(page, "Stara"));
        assertFalse(old.findItem(R.id.review_menu_edit).isVisible());
        assertTrue(old.findItem(R.id.review_menu_delete).isVisible());
        // Another user's review: only report is shown.
        Menu others = menu(row(page, "Odličan savjet"));
        assertFalse(others.findItem(R.id.review_menu_edit).isVisible());
        assertFalse(others.findItem(R.id.review_menu_delete).isVisible());
        assertTrue(others.findItem(R.id.review_menu_report).isVisible());

        // Writes the admin flag and switches admin mode on. The same row's menu, opened again,
        // then shows edit and delete on another user's review, so visibility is worked out at each
        // click.
        put("featureConfigs/users/" + uid + "/adminUser", "true");
        PriredexUtils.setAdminMode(true);
        Menu admin = menu(row(page, "Odličan savjet"));
        assertTrue(admin.findItem(R.id.review_menu_edit).isVisible());
        assertTrue(admin.findItem(R.id.review_menu_delete).isVisible());
    }

    @Test
    public void aReviewRowMadeAfterSigningOutGetsItsMenuWithoutEditOrDelete() {
        seed();
        SolutionReviewsActivity page = openPage(null, 3);
        // Signs out after the list has loaded. A holder created and bound afterwards has no
        // current user, and its menu must still open with only report shown.
        FirebaseAuth.getInstance().signOut();
        RecyclerView list = page.findViewById(R.id.review_reviewList);
        ReviewViewHolder holder = page.reviewAdapter.createViewHolder(list, page.reviewAdapter.getItemViewType(0));
        page.reviewAdapter.bindViewHolder(holder, 0);
        Menu menu = menu(holder.itemView);
        assertFalse(menu.findItem(R.id.review_menu_edit).isVisible());
        assertFalse(menu.findItem(R.id.review_menu_delete).isVisible());
        assertTrue(menu.findItem(R.id.review_menu_report).isVisible());
    }

    @Test
    public void chatAboutASolutionShowsItsMessagesSendsAndRecordsItForBothSides() {
        seed();
        // A solution chat is keyed as solution uid, underscore, user uid.
        String chat = "s1_" + uid;
        // Seeded messages: the user's text at creationDate 1000, and u3's image-only message at
        // 2000. The provider record has lastViewTimestamp 3000, later than both.
        put("chats/" + chat + "/-A1", map("authorUid", uid, "authorName", "Ana", "message", "Gdje je dućan?", "creationDate", 1000L));
        put("chats/" + chat + "/-A2", map("authorUid", "u3", "authorName", "Iva", "attachmentUrl", "file:///tmp/none.png", "creationDate", 2000L));
        put("userSolutionChats/u3/" + chat, map("uid", chat, "userUid", uid, "lastMessageTimestamp", 2000L, "lastViewTimestamp", 3000L, "inChat", false));

        ChatInfo info = new ChatInfo();
        info.setSolutionUid("s1");
        info.setDiscussionUid("d1");
        info.setSolutionName("Iva");
        info.setSolutionProviderUid("u3");
        info.setUserUid(uid);
        info.setUserDisplayName("Ana");
        info.setTitle("Ana → Iva");
        // openChat needs a host activity to start the chat from. A bare Activity is enough.
        PriredexUtils.openChat(info, open(Activity.class, null));
        Intent open = next();
        assertEquals(SolutionChatActivity.class.getName(), open.getComponent().getClassName());
        SolutionChatActivity chatPage = publish(SolutionChatActivity.class, open, R.id.chat_messageEditText, "Hvala!", R.id.chat_sendButton);

        RecyclerView list = chatPage.findViewById(R.id.chat_messageRecyclerView);
        // Two seeded messages plus the one just sent gives 3 rows.
        await(() -> list.getChildCount() == 3);
        View mine = list.getChildAt(0);
        assertEquals("Ana", ((TextView) mine.findViewById(R.id.message_item_author_name)).getText().toString());
        assertEquals("Gdje je dućan?", ((TextView) mine.findViewById(R.id.message_item_messageTxt)).getText().toString());
        // The read marker shows on the user's own message because the provider's lastViewTimestamp
        // of 3000 is later than the message's creationDate of 1000.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.message_item_readWrap).getVisibility());
        View image = list.getChildAt(1);
        // A message with only an attachment shows the image view and hides the text view.
        assertEquals(View.VISIBLE, image.findViewById(R.id.message_item_attachmentImgView).getVisibility());
        assertEquals(View.GONE, image.findViewById(R.id.message_item_messageTxt).getVisibility());
        assertEquals("Hvala!", ((TextView) list.getChildAt(2).findViewById(R.id.message_item_messageTxt)).getText().toString());

        assertEquals(3, node("chats/" + chat).size());
        Map<String, Object> userSide = node("userSolutionChats/" + uid + "/" + chat);
        // Sending creates the user-side record: state "Open", inChat true and the provider's uid.
        assertEquals("Open", userSide.get("state"));
        assertEquals(true, userSide.get("inChat"));
        assertEquals("u3", userSide.get("solutionProviderUid"));
        // Sending moves the provider's lastMessageTimestamp past 3000 but leaves lastViewTimestamp
        // at 3000, since the provider has not viewed the chat.
        assertTrue(((Number) value("userSolutionChats/u3/" + chat + "/lastMessageTimestamp")).longValue() > 3000L);
        assertEquals(3000L, ((Number) value("userSolutionChats/u3/" + chat + "/lastViewTimestamp")).longValue());
    }

    @Test
    public void aClosedChatNoLongerFollowsTheReadStateOfItsMessages() {
        seed();
        String chat = "s1_" + uid;
        put("chats/" + chat + "/-A1", map("authorUid", uid, "authorName", "Ana", "message", "Gdje je dućan?", "creationDate", 1000L));
        put("userSolutionChats/u3/" + chat, map("uid", chat, "userUid", uid, "lastMessageTimestamp", 2000L, "lastViewTimestamp", 3000L, "inChat", false));
        ChatInfo info = new ChatInfo();
        info.setSolutionUid("s1");
        info.setDiscussionUid("d1");
        info.setSolutionProviderUid("u3");
        info.setUserUid(uid);
        PriredexUtils.openChat(info, open(Activity.class, null));
        // Built with a controller so the test can take the screen through pause, stop and destroy
        // itself.
        ActivityController<SolutionChatActivity> chatPage = Robolectric.buildActivity(SolutionChatActivity.class, next()).setup();
        RecyclerView list = chatPage.get().findViewById(R.id.chat_messageRecyclerView);
        await(() -> list.getChildCount() == 1);
        View read = list.getChildAt(0).findViewById(R.id.message_item_readWrap);
        // Visible for the same reason as in the previous test: 3000 is later than 1000.
        assertEquals(View.VISIBLE, read.getVisibility());

        // With the screen destroyed, a later change to lastViewTimestamp must no longer reach the
        // view. 500 would make the message unread, yet the marker stays visible.
        chatPage.pause().stop().destroy();
        // Iva has not seen the message since it was sent.
        put("userSolutionChats/u3/" + chat + "/lastViewTimestamp", 500L);
        assertEquals(View.VISIBLE, read.getVisibility());
    }

    @Test
    public void aRecycledChatRowShowsItsOwnPictureAndNotALateOneFromTheStorage() throws Exception {
        // Uploads a red image to storage and binds a holder first to that storage URL, then at
        // once to a local blue picture.
        uid = signIn().getUid();
        FirebaseStorage.getInstance().getReference("chat/red.png").putFile(picture(Color.RED));
        View view = shownRow(R.layout.item_chat_message);
        ChatMessageViewHolder holder = new ChatMessageViewHolder(view);
        ImageView attachment = view.findViewById(R.id.message_item_attachmentImgView);

        holder.bindToItem(attachment("gs://priredex/chat/red.png"), "chats/c1/-A1", new ChatInfo(), 0);
        holder.bindToItem(attachment(picture(Color.BLUE).toString()), "chats/c1/-A2", new ChatInfo(), 0);
        // Waits for blue, then idles so a slow load of the first, red image would have arrived.
        // The row must still show blue, the picture of the message it is bound to last.
        await(() -> shown(attachment) == Color.BLUE);
        idle();
        assertEquals(Color.BLUE, shown(attachment));
    }

    /**
     * Builds a message from u3 that has an attachment URL and no text.
     */
    private SolutionChatMessage attachment(String url) {
        SolutionChatMessage message = new SolutionChatMessage();
        message.setAuthorUid("u3");
        message.setAuthorName("Iva");
        message.setAttachmentUrl(url);
        message.setCreationDate(1000L);
        return message;
    }

    @Test
    public void solutionOnClickAndSupportChatsAreRecordedWhereTheSolutionSideListsThem() {
        seed();
        put("solutions/sol1", map("uid", "sol1", "authorName", "Servis", "authorUid", "u3"));
        Activity host = open(Activity.class, null);

        Solution solution = new Solution();
        solution.setUid("sol1");
        solution.setAuthorUid("u3");
        solution.setAuthorName("Servis");
        // Starting a chat from a solution record, not from a discussion comment.
        PriredexUtils.startChatWithSolution(solution, host);
        publish(SolutionChatActivity.class, next(), R.id.chat_messageEditText, "Trebam servis", R.id.chat_sendButton);
        // Once a message is sent, the chat is listed on the solution side under
        // solutionProviderChatInfo/sol1, the user side gets a record with its userUid, and the
        // solution gets a lastMessageTimestamp.
        await(() -> value("solutionProviderChatInfo/sol1/sol1_" + uid) != null);
        assertEquals(uid, value("userSolutionChats/" + uid + "/sol1_" + uid + "/userUid"));
        assertTrue(value("solutions/sol1/lastMessageTimestamp") != null);

        // an admin answers as support to Marko
        User marko = new User();
        marko.setUid("u2");
        marko.setFirstName("Marko");
        // With true, the chat is keyed support_u2 and the messages are sent under the author name
        // asserted below.
        PriredexUtils.openSupportChat(host, marko, true);
        publish(SolutionChatActivity.class, next(), R.id.chat_messageEditText, "Kako možemo pomoći?", R.id.chat_sendButton);
        await(() -> value("userSolutionChats/u2/support_u2") != null);
        // The sender's side, solutionProviderChatInfo/support, has inChat true. The user's side,
        // written for u2, has inChat false because u2 is not in the chat.
        assertEquals(true, value("solutionProviderChatInfo/support/support_u2/inChat"));
        assertEquals(false, value("userSolutionChats/u2/support_u2/inChat"));
        Map<String, Object> messages = node("chats/support_u2");
        assertEquals("Podrška", ((Map<?, ?>) messages.values().iterator().next()).get("authorName"));
    }

    @Test
    public void messagesPageListsTheUsersChatsAndOpensOne() {
        // No seed() here: the messages page needs only the user's name and one chat record, c1.
        uid = signIn().getUid();
        put("users/" + uid + "/firstName", "Ana");
        // lastMessageTimestamp 2000 is later than lastViewTimestamp 1000, which is what makes the
        // unread marker visible below.
        put("userSolutionChats/" + uid + "/c1", map("uid", "c1", "userUid", uid, "solutionUid", "s1", "discussionUid", "d1",
                "solutionName", "Iva", "solutionProviderUid", "u3", "title", "Ana → Iva", "lastMessageTimestamp", 2000L, "lastViewTimestamp", 1000L));

        // The splash screen starts the main screen on its own, and that started intent is then
        // opened.
        open(SplashScreenActivity.class, null);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = open(MainActivity.class, shadowOf(app).getNextStartedActivity());
        idle();
        // The tab is found by its label text. The label view itself may not be clickable, so the
        // search walks up to the nearest clickable parent.
        View tab = find(main.getWindow().getDecorView(), "Poruke");
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        idle();

        View row = find(main.getWindow().getDecorView(), "Ana → Iva");
        // Walks up from the title text to the view that carries the row's click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertEquals("Iva", ((TextView) row.findViewById(R.id.openSolution_name)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.openSolution_unreadMarker).getVisibility());
        row.performClick();
        Intent open = next();
        assertEquals(SolutionChatActivity.class.getName(), open.getComponent().getClassName());
        // Opening a chat passes the chat record as Gson JSON in the chatInfo extra, with its uid
        // c1.
        assertEquals("c1", new Gson().fromJson(open.getStringExtra("chatInfo"), ChatInfo.class).getUid());
    }

    @Test
    public void reviewsPageOfADeletedSolutionShowsTheLoadingError() {
        seed();
        // solutionUid "gone" has no record, so the page cannot load the solution.
        SolutionReviewsActivity page = open(SolutionReviewsActivity.class, new Intent(app, SolutionReviewsActivity.class)
                .putExtra("solutionUid", "gone").putExtra("discussionUid", "d1").putExtra("reviewUid", "r1"));
        idle();
        assertTrue(find(page.getWindow().getDecorView(), app.getString(R.string.comm_loading_error)) != null);
        // The loading error is shown and the review adapter is never created.
        assertNull(page.reviewAdapter);
    }
}
