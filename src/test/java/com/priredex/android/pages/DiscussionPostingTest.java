/*
 * Tests the discussion screens under Robolectric: asking, the discussion page, answering and
 * editing solutions, editing a discussion, the full-screen image and solution details. Each test
 * seeds the test database with put and opens a screen with an Intent from intent(). It clicks
 * widgets, runs the main looper with idle, waitForDelayed or await, and reads paths back with
 * value. pickImage supplies images by answering the chooser a screen has started. The test that
 * turns on admin mode and feature configs undoes both in a finally block.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.adapters.DscInspirationAdapter;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.pages.explore.ExplorePageActivity;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.PriredexUtils;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking, the discussion page, answering, editing, the full-screen image and hashtags.
 */
public class DiscussionPostingTest extends AppTestBase {

    /**
     * The record is used both as a discussions entry and as a feedItems entry. Its
     * questionImageUrl is the value the image test later expects in the full-screen intent.
     */
    private static Map<String, Object> discussion(String uid, String authorUid, String message) {
        return map("uid", uid, "authorUid", authorUid, "authorName", "Marko", "message", message,
                "itemType", "disc", "anonymous", false, "orderIndex", 1L, "creationDate", 1000L,
                "questionImageUrl", "file:///img.png");
    }

    /**
     * True when find locates the text anywhere under the window's decor view.
     */
    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    /** Answers the image chooser the screen opened with a picked file, as the gallery would. */
    private static void pickImage(Activity activity) throws Exception {
        // A temporary file with a few bytes written, so that the picked Uri points at a real file.
        File picked = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        // Takes the start-for-result request that the preceding click made. If the screen did not
        // start one, this is null and the next line fails.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers RESULT_OK with the file Uri, as a gallery pick would, to the screen's result
        // handler.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
    }

