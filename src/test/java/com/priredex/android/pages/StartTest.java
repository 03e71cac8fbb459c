/*
 * Checks where the app goes after launch under Robolectric: each test seeds records, builds the
 * splash activity and asserts which activity it starts next and with which extras. startApp is the
 * shared path. It waits until a start is queued on the application, then removes that entry, so
 * several launches in one test each read their own start. Users come from signedInUser, whose
 * loginVerificationNeeded value picks the route. The feature flag written under featureConfigs
 * stays in place for every later launch in the same test.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: splash, quick start and the routing of a signed-in user. */
public class StartTest extends AppTestBase {

    /**
     * Builds and sets up the splash activity, lets pending work run, then waits for a started
     * activity. The wait only peeks so the entry is still there, and the final get removes it, so
     * the next call waits for a new start instead of seeing this one.
     */
    private static Intent startApp(Intent launch) {
        Robolectric.buildActivity(SplashScreenActivity.class, launch).setup();
        idle();
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Signs in and writes users/<uid> with a first name and the given verification state. The
     * tests expect 1 to open MainActivity, 2 (with limitedLoginEnabled) the invite-code screen and
     * 3 the blocked screen.
     */
    private static FirebaseUser signedInUser(int loginVerificationNeeded) {
        FirebaseUser user = signIn();
        Map<String, Object> record = new HashMap<>();
        record.put("firstName", "Ana");
        record.put("loginVerificationNeeded", loginVerificationNeeded);
        put("users/" + user.getUid(), record);
        return user;
    }

    @Test
    public void nobodySignedInGoesThroughQuickStartToTheLandingPage() {
        Intent next = startApp(new Intent(Intent.ACTION_MAIN));
        assertEquals(QuickStartActivity.class.getName(), next.getComponent().getClassName());

        QuickStartActivity quickStart = Robolectric.buildActivity(QuickStartActivity.class, next).setup().get();
        // Three presses of the next button go through the pages, and only after the third is the
        // landing page started.
        for (int page = 0; page < 3; page++) {
            quickStart.findViewById(R.id.quickstart_nextButton).performClick();
            idle();
        }
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(quickStart).getNextStartedActivity().getComponent().getClassName());

        // The earlier getNextStartedActivity removed the next-button start, so this one reads the
        // start made by skip.
        quickStart.findViewById(R.id.quickstart_skip).performClick();
        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(quickStart).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInUserIsRoutedByVerificationState() {
        signedInUser(1);
        assertEquals(MainActivity.class.getName(), startApp(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());

        // Each call signs in again and rewrites the record, so the same test checks all three
        // states one after another.
        signedInUser(2);
        // The flag is stored as the string "true", not a boolean, and it also stays set for the
        // state-3 launch below.
        put("featureConfigs/globalAndroid/limitedLoginEnabled", "true");
        assertEquals(InviteOnlyCodeActivity.class.getName(), startApp(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());

        signedInUser(3);
        assertEquals(BlockedUserActivity.class.getName(), startApp(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
    }

    @Test
    public void aSignedInUserWithoutARecordGoesToTheLandingPage() {
        // Signed in but with no users/<uid> record written, routing falls back to the landing
        // page.
        signIn();
        assertEquals(LandingPageActivity.class.getName(), startApp(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
    }

    @Test
    public void theInviteCodeAndBlockedScreensReplaceTheSplash() {
        put("featureConfigs/globalAndroid/limitedLoginEnabled", "true");
        // Only states 2 and 3 start a replacement screen here, and the flag is set once before the
        // loop.
        for (int state : new int[]{2, 3}) {
            signedInUser(state);
            SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            // Removes the queued start so the next iteration's await waits for a fresh one rather
            // than passing at once.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertTrue(splash.isFinishing());
        }
    }

    /** Dynamic Links as on a device without network: every lookup fails. */
    @Implements(FirebaseDynamicLinks.class)
    public static class ShadowOfflineDynamicLinks {
        /**
         * Replaces getDynamicLink with a task that has already failed with an IOException, so any
         * listener on the lookup sees the failure at once.
         */
        @Implementation
        protected Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
            return Tasks.forException(new IOException("No network"));
        }
    }

    @Test
    @Config(shadows = ShadowOfflineDynamicLinks.class, instrumentedPackages = "com.google.firebase.dynamiclinks")
    public void aFailedLinkLookupStillOpensTheMainScreen() {
        // Even when the link lookup fails, a state-1 user still reaches MainActivity.
        signedInUser(1);
        assertEquals(MainActivity.class.getName(), startApp(new Intent(Intent.ACTION_MAIN)).getComponent().getClassName());
    }

    @Test
    public void shareAndDeepLinksCarryTheirIdsIntoTheMainScreen() {
        signedInUser(1);
        // The record under shareLinks/k1 holds the ids that the share URL's last segment k1 points
        // to.
        Map<String, Object> link = new HashMap<>();
        link.put("discussionUid", "d1");
        link.put("solutionUid", "s1");
        link.put("reviewUid", "r1");
        put("shareLinks/k1", link);

        Intent main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://priredex.example/share/k1")));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("d1", main.getStringExtra("discussionUid"));
        // The link's solutionUid is passed on under the extra name targetComment.
        assertEquals("s1", main.getStringExtra("targetComment"));
        assertEquals("r1", main.getStringExtra("reviewUid"));

        // For the /d/<discussion>/<comment> form the two segments d2 and c2 become discussionUid
        // and targetComment.
        main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://priredex.example/d/d2/c2")));
        assertEquals("d2", main.getStringExtra("discussionUid"));
        assertEquals("c2", main.getStringExtra("targetComment"));

        // A bare root URL still opens MainActivity, but it carries no discussion id.
        main = startApp(new Intent(Intent.ACTION_VIEW, Uri.parse("https://priredex.example/")));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra("discussionUid"));
    }
}
