/*
 * onStart posts a task that runs 300 ms later, refreshes feature configs and calls openNextScreen.
 * openNextScreen sends signed-out users to quick start. For signed-in users it refreshes
 * CurrentUser, then onUserLoaded picks a screen from the refresh outcome and the login
 * verification value. In the main path, the Firebase dynamic link is resolved and handleDeepLink
 * builds the MainActivity intent from link segments, notification extras and an optional share
 * link lookup. A one-element Intent array carries that intent through the asynchronous callbacks.
 * The static openingAllowed flag, cleared by a quick double back press, stops the pending task
 * from opening any screen.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.ILoginVerificationNeededValues;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.ShareLink;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Splash screen that waits briefly, reloads feature configs and then routes to quick start, landing,
 * invite-code, blocked-user or main screen, carrying deep link and notification extras along.
 */
public class SplashScreenActivity extends Activity  implements FeatureConfigs.FeatureConfigListener, DbStructure, ILoginVerificationNeededValues {

    /**
     * Time of the previous back press in milliseconds, or zero if there has been none yet; being
     * static, it keeps its value across instances of this activity.
     */
    private static volatile long lastBackPressTime;
    /**
     * Read by openNextScreen before it does anything; only a double back press sets it to false,
     * and initializeData sets it back to true on each start.
     */
    private static volatile boolean openingAllowed = true;

    /**
     * Anchor view for the error snackbars shown when a share link or dynamic link fails to load.
     */
    protected ImageView splashImage;

    /**
     * Refers to this activity inside lambdas and anonymous listeners, where this would mean the
     * inner object.
     */
    private SplashScreenActivity context = this;

    /**
     * Becomes true after the first onAllConfigsLoaded, so later calls do not open a second screen.
     */
    boolean configLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        try {
            // setStatusBarColor exists only from Lollipop on; any failure here is logged so the
            // splash flow still goes on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            }
        } catch (Exception e) {
            Log.w("SplashScreenActivity", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }

        // Runs in onCreate so analytics is set up before onStart logs the app_start event.
        AnalyticsHub.getInstance().initMobileCenter(getApplication());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every onStart, so coming back to this activity schedules the opening flow
        // again.
        initializeData();

        logKeyHashes();
        AnalyticsHub.getInstance().logEvent("app_start", "app_start_stage", "splash_screen" );
    }

    /**
     * Initializes data necessary for app work.
     */
    private void initializeData() {
        Log.d("SplashScreenActivity", "START - initializeData");
        long start = System.currentTimeMillis();
        try {
            // The no-argument Handler uses the looper of the calling thread, here the main thread,
            // so the posted task also runs there.
            Handler mHandler = new Handler();

            // Cleared again here so that a double back press during an earlier visit does not
            // block this one.
            openingAllowed = true;

            // The task is only posted to the Handler as a Runnable and never started as a thread,
            // so its run method executes on the main thread after the delay.
            class DelayedOpeningTask extends Thread {

                public void run() {
                    Log.v("SplashScreenActivity", "START - NextScreenDelayedOpeningTask");
                    long start = System.currentTimeMillis();
                    try {

                        // Both config calls come before openNextScreen, whose signed-in branch
                        // later reads the limitedLoginEnabled flag.
                        FeatureConfigs.reload();
                        FeatureConfigs.fetchRemoteConfigs();

                        openNextScreen();
                    } catch (Exception e) {
                        Log.e("SplashScreenActivity", e.getMessage(), e);
                    } finally {
                        Log.v("SplashScreenActivity", "END - NextScreenDelayedOpeningTask; Total time - " + (System.currentTimeMillis() - start));
                    }
                }
            }

            // For 300 ms after onStart, a double back press can clear openingAllowed so that the
            // task opens nothing.
            mHandler.postDelayed(new DelayedOpeningTask(), 300);
        } catch (Exception e) {
            Log.e("SplashScreenActivity", e.getMessage(), e);
        } finally {
            Log.d("SplashScreenActivity", "END - initializeData; Total time: " + (System.currentTimeMillis() - start));
        }
    }