    private static Intent intent(Class<?> type, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Extras are key/value pairs. For example, ("discussionUid", "d1") adds one extra, and an
        // odd count throws on extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }

    private static void waitForDelayed() {
        // Moves the main-looper clock forward 500 ms, so delayed posts run. idle then runs
        // anything those posts queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
    }

    @SuppressWarnings("unchecked")
    private static String onlyKey(String path) {
        // Used where the key was created by a push and is unknown. If the path is empty the value
        // is null and size() throws.
        Map<String, Object> children = (Map<String, Object>) value(path);
        assertEquals(1, children.size());
        return children.keySet().iterator().next();
    }

    @Test
    public void askingWritesTheDiscussionWithImageAnonymouslyAndCloses() throws Exception {
        FirebaseUser user = signIn();
        // The two entries are stored with orderIndex 2 and 1. The list is expected to show the
        // orderIndex 1 message first.
        put("dscMotivation/android/q1", map("message", "Hoću gitaru", "orderIndex", 2L));
        put("dscMotivation/android/q2", map("message", "Hoću restoran", "orderIndex", 1L));

        AddDiscussionActivity activity = open(AddDiscussionActivity.class, intent(AddDiscussionActivity.class));
        idle();
        // Two motivation entries seeded, two pager pages expected.
        assertEquals(2, activity.pager.getAdapter().getCount());
        assertEquals("Hoću restoran", ((DscInspirationAdapter) activity.inspirationList.getAdapter()).getItem(0).getMessage());

        // The click must start the chooser before pickImage can answer it.
        activity.addImageBtn.performClick();
        pickImage(activity);
        assertEquals(View.VISIBLE, activity.questionImage.getVisibility());

        activity.add_discussion_messageEditTxt.setText("Hoću naučiti plivati");
        // Ticking the box makes the written record anonymous. authorName becomes "Anonymous",
        // while authorUid still holds the real uid.
        activity.addAnonymousCheckBox.performClick();
        activity.addDiscussionBtn.performClick();
        idle();

        assertTrue(activity.isFinishing());
        String key = onlyKey("discussions");
        Map<?, ?> written = (Map<?, ?>) value("discussions/" + key);
        assertEquals("Hoću naučiti plivati", written.get("message"));
        assertEquals(true, written.get("anonymous"));
        assertEquals("Anonymous", written.get("authorName"));
        assertEquals(user.getUid(), written.get("authorUid"));
        assertTrue(String.valueOf(written.get("questionImageUrl")).contains("/uploads/"));
        // The feed shows the highest orderIndex first: a new question goes to the top.
        assertEquals(written.get("creationDate"), written.get("orderIndex"));
        // The feed copy must equal the discussions record field for field, including the image URL
        // and orderIndex.
        assertEquals(written, value("feedItems/" + key));
        assertEquals(true, value("userMyDiscussions/" + user.getUid() + "/" + key));
    }

    @Test
    public void askingRefusesEmptyAndTooLongTextAndWritesTheAnonymousFlagAsChosen() {
        signIn();
        AddDiscussionActivity activity = open(AddDiscussionActivity.class, intent(AddDiscussionActivity.class));
        idle();

        // With no text, the screen shows the validation message and writes nothing.
        activity.addDiscussionBtn.performClick();
        idle();
        assertTrue(shows(activity, "Molimo unesite preciznije pitanje"));

        // The prefix plus 751 letters. The counter shows -1, which is 750 minus the 751 letters,
        // so the prefix itself is not counted.
        activity.add_discussion_messageEditTxt.setText("Hoću " + StringUtils.repeat('a', 751));
        assertEquals("-1", String.valueOf(activity.add_discussion_messageLength.getText()));
        activity.addDiscussionBtn.performClick();
        idle();
        assertTrue(shows(activity, "Naslov pitanja mora biti kraci od 750 karaktera"));
        assertFalse(activity.isFinishing());
        // Neither refusal may create the discussions node.
        assertNull(value("discussions"));

        // Valid text with the box left unticked gives anonymous false.
        activity.add_discussion_messageEditTxt.setText("Hoću more");
        activity.addDiscussionBtn.performClick();
        idle();
        assertEquals(false, value("discussions/" + onlyKey("discussions") + "/anonymous"));
    }

    @Test
    public void discussionPageShowsSolutionsInOrderAndTakesTheReaderActions() {
        FirebaseUser user = signIn();
        put("discussions/d1", discussion("d1", "u2", "Hoću novi bicikl"));
        // s1 has orderIndex 1 and s3 has orderIndex 3. The adapter is expected to list s3 first,
        // the higher index.
        put("discussionComments/d1/s1", map("uid", "s1", "discussionUid", "d1", "itemType", "sol", "message", "EVO dućan", "orderIndex", 1L, "creationDate", 1L));
        put("discussionComments/d1/s3", map("uid", "s3", "discussionUid", "d1", "itemType", "sol", "message", "EVO oglas", "orderIndex", 3L, "creationDate", 3L));

        DiscussionActivity activity = open(DiscussionActivity.class,
                intent(DiscussionActivity.class, "discussionUid", "d1", "targetComment", "s1"));
        // Runs delayed main-looper tasks as well as immediate ones before the page is read.
        waitForDelayed();

        assertEquals("Hoću novi bicikl", String.valueOf(activity.discussion_questionMessage.getText()));
        assertEquals("s3", activity.commentsAdapter.getItem(0).getUid());
        assertEquals("s1", activity.commentsAdapter.getItem(1).getUid());

        // Subscribing, bookmarking and marking the need each write their own path. needed goes
        // from absent to 1.
        activity.notificationAnimButton.performClick();
        activity.bookmarkAnimButton.performClick();
        activity.needBtn.findViewById(R.id.roundedBtnAnim).performClick();
        idle();
        assertEquals(true, value("subscribedDiscussionUsers/d1/" + user.getUid()));
        assertEquals("d1", value("userMySavedDiscussions/" + user.getUid() + "/d1/uid"));
        assertEquals(1L, value("discussions/d1/needed"));
        assertEquals(true, value("userNeedDiscussion/" + user.getUid() + "/d1"));

        // The image button opens the full-screen image with the discussion's URL and type
        // commonPhoto.
        activity.imageBtn.performClick();
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("file:///img.png", image.getStringExtra("imgUrl"));
        assertEquals("commonPhoto", image.getStringExtra("type"));

        // The profile button opens the author's profile, u2.
        activity.profileSearchButton.performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("userUid"));
    }

