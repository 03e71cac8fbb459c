/*
 * Robolectric tests for the notifications tab, for taps on its rows, for the push chain and for
 * the device token. push finds the service registered for the messaging event and hands it a
 * RemoteMessage. It then runs the PushReceiverIntentService and PushIntentService starts it finds
 * queued, in that order, and returns the notification posted under tag "default-push" with id 1,
 * or null when no PushIntentService start appears. uid is shared state: signInAna or signIn sets
 * it before notification writes under it. Notification rows are seeded with fixed target uids d1,
 * c1 and r1, so every type has somewhere to open.
 */
package com.priredex.android.pages;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.NotificationViewHolder;
import com.priredex.android.common.MyFirebaseInstanceIDService;
import com.priredex.android.common.MyFirebaseMessagingService;
import com.priredex.android.common.PushIntentService;
import com.priredex.android.common.PushReceiverIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.priredex.android.pages.HomeFeedRowsTest.picture;
import static com.priredex.android.pages.HomeFeedRowsTest.shown;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications tab, the tap on a notification, the push chain from the messaging service to
 * the posted notification, and the device token.
 */
@Config(qualifiers = "h1200dp")
public class NotificationsTest extends AppTestBase {

    /**
     * The Robolectric application, whose queues of started activities and services the tests read.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    /**
     * Every notification gets the same discussion, comment and review uids plus announcement text,
     * so any type can open its target. creationDate decides the row order.
     */
    private void notification(String key, String type, String text, long creationDate, boolean read) {
        Map<String, Object> n = new HashMap<>();
        n.put("uid", key);
        n.put("notificationType", type);
        n.put("notificationText", text);
        n.put("discussionUid", "d1");
        n.put("commentUid", "c1");
        n.put("reviewUid", "r1");
        n.put("announcementTitle", "Velika vijest");
        n.put("notificationDetails", "Nova verzija");
        n.put("creationDate", creationDate);
        n.put("read", read);
        put("notifications/" + uid + "/" + key, n);
    }

    private void signInAna() {
        uid = signIn().getUid();
        put("users/" + uid + "/firstName", "Ana");
    }

    /** Starts the app from the splash screen with the signed-in user and opens the main screen it starts. */
    private ActivityController<MainActivity> startMain() {
        // The splash screen picks the next screen itself. The test waits until it has started
        // something, checks that it is MainActivity, and builds MainActivity from that very
        // intent.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main;
    }

    private MainActivity openTab() {
        signInAna();
        // n1 is read and opened. n2, n3 and n4 are unread, with creation dates 2000, 3000 and
        // 4000, so n4 is the newest.
        notification("n1", "newComment", "Stara", 1000, true);
        put("notifications/" + uid + "/n1/opened", true);
        notification("n2", "announcement", "Obavijest", 2000, false);
        notification("n3", "review", "Recenzija", 3000, false);
        notification("n4", "newComment", "Komentar", 4000, false);
        MainActivity main = startMain().get();
        main.findViewById(R.id.notificationsAnimatedBtn).performClick();
        idle();
        return main;
    }

    /** The row showing the text, top to bottom as on the screen. */
    private static View row(MainActivity main, String text) {
        RecyclerView list = main.findViewById(R.id.feedList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.notificationText)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private Intent tap(MainActivity main, String text) {
        row(main, text).findViewById(R.id.itemDetailsAnimButton).performClick();
        idle();
        // Returns the activity the tap queued, or null if it queued none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tabShowsNewestFirstMarksOpenedAndMarksAllRead() {
        MainActivity main = openTab();
        // The newest row, n4, sits at the top, and n3 sits above n2.
        assertEquals(0, row(main, "Komentar").getTop());
        assertEquals(true, row(main, "Recenzija").getTop() < row(main, "Obavijest").getTop());
        // An unread row keeps the unread background even after the tab marks it opened.
        int unread = app.getResources().getColor(R.color.notif_background_unread);
        assertEquals(unread, ((ColorDrawable) row(main, "Komentar").findViewById(R.id.itemTopWrap).getBackground()).getColor());
        // Showing the tab marks the listed rows opened, which hides the badge.
        assertEquals(true, value("notifications/" + uid + "/n4/opened"));
        assertEquals(true, value("notifications/" + uid + "/n3/opened"));
        assertEquals(View.GONE, main.findViewById(R.id.notificationCountWrap).getVisibility());

        // Mark-all-as-read writes read on every row and turns the backgrounds white.
        main.findViewById(R.id.notif_menuBtn).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        popup.getOnMenuItemClickListener().onMenuItemClick(
                ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_notifications_markAllAsRead));
        await(() -> Boolean.TRUE.equals(value("notifications/" + uid + "/n4/read")));
        assertEquals(true, value("notifications/" + uid + "/n2/read"));
        assertEquals(true, value("notifications/" + uid + "/n3/read"));
        assertEquals(app.getResources().getColor(R.color.white),
                ((ColorDrawable) row(main, "Komentar").findViewById(R.id.itemTopWrap).getBackground()).getColor());
    }