    private void openNextScreen() {

        // False only after onBackPressed has seen two presses less than a second apart.
        if (openingAllowed) {
            // One-element holder, because lambdas may capture only effectively final locals;
            // handleDeepLink fills it and then starts it.
            final Intent[] intent = {null};
            try {
                // Firebase accepts this setting only before the database is first used and throws
                // DatabaseException otherwise, for example on a second pass through this flow;
                // that case is logged as a warning and the flow goes on.
                FirebaseDatabase.getInstance().setPersistenceEnabled(false);
            } catch (DatabaseException e) {
                Log.w("SplashScreenActivity", "Unable to enable persistence - " + e.getMessage());
            } catch (Exception e) {
                Log.e("SplashScreenActivity", "Unable to set persistence status! Message: "
                        + e.getMessage(), e);
            }

            // Initialize Firebase Auth
            final FirebaseAuth mAuth = FirebaseAuth.getInstance();
            final FirebaseUser currentUser = mAuth.getCurrentUser();
            if (currentUser != null) {
                // The refresh result arrives asynchronously, and onUserLoaded chooses the next
                // screen from it.
                CurrentUser.getInstance().refresh((successful, message) -> onUserLoaded(currentUser, intent, successful, message));
            } else {
                // No user is signed in
                Log.v("SplashScreenActivity", "User is not logged in");
                // Splash is finished right after starting quick start, so back does not return to
                // it.
                intent[0] = new Intent(context, QuickStartActivity.class);

                startActivity(intent[0]);
                finish();

                try {
                    // The transition is applied after startActivity and finish; if it throws, the
                    // error is logged and the navigation stays.
                    overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
                } catch (Exception e) {
                    Log.e("SplashScreenActivity", "Error animating transition; Message: " + e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Chooses a screen from the refresh result and getLoginVerificationNeeded; only the last
     * branch goes on to resolve the dynamic link, and every other branch starts its screen at
     * once.
     */
    private void onUserLoaded(FirebaseUser currentUser, Intent[] intent, boolean successful, String message) {
        Log.v("SplashScreenActivity", "User info loaded; successful = " + successful);

        // A failed refresh, unless currentUser.isAnonymous() is true, opens the landing page, which
        // reads or creates the user's record.
        if (!successful && !currentUser.isAnonymous()) {
            Log.e("SplashScreenActivity", "Request was not successful; Error: " + message);
            startAndFinish(new Intent(context, LandingPageActivity.class));
        } else {

            final boolean limitedLoginEnabled = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.limitedLoginEnabled);
            Log.d("SplashScreenActivity", "CODE CHECK: " + limitedLoginEnabled + " " + CurrentUser.getInstance().getLoginVerificationNeeded());

            // The value 2 counts only while limitedLoginEnabled is on; with the flag off, a user
            // with value 2 goes on to the main flow, while the value 3 is checked whatever the
            // flag says.
            if (limitedLoginEnabled && CurrentUser.getInstance().getLoginVerificationNeeded() == 2) {
                Log.v("SplashScreenActivity", "Login verification needed;");

                // This branch and the blocked branch finish the splash too, so back from the new
                // screen does not start the flow again.
                startAndFinish(new Intent(context, InviteOnlyCodeActivity.class));
            } else if (CurrentUser.getInstance().getLoginVerificationNeeded() == 3) {
                Log.v("SplashScreenActivity", "User is blocked;");
                startAndFinish(new Intent(context, BlockedUserActivity.class));
            } else {
                Log.d("SplashScreenActivity", "Intent is null? " + (intent[0] == null));
                Log.i("SplashScreenActivity", "User is signed in! Email: " + currentUser.getEmail() + "; ID = " + currentUser.getUid());

                // A second refresh with no callback; the rest of the flow does not wait for it.
                CurrentUser.getInstance().refresh();

                // Resolves a dynamic link from the launch intent; the listeners are tied to this
                // activity, and both success and failure end in handleDeepLink.
                FirebaseDynamicLinks.getInstance()
                        .getDynamicLink(getIntent())
                        .addOnSuccessListener(this, pendingData -> handleDeepLink(intent, pendingData))
                        .addOnFailureListener(this, e -> onDeepLinkFailed(intent, e));
            }
        }
    }

    /**
     * Builds the MainActivity intent, adds dynamic link and notification extras, then either
     * starts it or leaves the start to the share link lookup.
     */
    private void handleDeepLink(Intent[] intent, PendingDynamicLinkData pendingData) {

        Log.v("SplashScreenActivity", "Firebase deep link resolved; PendingData: " + pendingData);

        // A fresh intent replaces whatever the holder held, so only extras added from here on are
        // carried.
        intent[0] = new Intent(context, MainActivity.class);
        // Get deep link from result (may be null if no link is found)
        if (pendingData != null) {
            Uri deepLink = pendingData.getLink();
            Log.v("SplashScreenActivity", "Loaded link:" + deepLink);

            // The last segment is read as a comment id and the one before as a discussion id when
            // there are more than two segments. For /a/b/c, discussionUid is "b" and targetComment
            // is "c"; for /a/b, only discussionUid "b". An empty path adds neither.
            List<String> deepLinkSegments = deepLink.getPathSegments();
            if (deepLinkSegments.size() > 2) {
                intent[0].putExtra("discussionUid", deepLinkSegments.get(deepLinkSegments.size() - 2));
                intent[0].putExtra("targetComment", deepLinkSegments.get(deepLinkSegments.size() - 1));
            } else if (!deepLinkSegments.isEmpty()) {
                intent[0].putExtra("discussionUid", deepLinkSegments.get(deepLinkSegments.size() - 1));
            }

            Log.d("SplashScreenActivity", "Deep link intent...");
        }

        // Notification extras are read from the intent that launched this activity, not from the
        // dynamic link.
        Intent dataIntent = getIntent();
        Object notificationData = null;
        Bundle bndl = dataIntent.getExtras();

        Log.v("SplashScreenActivity", "Extras: " + bndl);

        if (bndl != null) {
            notificationData = bndl.get("data");

            // Any one of the three keys counts as notification data, but only the "data" value is
            // copied, through String.valueOf; with only messageUid present the extra becomes the
            // string "null".
            boolean hasNotificationData = notificationData!=null ||
                    bndl.get("messageUid") != null ||
                    bndl.get("notificationType") != null;

            if (hasNotificationData) {
                Log.v("SplashScreenActivity", "Has extras: " + notificationData + "; Bundle: " + bndl);
                intent[0].putExtra("data", String.valueOf(notificationData));
            } else {
                Log.e("SplashScreenActivity", "Data is null");
            }

            // The whole bundle is copied as its string form whenever extras exist, whether or not
            // notification keys were found.
            intent[0].putExtra("bndl", String.valueOf(bndl));
        }

        Uri deepLinkData = null;
        // Set to true once the share link lookup owns the start of the next screen, so the final
        // start below is skipped.
        boolean delayStart = false;

        try {
            Intent freshIntent = getIntent();
            // The plain data URI of the launch intent, checked separately from the Firebase
            // dynamic link above.
            deepLinkData = freshIntent.getData();
            if (deepLinkData != null) {

                String deepLink = deepLinkData.getPath();
                Log.v("SplashScreenActivity", "Loaded URL parameter; Path = " + deepLink);

                String deepLinkPrefix = getString(R.string.sharing_link_path_prefix);
                // Paths that are empty or lack the sharing prefix are only logged, and the
                // MainActivity intent built above is used.
                if (StringUtils.isEmpty(deepLink) || !deepLink.contains(deepLinkPrefix)) {

                    Log.v("SplashScreenActivity", "Unsupported deep link URL;" + deepLink);
                } else {
                    // The id is the path with every occurrence of the prefix removed, so any text
                    // before the prefix stays part of the id.
                    final String loadedLinkUid = deepLink.replace(deepLinkPrefix, "");
                    Log.v("SplashScreenActivity", "Sharing link UID: " + loadedLinkUid);

                    // The next screen is opened from the callback once the share link is loaded
                    delayStart = true;

                    FirebaseDatabase.getInstance().getReference()
                            .child("shareLinks")
                            .child(loadedLinkUid)
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {

                                    // A new intent is built here, so the dynamic link and
                                    // notification extras gathered in intent[0] are not passed on
                                    // to a share link launch.
                                    Intent mainIntent = new Intent(context, MainActivity.class);

                                    try {
                                        if (snapshot.exists()) {

                                            ShareLink sharingLink = snapshot.getValue(ShareLink.class);

                                            AnalyticsHub.getInstance().logEvent("ShareLinkOpen",
                                                    "details", sharingLink);

                                            // Extras nest: discussionUid needs a non-empty
                                            // discussion id, targetComment also needs a solution
                                            // id, and reviewUid needs both; a link with a
                                            // discussion and a review but no solution gets only
                                            // discussionUid.
                                            if (sharingLink != null && !StringUtils.isEmpty(sharingLink.getDiscussionUid())) {
                                                mainIntent.putExtra("discussionUid", sharingLink.getDiscussionUid());
                                                if (!StringUtils.isEmpty(sharingLink.getSolutionUid())) {
                                                    mainIntent.putExtra("targetComment", sharingLink.getSolutionUid());

                                                    if (!StringUtils.isEmpty(sharingLink.getReviewUid())) {
                                                        mainIntent.putExtra("reviewUid", sharingLink.getReviewUid());
                                                    } else {
                                                        Log.w("SplashScreenActivity", "Invalid review link");
                                                    }
                                                } else {
                                                    Log.w("SplashScreenActivity", "Invalid share link");
                                                }
                                            }
                                        } else {
                                            Log.w("SplashScreenActivity", "Deep link does not exist! NodeRef: " + snapshot.getRef());
                                        }
                                    } catch (Exception e) {
                                        Log.e("SplashScreenActivity", e.getMessage(), e);
                                    } finally {
                                        // Kept in finally so the main screen opens even when the
                                        // link is missing or reading it throws.
                                        startAndFinish(mainIntent);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Log.e("SplashScreenActivity", "Error loading deep link; Message: " + databaseError.getMessage());
                                    // When the lookup is cancelled, the user sees an error
                                    // snackbar and then the main screen with no extras.
                                    SnackbarUtils.showSnackbar(splashImage, R.string.comm_loading_error);

                                    Intent mainIntent = new Intent(context, MainActivity.class);
                                    startAndFinish(mainIntent);
                                }
                            });
                }
            }

        } catch (Exception e) {
            Log.e("SplashScreenActivity", e.getMessage(), e);
        }

        // Preloads the last 20 feed items and keeps that query synced; the listener only logs, and
        // the next screen does not wait for it.
        Query query = FirebaseDatabase.getInstance().getReference().child("feedItems").limitToLast(20);
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.v("SplashScreenActivity", "Initial data loaded! Exists: " + dataSnapshot.exists());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("SplashScreenActivity", "Error while loading initial data! Message: " + databaseError.getMessage() +  "; " + databaseError.getDetails());
            }
        });

        // Starts the intent now unless the share link callback will start the main screen itself.
        if (!delayStart) {
            startAndFinish(intent[0]);
        }
    }