    @Test
    public void authorsMenuEditsAndDeletesTheDiscussion() {
        FirebaseUser user = signIn();
        // The signed-in user is the author, which is the case the edit and delete menu items are
        // tested for. The record is seeded in the feed as well, so the delete can be checked there
        // too.
        put("discussions/d2", discussion("d2", user.getUid(), "Hoću more"));
        put("feedItems/d2", discussion("d2", user.getUid(), "Hoću more"));

        DiscussionActivity activity = open(DiscussionActivity.class,
                intent(DiscussionActivity.class, "discussionUid", "d2"));
        waitForDelayed();
        // The menu is opened first. The edit and delete buttons are clicked only after it.
        activity.menuAnimButton.performClick();

        activity.editItemButton.performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditDiscussionActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("d2", edit.getStringExtra("discussionUid"));

        activity.deleteItemButton.performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Deleting removes both live copies and keeps the message under deletedDiscussions and
        // toDeleteDiscussions.
        assertNull(value("discussions/d2"));
        assertNull(value("feedItems/d2"));
        assertEquals("Hoću more", value("deletedDiscussions/d2/message"));
        assertEquals("Hoću more", value("toDeleteDiscussions/d2/message"));
    }

    @Test
    public void answeringWritesTheSolutionEverywhereAndReturnsItsUid() {
        FirebaseUser user = signIn();
        put("discussions/d1", discussion("d1", "u2", "Hoću novi bicikl"));
        put("feedItems/d1", discussion("d1", "u2", "Hoću novi bicikl"));
        // One solution already exists, so after the new answer both totalComments counters are
        // expected to read 2.
        put("discussionComments/d1/s1", map("uid", "s1", "discussionUid", "d1", "itemType", "sol", "message", "EVO dućan"));

        // The discussion uid is passed under the commentUid extra.
        AddCommentActivity activity = open(AddCommentActivity.class,
                intent(AddCommentActivity.class, "commentUid", "d1"));
        idle();
        assertTrue(shows(activity, "Hoću novi bicikl"));

        activity.commentEditText.setText("EVO servis u Ilici");
        activity.addAnonymousDiscCheckBox.performClick();
        activity.discussion_addCommentAnimButton.performClick();
        idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent returns the pushed key of the new solution along with status success.
        String key = shadowOf(activity).getResultIntent().getStringExtra("commentUid");
        assertEquals("success", shadowOf(activity).getResultIntent().getStringExtra("status"));
        Map<?, ?> written = (Map<?, ?>) value("discussionComments/d1/" + key);
        assertEquals("EVO servis u Ilici", written.get("message"));
        assertEquals("sol", written.get("itemType"));
        assertEquals(true, written.get("anonymous"));
        assertEquals("Anonymous", written.get("authorName"));
        // The user's copy in userMyComments must equal the stored solution in full.
        assertEquals(written, value("userMyComments/" + user.getUid() + "/" + key));
        assertEquals(true, value("userCommentedDiscussions/" + user.getUid() + "/d1/anonymousComment"));
        assertEquals(true, value("subscribedDiscussionUsers/d1/" + user.getUid()));
        // Exactly one notification is pushed, and it points at the new solution's key.
        assertEquals(key, value("pendingNotifications/" + onlyKey("pendingNotifications") + "/commentUid"));
        // The counters are updated asynchronously, so each is awaited.
        await(() -> Long.valueOf(2).equals(value("discussions/d1/totalComments")));
        await(() -> Long.valueOf(2).equals(value("feedItems/d1/totalComments")));
    }