    @Test
    public void aRecycledRowShowsTheDefaultAvatarForANotificationWithoutOne() throws Exception {
        // A holder is built directly on a row view; the first bind loads a red avatar file.
        View view = shownRow(R.layout.item_notification);
        NotificationViewHolder holder = new NotificationViewHolder(view);
        com.priredex.android.domain.Notification withAvatar = new com.priredex.android.domain.Notification();
        withAvatar.setNotificationText("Marko je komentirao");
        withAvatar.setAuthorAvatarLink(picture(Color.RED).toString());
        holder.bindToItem(withAvatar, null);
        await(() -> shown(holder.profilePicture) == Color.RED);

        com.priredex.android.domain.Notification withoutAvatar = new com.priredex.android.domain.Notification();
        withoutAvatar.setNotificationText("Nova verzija");
        // A notification without an avatar link must replace the earlier picture in the recycled
        // view.
        holder.bindToItem(withoutAvatar, null);
        await(() -> shown(holder.profilePicture) != Color.RED);
    }

    @Test
    public void tappingAnAnnouncementMarksItReadAndShowsIt() {
        MainActivity main = openTab();
        // Tapping the announcement marks it read and starts the details screen.
        Intent opened = tap(main, "Obavijest");
        assertEquals(true, value("notifications/" + uid + "/n2/read"));
        assertEquals(NotificationAnnouncementDetailsActivity.class.getName(), opened.getComponent().getClassName());
        // The details screen built from that intent shows the announcement title and details
        // stored on the notification.
        NotificationAnnouncementDetailsActivity details =
                Robolectric.buildActivity(NotificationAnnouncementDetailsActivity.class, opened).setup().get();
        assertEquals("Velika vijest", ((TextView) details.findViewById(R.id.announcement_details_title)).getText().toString());
        assertEquals("Nova verzija", ((TextView) details.findViewById(R.id.announcement_details_message)).getText().toString());
    }

    @Test
    public void aTapOpensTheReviewsPageOrTheDiscussionAtTheComment() {
        MainActivity main = openTab();
        // A review notification passes commentUid on as solutionUid, together with reviewUid.
        Intent review = tap(main, "Recenzija");
        assertEquals(SolutionReviewsActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("d1", review.getStringExtra("discussionUid"));
        assertEquals("c1", review.getStringExtra("solutionUid"));
        assertEquals("r1", review.getStringExtra("reviewUid"));
        // A newComment notification opens the discussion at c1 and marks n4 read.
        Intent comment = tap(main, "Komentar");
        assertEquals(DiscussionActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("d1", comment.getStringExtra("discussionUid"));
        assertEquals("c1", comment.getStringExtra("targetComment"));
        assertEquals(true, value("notifications/" + uid + "/n4/read"));
    }

    private Notification push(String type) throws Exception {
        return push(type, true);
    }

    /** Hands a message (with a notification part, or data alone) to the service registered for the messaging event and runs the chain; the notification it posts, or null. */
    private Notification push(String type, boolean withNotification) throws Exception {
        // Exactly one service in the app's package must answer the messaging action. Its class is
        // loaded by name, so the test uses whatever the manifest registers.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        @SuppressWarnings("unchecked")
        Class<? extends Service> registered = (Class<? extends Service>) Class.forName(services.get(0).serviceInfo.name);
        // The gcm.notification title and body keys give the message a notification part. The other
        // keys are data, and a null type is stored as a null string.
        Bundle message = new Bundle();
        if (withNotification) {
            message.putString("gcm.notification.title", "Iva");
            message.putString("gcm.notification.body", "Poruka " + type);
        }
        message.putString("notificationType", type);
        message.putString("discussionUid", "d1");
        message.putString("commentUid", "c1");
        ((FirebaseMessagingService) Robolectric.buildService(registered).create().get()).onMessageReceived(new RemoteMessage(message));

        // Runs the receiver service from the start intent it queued, with start id 1.
        Robolectric.buildService(PushReceiverIntentService.class, startedService(PushReceiverIntentService.class)).create().startCommand(0, 1);
        // Polls for up to three seconds of wall time for the receiver to queue a PushIntentService
        // start. If none appears, push returns null, meaning no notification was posted.
        long end = System.currentTimeMillis() + 3000;
        Intent pushIntent = null;
        while (pushIntent == null && System.currentTimeMillis() < end) {
            idle();
            pushIntent = startedService(PushIntentService.class);
        }
        if (pushIntent == null) {
            return null;
        }
        // Runs the push service, waits for the notification it posts, then cancels all
        // notifications so the next push's wait cannot see this one.
        Robolectric.buildService(PushIntentService.class, pushIntent).create().startCommand(0, 2);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).getNotification("default-push", 1) != null);
        Notification posted = shadowOf(manager).getNotification("default-push", 1);
        manager.cancelAll();
        return posted;
    }