    /**
     * Falls back to handleDeepLink with no link data, so notification extras and share links are
     * still handled.
     */
    private void onDeepLinkFailed(Intent[] intent, Exception e) {
        Log.w("SplashScreenActivity", "getDynamicLink:onFailure", e);
        // On a failed dynamic link lookup a snackbar is shown and the next screen opens as for a
        // launch without a dynamic link.
        SnackbarUtils.showSnackbar(splashImage, R.string.comm_loading_error);
        handleDeepLink(intent, null);

    }

    /**
     * Finishing the splash keeps it out of the back stack; a failing transition is only logged.
     */
    private void startAndFinish(Intent intent) {
        startActivity(intent);
        finish();

        try {
            overridePendingTransition(R.anim.fade_in_left, R.anim.fade_out_left);
        } catch (Exception e) {
            Log.e("SplashScreenActivity", "Error animating transition; Message: " + e.getMessage(), e);
        }
    }

    /**
     * Two presses less than 1000 ms apart close the app, while a single press only records its
     * time. Presses at 5000 and 5600 differ by 600 and close the app; presses at 5000 and 6200
     * differ by 1200, so 6200 is simply stored.
     */
    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();

        Log.d("SplashScreenActivity", "Back btn pressed... Last time pressed: " + lastBackPressTime + " Current time: " + currentTime);