    @Test
    public void answeringRefusesShortAndLongTextAndTheSolutionExtraEditsTheText() {
        signIn();
        AddCommentActivity activity = open(AddCommentActivity.class,
                intent(AddCommentActivity.class, "commentUid", "d1"));
        idle();
        // Text this short is refused with the first message.
        activity.commentEditText.setText("EVO a");
        activity.discussion_addCommentAnimButton.performClick();
        idle();
        assertTrue(shows(activity, "Molimo unestite tekst."));
        // The prefix plus 551 letters is refused with the 550-character message.
        activity.commentEditText.setText("EVO " + StringUtils.repeat('a', 551));
        activity.discussion_addCommentAnimButton.performClick();
        idle();
        assertTrue(shows(activity, "Tekst ne moze biti du\u017ei od 550 karaktera."));
        assertFalse(activity.isFinishing());
        // Neither refusal writes a solution.
        assertNull(value("discussionComments"));

        // The solution by u3 is stored in the discussion's comments and in u3's own list, the two
        // places an edit has to update.
        put("discussionComments/d1/s1", map("uid", "s1", "discussionUid", "d1", "itemType", "sol", "message", "EVO staro", "authorUid", "u3"));
        put("userMyComments/u3/s1", map("uid", "s1", "discussionUid", "d1", "itemType", "sol", "message", "EVO staro", "authorUid", "u3"));
        FeedItem solution = new FeedItem();
        solution.setUid("s1");
        solution.setDiscussionUid("d1");
        solution.setAuthorUid("u3");
        solution.setItemType("sol");
        solution.setMessage("EVO staro");
        AddCommentActivity edit = open(AddCommentActivity.class,
                intent(AddCommentActivity.class, "solution", new Gson().toJson(solution)));
        idle();
        assertEquals("EVO staro", String.valueOf(edit.commentEditText.getText()));
        edit.commentEditText.setText("EVO novo");
        edit.discussion_addCommentAnimButton.performClick();
        // Both copies are written asynchronously. The screen finishes, and the result returns the
        // existing uid s1.
        await(() -> "EVO novo".equals(value("userMyComments/u3/s1/message")));
        await(edit::isFinishing);
        assertEquals("EVO novo", value("discussionComments/d1/s1/message"));
        assertEquals("s1", shadowOf(edit).getResultIntent().getStringExtra("commentUid"));
    }

    @Test
    public void editingSavesTextAndUploadedImageAndTheAdminMovesItInAndOutOfFeeds() throws Exception {
        FirebaseUser user = signIn();
        put("discussions/d1", discussion("d1", user.getUid(), "Hoću bicikl"));
        put("feedItems/d1", discussion("d1", user.getUid(), "Hoću bicikl"));
        // Marks this user as admin in the configs. reset and fetchRemoteConfigs then make
        // FeatureConfigs pick the flag up before the screen opens.
        put("featureConfigs/users/" + user.getUid() + "/adminUser", "true");
        FeatureConfigs.reset(true);
        FeatureConfigs.fetchRemoteConfigs();
        idle();
        PriredexUtils.setAdminMode(true);
        try {
            EditDiscussionActivity activity = open(EditDiscussionActivity.class,
                    intent(EditDiscussionActivity.class, "discussionUid", "d1"));
            idle();
            assertEquals("Hoću bicikl", String.valueOf(activity.messageEditTxt.getText()));

            activity.uploadImageButton.performClick();
            pickImage(activity);
            activity.messageEditTxt.setText("Hoću bicikl i kacigu");
            activity.saveChangesBtn.performClick();
            await(() -> "Hoću bicikl i kacigu".equals(value("feedItems/d1/message")));
            String imageUrl = String.valueOf(value("discussions/d1/questionImageUrl"));
            assertTrue(imageUrl.contains("/uploads/"));
            // The uploaded URL is a file Uri whose path exists on disk.
            assertTrue(new File(Uri.parse(imageUrl).getPath()).isFile());
            assertEquals("Hoću bicikl i kacigu", value("discussions/d1/message"));
            assertEquals(imageUrl, value("feedItems/d1/questionImageUrl"));
            // A plain save does not add the discussion to editors' picks.
            assertNull(value("editorsPicks/d1"));

            assertEquals(View.VISIBLE, activity.admin_fields_wrap.getVisibility());
            // The feed button toggles membership: the first click removes the discussion, already
            // in the feed, and the second click puts it back with the edited message.
            activity.addToFeedItemsBtn.performClick();
            idle();
            assertNull(value("feedItems/d1"));
            // Writes a copy of the discussion, with the edited message, under editorsPicks.
            activity.addToEditorsBtn.performClick();
            idle();
            assertEquals("Hoću bicikl i kacigu", value("editorsPicks/d1/message"));
            activity.addToFeedItemsBtn.performClick();
            idle();
            assertEquals("Hoću bicikl i kacigu", value("feedItems/d1/message"));
        } finally {
            PriredexUtils.setAdminMode(false);
            put("featureConfigs", null);
            FeatureConfigs.reset(true);
        }
    }