    /**
     * Drains the queue of started services until it finds one for the given class. Other entries
     * are taken from the queue and dropped, and null is returned once the queue is empty.
     */
    private Intent startedService(Class<?> type) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && type.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void aPushMessageGoesThroughTheChainAndPostsANotificationOpeningTheMainScreen() throws Exception {
        signInAna();
        startMain();
        // The title and body become the notification's extras. The content intent opens
        // MainActivity with the type and discussion extras.
        Notification posted = push("newReview");
        assertEquals("Iva", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Poruka newReview", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("newReview", tap.getStringExtra("notificationType"));
        assertEquals("d1", tap.getStringExtra("discussionUid"));
    }

    @Test
    public void aPushWithoutTypeOrWithDataAloneStillPostsANotificationOpeningTheMainScreen() throws Exception {
        signInAna();
        startMain();
        // With a null type, a notification is still posted and still opens MainActivity.
        Notification untyped = push(null);
        assertEquals("Iva", untyped.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(), shadowOf(untyped.contentIntent).getSavedIntent().getComponent().getClassName());

        // A data-only message, with no title or body, still posts a notification carrying its type
        // and discussion uid.
        Intent tap = shadowOf(push("msg", false).contentIntent).getSavedIntent();
        assertEquals("msg", tap.getStringExtra("notificationType"));
        assertEquals("d1", tap.getStringExtra("discussionUid"));
    }

    @Test
    public void eachMessagingServiceNotificationOpensWithItsOwnText() {
        // Calls the app's messaging service directly with two messages that carry notification
        // parts.
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (String title : new String[]{"Prva", "Druga"}) {
            Bundle message = new Bundle();
            message.putString("gcm.notification.title", title);
            message.putString("gcm.notification.body", "Poruka " + title);
            service.onMessageReceived(new RemoteMessage(message));
        }
        // After both messages, the notification with id 0 must carry the second message's title
        // and body in its intent, not the first's.
        Intent tap = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals("Druga", tap.getStringExtra("notif_title"));
        assertEquals("Poruka Druga", tap.getStringExtra("notif_message"));
    }

    @Test
    public void eachPushTapOpensItsOwnTargetAndAReviewPushTheSolutionsReviews() throws Exception {
        signInAna();
        startMain();
        // A msg push comes first, so the review push's intent must not carry the earlier extras.
        push("msg");
        Intent tap = shadowOf(push("review").contentIntent).getSavedIntent();
        assertEquals("review", tap.getStringExtra("notificationType"));
        // Opening the main screen with the tap intent may start other screens. The loop skips them
        // until it reaches the reviews screen.
        open(MainActivity.class, tap);
        Intent reviews = shadowOf(app).getNextStartedActivity();
        while (!SolutionReviewsActivity.class.getName().equals(reviews.getComponent().getClassName())) {
            reviews = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("c1", reviews.getStringExtra("solutionUid"));
        assertEquals("d1", reviews.getStringExtra("discussionUid"));
    }

    @Test
    public void chatPushesOpenTheChatAndShownScreensSwallowTheirTypes() throws Exception {
        signInAna();
        ActivityController<MainActivity> main = startMain();
        // A p2p push opens the chat screen directly.
        assertEquals(SolutionChatActivity.class.getName(),
                shadowOf(push("p2p").contentIntent).getSavedIntent().getComponent().getClassName());
        // With the main screen in front, a newComment push posts nothing.
        assertNull(push("newComment"));

        // Once main is stopped and a reviews screen is shown, a rateUpSolution push posts nothing,
        // while a msg push still posts one that opens MainActivity.
        main.pause().stop();
        Intent reviews = new Intent(app, SolutionReviewsActivity.class).putExtra("discussionUid", "d1");
        Robolectric.buildActivity(SolutionReviewsActivity.class, reviews).setup();
        assertNull(push("rateUpSolution"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(push("msg").contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewTokenIsWrittenUnderTheUsersDevices() {
        uid = signIn().getUid();
        // A token refresh writes the token as a key with value true under the signed-in user's
        // devices.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        idle();
        assertEquals(true, value("userDevices/" + uid + "/local-device-token"));
    }
}