        if (lastBackPressTime != 0 && (currentTime - lastBackPressTime) < 1000) {

            // Stops the pending delayed task from opening a screen after the app has been closed.
            openingAllowed = false;

            // finishAffinity is used from API 16 on; older versions kill the process instead.
            if (android.os.Build.VERSION.SDK_INT > 15) {
                ActivityCompat.finishAffinity(this);
            } else {
                Log.d("SplashScreenActivity", "Killing process...");
                android.os.Process.killProcess(android.os.Process.myPid());
                super.onBackPressed();
            }
        } else {
            lastBackPressTime = currentTime;
        }
    }

    /**
     * Logs, under the KeyHash tag, the Base64 SHA-1 digest of each signing certificate of the
     * package; lookup or algorithm failures are only logged.
     */
    private void logKeyHashes() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.priredex.android", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("KeyHash:", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("KeyHash:", e.toString());
        }
    }

    /**
     * Opens the next screen only on the first call, then unregisters this activity from
     * FeatureConfigs and marks configs as loaded.
     */
    @Override
    public void onAllConfigsLoaded() {
        Log.v("SplashScreenActivity", "Configuration load complete");
        if (!configLoaded) {
            openNextScreen();
        }

        FeatureConfigs.removeListener(context);
        configLoaded = true;
    }

    @Override
    public void onConfigTaskFinished() {
        Log.v("SplashScreenActivity", "Configuration updated");
    }
}