    @Test
    public void fullscreenImageShowsEachTypeAndSolutionDetailsShowsTheSolution() {
        signIn();
        FeedItem item = new FeedItem();
        item.setMessage("Hoću bicikl");
        // Type disc, with the serialised item and upvoteCount 3, shows the caption with the
        // message and the count.
        FullscreenImageActivity disc = open(FullscreenImageActivity.class,
                intent(FullscreenImageActivity.class, "imgUrl", "file:///img.png", "type", "disc",
                        "discussionObj", new Gson().toJson(item), "upvoteCount", "3"));
        assertEquals("file:///img.png", disc.imgUrl);
        assertEquals(View.VISIBLE, disc.captionWrap.getVisibility());
        assertTrue(shows(disc, "Hoću bicikl"));
        assertTrue(shows(disc, "Hoću i ja: 3"));
        // The other two types hide the caption. A drawable is still set, even though the URL is
        // empty.
        for (String type : new String[]{"commonPhoto", "profile"}) {
            FullscreenImageActivity other = open(FullscreenImageActivity.class,
                    intent(FullscreenImageActivity.class, "imgUrl", "", "type", type));
            assertEquals(View.GONE, other.captionWrap.getVisibility());
            assertNotNull(other.photoView.getDrawable());
        }

        put("solutions/sol1", map("uid", "sol1", "message", "EVO servis bicikala", "authorName", "Iva",
                "shortDescription", "Brzi servis", "prerequisite", "Dovezite bicikl"));
        // The details screen loads solutions/sol1 by the solutionUid extra, and every seeded text
        // field is expected to appear.
        SolutionDetailsActivity details = open(SolutionDetailsActivity.class,
                intent(SolutionDetailsActivity.class, "solutionUid", "sol1"));
        idle();
        assertTrue(shows(details, "EVO servis bicikala"));
        assertTrue(shows(details, "Iva"));
        assertTrue(shows(details, "Brzi servis"));
        assertTrue(shows(details, "Dovezite bicikl"));
    }

    @Test
    public void hashtagInTheDiscussionIsHighlightedAndOpensItsPage() {
        signIn();
        put("discussions/d1", discussion("d1", "u2", "Hoću novi bicikl #bicikl"));
        DiscussionActivity activity = open(DiscussionActivity.class,
                intent(DiscussionActivity.class, "discussionUid", "d1"));
        waitForDelayed();

        Spanned text = (Spanned) activity.discussion_questionMessage.getText();
        // Exactly one clickable span is expected, and it covers only "#bicikl".
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        assertEquals("#bicikl", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        // Clicking the span opens the explore page with the hashtag as its search query.
        spans[0].onClick(activity.discussion_questionMessage);
        Intent explore = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplorePageActivity.class.getName(), explore.getComponent().getClassName());
        assertEquals("#bicikl", explore.getStringExtra("searchQuery"));
    }

