/*
 * Robolectric tests for MainActivity itself: tab switching and back order, a guest's profile tab,
 * the presence fields written at start, the unread badge, the release-notes banner, the
 * blocked-user check and the routing of launch extras. Each test signs in, either with an account
 * or anonymously, loads configs through HomeFeedRowsTest.loadConfigs, and starts MainActivity with
 * HomeFeedRowsTest.start. It then clicks views, writes to the database, and reads views, stored
 * values or the queue of started activities.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;
import com.priredex.android.pages.explore.ExploreFragment;
import com.priredex.android.pages.myProfile.MySavedQuestionsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.priredex.android.pages.HomeFeedRowsTest.loadConfigs;
import static com.priredex.android.pages.HomeFeedRowsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity: tabs, back order, presence, badges, banners, the blocked check and launch extras. */
public class MainScreenTest extends AppTestBase {

    /**
     * Takes the next started activity from the application's queue, or null when none is queued.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void tabsAndBackOrder() {
        signIn();
        loadConfigs();
        MainActivity activity = start(new Intent());
        assertTrue(activity.activeFragment instanceof HomeFragment);

        click(activity, R.id.explorePageBtn);
        assertTrue(activity.activeFragment instanceof ExploreFragment);
        click(activity, R.id.notificationsAnimatedBtn);
        assertTrue(activity.activeFragment instanceof NotificationsFragment);
        // Back from notifications returns to home, not to the explore tab that was shown before
        // it.
        activity.onBackPressed();
        idle();
        assertTrue(activity.activeFragment instanceof HomeFragment);

        click(activity, R.id.settingsPageAnimatedBtn);
        assertTrue(activity.activeFragment instanceof ProfileFragment);
        // A sub-screen shown over the profile tab goes back to the profile first; a second back
        // returns home.
        activity.showFragment(new MySavedQuestionsFragment());
        idle();
        activity.onBackPressed();
        idle();
        assertTrue(activity.activeFragment instanceof ProfileFragment);
        activity.onBackPressed();
        idle();

        HomeFragment home = (HomeFragment) activity.activeFragment;
        // Inside home, back first returns the inner pager to page 0. Only a back press on page 0
        // of home finishes the activity.
        home.selectPage(1);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(0, home.getActivePagePosition());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aGuestsProfileTabOpensSettings() {
        FirebaseAuth.getInstance().signInAnonymously();
        idle();
        loadConfigs();
        MainActivity activity = start(new Intent());
        click(activity, R.id.settingsPageAnimatedBtn);

        // A guest gets SettingsActivity started while the main screen stays on home.
        assertEquals(SettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.activeFragment instanceof HomeFragment);
        // A guest leaves no presence.
        assertNull(value("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid()));
    }

    @Test
    public void presenceBadgeAndConnection() {
        FirebaseUser user = signIn();
        // Sets the installed versionName so that the appVersion written at start can be compared
        // with it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.priredex.android").versionName = "2.5.0";
        // Of the four notifications, n1 and n3 are unread and not opened; n2 is opened and n4 is
        // read. The badge counts 2, and marking n1 and n3 read below hides it.
        put("notifications/" + user.getUid(), map(
                "n1", map("read", false),
                "n2", map("read", false, "opened", true),
                "n3", map("read", false, "opened", false),
                "n4", map("read", true)));
        loadConfigs();
        MainActivity activity = start(new Intent());

        // Starting the activity writes online, a numeric lastOnline and the app version under the
        // user.
        assertEquals(true, value("users/" + user.getUid() + "/online"));
        assertTrue(value("users/" + user.getUid() + "/lastOnline") instanceof Long);
        assertEquals("2.5.0", value("users/" + user.getUid() + "/appVersion"));
        assertEquals(View.GONE, activity.findViewById(R.id.connectionIssueWrap).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notificationCountWrap).getVisibility());
        assertEquals("2", ((TextView) activity.findViewById(R.id.notificationCountTxt)).getText().toString());

        put("notifications/" + user.getUid() + "/n1/read", true);
        put("notifications/" + user.getUid() + "/n3/read", true);
        assertEquals(View.GONE, activity.findViewById(R.id.notificationCountWrap).getVisibility());
    }

    @Test
    public void releaseNotesBanner() {
        signIn();
        loadConfigs();
        // versionCode 999 is treated as newer than the installed app, so the banner shows.
        put("systemSettings/android/releaseInfo", map("versionCode", 999, "title", "Nova verzija",
                "description", "<b>Bolje</b>", "url", "https://example.com/app", "forcedUpdate", false));
        MainActivity activity = start(new Intent());
        View banner = activity.findViewById(R.id.appReleaseNotesTopWrap);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Nova verzija", ((TextView) activity.findViewById(R.id.release_title)).getText().toString());

        // The link button opens the release URL with ACTION_VIEW.
        click(activity, R.id.release_goToUrl);
        Intent browse = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://example.com/app"), browse.getData());
        click(activity, R.id.release_postpone);
        assertEquals(View.GONE, banner.getVisibility());

        // A forced update can't be postponed; an installed version as new hides the banner.
        put("systemSettings/android/releaseInfo/forcedUpdate", true);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.release_postpone).getVisibility());
        put("systemSettings/android/releaseInfo/versionCode", 0);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void aBlockedUserIsSentAway() {
        FirebaseUser user = signIn();
        // A loginVerificationNeeded value of 1 starts nothing, while 3 starts the blocked screen.
        // The check needs limitedLoginEnabled.
        put("users/" + user.getUid() + "/loginVerificationNeeded", 1);
        loadConfigs("limitedLoginEnabled", "true");
        // A closed main screen no longer checks.
        Robolectric.buildActivity(MainActivity.class, new Intent()).setup().pause().stop().destroy();
        MainActivity activity = start(new Intent());
        assertNull(nextStarted());

        // The change is seen by the live activity. Exactly one BlockedUserActivity is queued, so
        // the destroyed activity adds none, and the live one finishes.
        put("users/" + user.getUid() + "/loginVerificationNeeded", 3);
        assertEquals(BlockedUserActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchExtrasOpenTheirTarget() {
        signIn();
        loadConfigs();
        // A discussionUid with a targetComment opens DiscussionActivity with both extras passed
        // on.
        start(new Intent().putExtra("discussionUid", "d1").putExtra("targetComment", "s1"));
        Intent discussion = nextStarted();
        assertEquals(DiscussionActivity.class.getName(), discussion.getComponent().getClassName());
        assertEquals("d1", discussion.getStringExtra("discussionUid"));
        assertEquals("s1", discussion.getStringExtra("targetComment"));

        // For a review launch, commentUid is passed on as solutionUid along with reviewUid, and
        // nothing else is started.
        start(new Intent().putExtra("notificationType", "review").putExtra("discussionUid", "d1")
                .putExtra("commentUid", "s1").putExtra("reviewUid", "r1"));
        Intent reviews = nextStarted();
        assertEquals(SolutionReviewsActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("r1", reviews.getStringExtra("reviewUid"));
        assertEquals("s1", reviews.getStringExtra("solutionUid"));
        assertNull(nextStarted());

        // These notification types pick the tab rather than starting another screen.
        assertTrue(start(new Intent().putExtra("notificationType", "rateUpSolution")).activeFragment instanceof NotificationsFragment);
        assertTrue(start(new Intent().putExtra("notificationType", "explore")).activeFragment instanceof ExploreFragment);
        assertTrue(start(new Intent().putExtra("notificationType", "myProfile")).activeFragment instanceof ProfileFragment);
    }
}