    @Test
    public void discussionPageTakesShareBeforeLoadingAndFillsSolutionsOfADiscussionWithoutAuthor() {
        signIn();
        put("discussions/d1", discussion("d1", "u2", "Hoću novi bicikl"));
        // Started but the looper not yet run, so the discussion has not loaded.
        ActivityController<DiscussionActivity> screen = Robolectric.buildActivity(DiscussionActivity.class,
                intent(DiscussionActivity.class, "discussionUid", "d1")).create().start().resume();
        // The discussion has not loaded yet, so sharing at this point must not write anything
        // under shareLinks.
        screen.get().shareDiscussionLayout.performClick();
        screen.pause().stop().destroy();
        assertNull(value("shareLinks"));

        Map<String, Object> noAuthor = discussion("d3", "u2", "Hoću kišobran");
        // A discussion with no authorUid must still fill its solutions list.
        noAuthor.remove("authorUid");
        put("discussions/d3", noAuthor);
        put("discussionComments/d3/s1", map("uid", "s1", "discussionUid", "d3", "itemType", "sol", "message", "EVO tržnica", "orderIndex", 1L));
        DiscussionActivity activity = open(DiscussionActivity.class,
                intent(DiscussionActivity.class, "discussionUid", "d3"));
        waitForDelayed();
        assertNotNull(activity.commentsAdapter);
        assertEquals("s1", activity.commentsAdapter.getItem(0).getUid());
    }

    /**
     * Counts log lines under the tag DiscussionAct that contain "IS BOOKMARKED". Each line marks
     * one bookmark-listener callback.
     */
    private static int bookmarkedLogs() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DiscussionAct")) {
            count += item.msg.contains("IS BOOKMARKED") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void discussionPageListensOnceWhileStartedAndNoLongerOnceDestroyed() {
        FirebaseUser user = signIn();
        put("discussions/d1", discussion("d1", "u2", "Hoću novi bicikl"));
        ActivityController<DiscussionActivity> screen = Robolectric.buildActivity(DiscussionActivity.class,
                intent(DiscussionActivity.class, "discussionUid", "d1")).setup();
        waitForDelayed();
        for (int i = 0; i < 2; i++) {
            // Two stop/restart cycles follow the first start. The one bookmark write afterwards is
            // expected to log exactly once, so only one listener is active.
            screen.pause().stop().restart().resume();
            waitForDelayed();
        }
        int logged = bookmarkedLogs();
        put("userMySavedDiscussions/" + user.getUid() + "/d1/uid", "d1");
        assertEquals(1, bookmarkedLogs() - logged);

        DiscussionActivity activity = screen.get();
        assertEquals(View.VISIBLE, activity.discussion_noCommentsWrap.getVisibility());
        screen.pause().stop().destroy();
        // After destroy, a new solution must not reach the page, and the no-comments view stays
        // visible.
        put("discussionComments/d1/s1", map("uid", "s1", "discussionUid", "d1", "itemType", "sol", "message", "EVO dućan", "orderIndex", 1L));
        waitForDelayed();
        assertEquals(View.VISIBLE, activity.discussion_noCommentsWrap.getVisibility());
    }

    @Test
    public void editingADiscussionStoredWithoutThePrefixKeepsItsMessage() {
        FirebaseUser user = signIn();
        put("discussions/d1", discussion("d1", user.getUid(), "Trebam bicikl"));
        EditDiscussionActivity activity = open(EditDiscussionActivity.class,
                intent(EditDiscussionActivity.class, "discussionUid", "d1"));
        idle();
        // The stored text lacks the prefix, so the editor shows it with the prefix and a space
        // prepended. Saving writes that prefixed text back.
        assertEquals("Hoću Trebam bicikl", String.valueOf(activity.messageEditTxt.getText()));

        activity.saveChangesBtn.performClick();
        await(() -> "Hoću Trebam bicikl".equals(value("discussions/d1/message")));
    }
}
