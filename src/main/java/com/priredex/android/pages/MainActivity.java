/*
 * Runs the app's main screen, which has four bottom tabs: home, explore, notifications and
 * profile. Each tab is shown by swapping a fragment into one placeholder, and activeFragment
 * tracks which one is showing. Creation binds the views, shows a release popup when the server
 * lists a newer version, marks a signed-in user online and attaches Firebase listeners for
 * connection state, unread notifications, login verification and feed items. Each listener is
 * stored with its query in listeners, and onDestroy removes them all. Launch extras decide the
 * first tab or the activity opened on top. A broadcast receiver, live between onStart and onStop,
 * swallows comment and rating pushes, and static unread state feeds both the in-app badge and the
 * launcher badge.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.Pair;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.ILoginVerificationNeededValues;
import com.priredex.android.domain.AppVersionReleaseNote;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.Notification;
import com.priredex.android.domain.PendingNotification;
import com.priredex.android.pages.explore.ExploreFragment;
import com.priredex.android.pages.myProfile.MyCommentsFragment;
import com.priredex.android.pages.myProfile.MyQuestionsFragment;
import com.priredex.android.pages.myProfile.MySavedQuestionsFragment;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import net.hockeyapp.android.CrashManager;

import org.apache.commons.lang3.StringUtils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The ResultCallback side is onResult, which opens the comment editor for a discussion; its
 * outcome comes back through onActivityResult.
 */
public class MainActivity extends AbstractPriredexLoadingActivity implements DbStructure, ILoginVerificationNeededValues,
        ResultCallback {

    /**
     * The value is static, so every instance shares it. The notifications listener recomputes it
     * on each change, and setUnreadCount can overwrite it with any Integer, including null, which
     * is why updateNotificationBadge checks it for null.
     */
    private static Integer unreadCount = 0;
    /**
     * This is set to true whenever the unread query returns at least one entry, even if none of
     * those entries adds to unreadCount.
     */
    private static boolean hasUnreadNotifications;
    /**
     * This only affects the launcher badge, where it adds one to the count.
     */
    private static boolean hasUnreadMsgs = false;
    protected DatabaseReference database;
    protected FirebaseUser firebaseUser;
    /**
     * The field stays null until the first onStart picks a tab, and showFragment updates it.
     * onStart uses it to skip routing on later starts, and onBackPressed uses it to decide where
     * back goes.
     */
    Fragment activeFragment;
    private ImageButton homeIcon;
    private ImageButton exploreIcon;
    private ImageButton notificationsIcon;
    private ImageButton settingsIcon;
    private Button homeButton;
    private Button exploreButton;
    private Button notificationsButton;
    private Button settingsButton;
    /**
     * This is read once in onCreate, before any listener is attached, because the login
     * verification callback checks it.
     */
    private boolean limitedLoginEnabled;
    /**
     * Anonymous listener classes use this as their Context and Activity, where a bare this would
     * mean the listener itself.
     */
    private MainActivity activity = this;
    @BindView(R.id.connectionIssueWrap)
    protected View connectionIssueWrap;
    @BindView(R.id.notificationCountTxt)
    protected TextView notificationCountTxt;
    @BindView(R.id.notificationCountWrap)
    protected RelativeLayout notificationCountWrap;
    @BindView(R.id.appReleaseNotesTopWrap)
    protected View appReleaseNotesTopWrap;
    @BindView(R.id.release_postpone)
    protected TextView releasePostpone;
    @BindView(R.id.release_title)
    protected TextView releaseTitle;
    @BindView(R.id.release_notesTxt)
    protected TextView releaseNotesTxt;
    @BindView(R.id.release_goToUrl)
    protected TextView releaseGo2Url;

    @BindView(R.id.devVersionLabel)
    protected TextView devVersionLabel;

    @BindView(R.id.scrollViewId)
    protected ScrollView scrollViewId;

    /**
     * Every Firebase listener this activity attaches is recorded here together with its query, so
     * that removeListeners can detach each one from the query it was added to.
     */
    protected List<Pair<Query, ValueEventListener>> listeners = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initComponents, because ButterKnife binding and the
        // findViewById calls both read from it.
        setContentView(R.layout.activity_main);

        Log.v("ActMain", "onCreate");
        // This is read before initData runs, because listenLoginVerification's callback uses the
        // flag as soon as data arrives.
        limitedLoginEnabled = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.limitedLoginEnabled);
        initComponents();
        // set status bar color
        try {
            // Window.setStatusBarColor only exists from API 21 onward, so older devices keep their
            // default bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.status_bar));
            }
        } catch (Exception e) {
            Log.w("ActMain", "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
        }
        // Crashlytics is started here so that the setString and setUserIdentifier calls in
        // initData have a running kit.
        Fabric.with(this, new Crashlytics());

        cancelStatusBarNotifications();
        initData();

        try {
            if (firebaseUser == null) {
                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            }
            // The online flag and the last online time are written only when firebaseUser.isAnonymous() is
            // false.
            if (null != firebaseUser && !firebaseUser.isAnonymous()) {
                DatabaseReference onlineRef = FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid())
                        .child("online");
                // Writing true now and registering an onDisconnect write of false makes the server
                // reset the flag when this client's connection drops, even if the app is killed.
                onlineRef.keepSynced(true);
                onlineRef.setValue(true);
                onlineRef.onDisconnect().setValue(false);
                updateOnlineStatus();
            }

        } catch (Exception e) {
            Log.w("ActMain", e.getMessage(), e);
        }

        AnalyticsHub.getInstance().logEvent("app_start", "app_start_stage", "main_screen_create");

        // A discussion UID in the launch extras opens DiscussionActivity on top of this screen
        // right away, while onStart still builds the tab underneath it.
        if (getIntent().getExtras() != null && !StringUtils.isEmpty(getIntent().getExtras().getString("discussionUid"))) {
            Log.v("ActMain", "Opening activity based on discussion UID from intent (notification or share link): " +
                    getIntent().getExtras().getString("discussionUid"));

            // not opening review page, it should be opened from broadcast receiver
            if (StringUtils.isEmpty(getIntent().getExtras().getString("reviewUid"))) {
                Intent intent = new Intent(activity, DiscussionActivity.class);
                // The targetComment extra is only forwarded when it is present, so
                // DiscussionActivity can tell that no comment was targeted.
                if (null != getIntent().getExtras().getString("targetComment")) {
                    intent.putExtra("targetComment", getIntent().getExtras().getString("targetComment"));
                }
                intent.putExtra("discussionUid", getIntent().getExtras().getString("discussionUid"));
                startActivity(intent);
            } else {
                Log.v("ActMain", "Review notification; Not opening review page, should be opened by broadcast listener;");
            }
        } else {
            Log.v("ActMain", "Discussion uid not passed, skipping opening next activity");
        }
    }

    /**
     * Writes a server-side timestamp to lastOnline and the installed versionName to appVersion
     * under the user's node. It is called from onCreate and from every onResume, and it does
     * nothing for an anonymous or missing user.
     */
    protected void updateOnlineStatus() {
        try {
            if (firebaseUser == null) {
                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            }
            if (null != firebaseUser && !firebaseUser.isAnonymous()) {
                // save last online time
                FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid())
                        .child("lastOnline").setValue(ServerValue.TIMESTAMP);

                // save app version
                try {
                    // This inner try means a failed package lookup only skips the appVersion
                    // write; lastOnline has already been written by then.
                    String pkgName = getPackageName();
                    String versionName = getPackageManager().getPackageInfo(pkgName, 0).versionName;
                    FirebaseDatabase.getInstance().getReference().child("users").child(firebaseUser.getUid())
                            .child("appVersion").setValue(versionName);
                } catch (Exception e) {
                    Log.e("ActMain", "Error updating app version" + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            Log.e("ActMain", "Error updating last online time" + e.getMessage(), e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("ActMain", "onStart; Active frag:" + activeFragment);
        // register notification receiver
        IntentFilter intentFilter = new IntentFilter("com.priredex.android.common.BROADCAST_NOTIFICATION");
        // The priority takes effect for ordered broadcasts, and abortBroadcast in the receiver can
        // only stop delivery of an ordered broadcast.
        intentFilter.setPriority(1);
        registerReceiver(notificationReceiver, intentFilter);

        // Routing from launch extras only happens on the first start. Later starts, such as
        // returning from another activity, keep the tab the user left.
        if (activeFragment == null) {
            Log.v("ActMain", "Creating new HomeFragment");
            activeFragment = createHomeFragment();

            Bundle bundle = getIntent().getExtras();
            Log.v("ActMain", "Bundle: " + bundle);
            String notificationType = bundle != null ? bundle.getString("notificationType") : null;
            // Comment and rating notification types open the notifications tab. Index 2 is used
            // both for the fragment's tabPos argument and for selectTab.
            if (!StringUtils.isEmpty(notificationType) && ("newComment".equals(notificationType) || ("rateDownSolution").equals
                    (notificationType) || "rateUpSolution".equals(notificationType) || "rateDownDiscussion".equals
                    (notificationType) || "rateUpDiscussion".equals(notificationType))) {
                // open Notifications fragment by default
                activeFragment = new NotificationsFragment();
                Bundle args = new Bundle();
                args.putInt("tabPos", 2);
                activeFragment.setArguments(args);
                selectTab(2);
            } else if (!StringUtils.isEmpty(notificationType) && ("review".equals(notificationType) || "newReview"
                    .equals(notificationType))) {
                // For review types the home fragment stays as the tab, and SolutionReviewsActivity
                // opens on top of it. The commentUid extra is passed on under the key solutionUid.
                try {
                    String discussionUid = bundle.getString("discussionUid");
                    String reviewUid = bundle.getString("reviewUid");
                    String solutionUid = bundle.getString("commentUid");
                    Log.v("ActMain", "Processing review notification... Notification type = " + notificationType + "; Review " +
                            "UID = " + reviewUid + "; Solution UID = " + solutionUid + "; Discussion UID = " + discussionUid);
                    Intent intent = new Intent(this, SolutionReviewsActivity.class);
                    intent.putExtra("reviewUid", reviewUid);
                    intent.putExtra("solutionUid", solutionUid);
                    intent.putExtra("discussionUid", discussionUid);
                    Log.v("ActMain", "Opening Review activity from intent (parameter); Review UID = " + reviewUid +
                            "; SolUid = " + solutionUid + "; DiscussionUid = " + discussionUid);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e("ActMain", "Error processing review notification: " + e.getMessage(), e);
                }
            } else if ("explore".equals(notificationType)) {
                Log.v("ActMain", "Switching to explore page");
                activeFragment = new ExploreFragment();
                Bundle args = new Bundle();
                args.putInt("tabPos", 1);
                activeFragment.setArguments(args);
                selectTab(1);
            } else if ("myProfile".equals(notificationType)) {
                Log.v("ActMain", "Switching to profile page");
                activeFragment = new ProfileFragment();
                Bundle args = new Bundle();
                args.putInt("tabPos", 3);
                activeFragment.setArguments(args);
                selectTab(3);
            } else {
                if (!StringUtils.isEmpty(notificationType)) {
                    Log.w("ActMain", "Unsupported notification type: " + notificationType);
                }
            }
            // Whichever fragment was chosen above is committed here. The review branch and the
            // default branch both commit the home fragment.
            showFragment(activeFragment);
        } else {
            Log.v("ActMain", "Skipping tab initialization, active fragment already set");
        }
    }

    /**
     * Watches users/uid/loginVerificationNeeded, using CurrentUser's uid. When limited login is on
     * and the value is 3, it opens BlockedUserActivity with the no-history and
     * exclude-from-recents flags and then finishes this activity, so back cannot return here. Any
     * other value, or a missing node, does nothing.
     */
    private void listenLoginVerification() {
        Query verificationRef = database.child("users").child(CurrentUser.getInstance().getUid())
                .child("loginVerificationNeeded");
        ValueEventListener verificationListener = verificationRef
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            // getValue(Integer.class) returns a boxed Integer that is unboxed into
                            // an int here, so a non-numeric value makes this callback throw.
                            int flag = snapshot.getValue(Integer.class);
                            if (limitedLoginEnabled && flag == 3) {
                                Intent intent = new Intent(activity, BlockedUserActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }


                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.e("ActMain", "Error loading data! Message: " + databaseError.getMessage() + "; Details: " + databaseError.getDetails());
                    }
                });
        // The listener is recorded so that removeListeners can detach it in onDestroy.
        listeners.add(new Pair<>(verificationRef, verificationListener));
    }

    /**
     * Listens to broadcasted notifications and aborts those for new comments and ratings.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("ActMain", "onReceive;");
            try {
                Bundle extras = intent.getExtras();
                // The data extra holds a JSON-encoded PendingNotification. A missing extra or a
                // null notification type throws, and the catch below logs and reports that as
                // pushNotificationError.
                PendingNotification notification = new Gson().fromJson(extras.getString("data"),
                        PendingNotification.class);
                if (notification.getNotificationType().equals("newComment") ||
                        notification.getNotificationType().equals("rateDownSolution") ||
                        notification.getNotificationType().equals("rateUpSolution") ||
                        notification.getNotificationType().equals("rateDownDiscussion") ||
                        notification.getNotificationType().equals("rateUpDiscussion")) {
                    abortBroadcast();//自定义通知类型，不显示
                    Log.d("ActMain", "Notification received, not shown");
                }
            } catch (Exception e) {
                Log.e("ActMain", "Error handling push notification! Message: " + e.getMessage(), e);
                AnalyticsHub.getInstance().logError("pushNotificationError", e);
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // This pairs with the registerReceiver call in onStart, so the receiver is only registered
        // while the activity is started.
        unregisterReceiver(notificationReceiver);
    }

    /**
     * Sets up the database reference and the current user, tags crash reports with the user,
     * attaches the connection and unread-notification listeners and keeps three per-user nodes
     * synced. If firebaseUser is null, the inner try absorbs the Crashlytics failure,
     * listenConnectionState still attaches, and then listenToNotifications throws on getUid. The
     * outer catch stops the remaining keepSynced calls.
     */
    private void initData() {
        Log.d("ActMain", "initData");
        try {
            if (database == null) {
                database = FirebaseDatabase.getInstance().getReference();
            }

            if (firebaseUser == null) {
                firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            }

            // update current user instance
            CurrentUser.getInstance().refresh();

            try {
                Crashlytics.setString("userUid", firebaseUser.getUid());
                Crashlytics.setString("displayName", firebaseUser.getDisplayName());
                Crashlytics.setBool("isAnonymous", firebaseUser.isAnonymous());//确定此用户是否与自定义身份验证系统或Firebase使用匿名的唯一标识符。
                Crashlytics.log("initData;");
                Crashlytics.setUserIdentifier(firebaseUser.getUid());
                Crashlytics.setUserEmail(firebaseUser.getEmail());
            } catch (Exception e) {
                Log.w("ActMain", "Analytics error: " + e.getMessage(), e);
            }

            listenConnectionState();

            listenToNotifications();
            // keepSynced keeps these per-user nodes cached and updated locally, even while no
            // listener is attached to them.
            database.child("userMyDiscussions").child(firebaseUser.getUid()).keepSynced(true);
            database.child("users").child(firebaseUser.getUid()).keepSynced(true);

            database.child("userCommentedDiscussions").child(firebaseUser.getUid()).keepSynced(true);
        } catch (Exception e) {
            Log.e("ActMain", "Error initializing data! Message:" + e.getMessage(), e);
            AnalyticsHub.getInstance().logError("UnknownError", e);
        }
        // This is called outside the try block, so it runs even when the setup above failed. Its
        // listener is recorded in listeners, so removeListeners() detaches it.
        listenLoginVerification();
    }

    protected void listenToNotifications() {//监听未读信息
        // The query selects only this user's notifications whose read child equals false, and the
        // listener fires again whenever that set changes.
        Query query = database.child("notifications")
                .child(firebaseUser.getUid()).orderByChild("read").equalTo(false);
        ValueEventListener notificationsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    Log.d("ActMain", "Notifications count obj: " + snapshot + "; Exists:" + snapshot.exists());
                    // Without a model class, getValue returns nested maps, keyed first by
                    // notification key and then by field name.
                    HashMap<String, HashMap<String, Object>> notifList = (HashMap<String, HashMap<String, Object>>) snapshot.getValue();
                    Log.d("ActMain", "Unread notifications: " + notifList);
                    // The count and the flag are reset on every change, so a notification that
                    // drops out of the query lowers the count instead of leaving it stale.
                    unreadCount = 0;
                    hasUnreadNotifications = false;
                    if (notifList != null && notifList.size() > 0) {
                        hasUnreadNotifications = true;
                        for (HashMap.Entry<String, HashMap<String, Object>> entry : notifList.entrySet()) {
                            HashMap<String, Object> value = entry.getValue();
                            // Each map is serialised back to JSON and parsed into a Notification,
                            // which turns the loose map into typed getters.
                            Notification notification = new Gson().fromJson(new Gson().toJson
                                    (value), Notification.class);
                            // String.valueOf of a null Boolean gives "null", so this branch means
                            // the opened field is absent. For example, a notification with read
                            // false and no opened field counts as one, while one with read false
                            // and opened true counts as zero.
                            if (String.valueOf(notification.isOpened()).equals("null")) {
                                // add discussions w/ unread messages to the notification count
                                if (!notification.getRead()) {
                                    unreadCount++;
                                }
                            } else {
                                // add discussions w/ unread messages to the notification count
                                if (!notification.isOpened()) {
                                    unreadCount++;
                                }

                            }
                        }
                    }
                    // The badge is refreshed even when the list is empty, so a count of zero hides
                    // the in-app badge and resets the launcher badge.
                    updateNotificationBadge();
                } catch (Exception e) {
                    Log.e("ActMain", "Error reading notifications! Message: " + e.getMessage(), e);
                }
            }

            @Override
            public void onCancelled(DatabaseError firebaseError) {
                Log.e("ActMain", "Error while reading notifications! Message: " + firebaseError.getDetails());
            }
        };
        query.addValueEventListener(notificationsListener);
        listeners.add(new Pair<>(query, notificationsListener));

    }

    /**
     * Firebase's .info/connected location reports, as a boolean, whether this client is currently
     * connected to the database. The listener shows the connection warning while that value is
     * false.
     */
    protected void listenConnectionState() {
        try {
            // check internet connection
            DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
            ValueEventListener connectedListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        // A null value fails when it is unboxed, and the catch below only logs it,
                        // leaving the indicator as it was.
                        boolean connected = snapshot.getValue(Boolean.class);
                        if (connected) {
                            Log.v("ActMain", "Firebase is ONLINE");
                            connectionIssueWrap.setVisibility(View.GONE);
                        } else {
                            Log.v("ActMain", "Firebase is OFFLINE");
                            connectionIssueWrap.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        Log.w("ActMain", "Error updating internet connection indicator: " + e.getMessage());
                    }

                }

                @Override
                public void onCancelled(DatabaseError error) {

                    Log.e("ActMain", "Listener was cancelled; Message: " + error.getMessage());
                }
            };
            connectedRef.addValueEventListener(connectedListener);
            listeners.add(new Pair<>(connectedRef, connectedListener));

        } catch (Exception e) {
            Log.e("ActMain", e.getMessage(), e);
        }
    }

    /**
     * The in-app badge shows unreadCount alone, while the launcher badge adds one more when
     * hasUnreadMsgs is set. With unreadCount 3 and hasUnreadMsgs true, the tab shows 3 and the
     * launcher shows 4. With unreadCount 0 and hasUnreadMsgs true, the tab badge is hidden and the
     * launcher shows 1.
     */
    public void updateNotificationBadge() {//更新通知数量
        try {
            AnalyticsHub.getInstance().logEvent("NotifCounterUpdate", "hasUnreadMsgs", String.valueOf(hasUnreadMsgs),
                    "unseenNotifications", String.valueOf(unreadCount));
            if (unreadCount != null && unreadCount > 0) {
                Log.d("ActMain", "Unread Notifications: " + unreadCount);
                notificationCountTxt.setText(String.valueOf(unreadCount));
                notificationCountWrap.setVisibility(View.VISIBLE);

            } else {
                notificationCountWrap.setVisibility(View.GONE);
            }

            int countValue = 0;
            if (hasUnreadMsgs) {
                countValue = 1;
            }
            if (unreadCount != null) {
                countValue += unreadCount;
            }

            Log.v("ActMain", "Setting icon badge to: " + countValue);
            ShortcutBadger.applyCount(getApplicationContext(), countValue);

        } catch (Exception e) {
            Log.e("ActMain", "Error updating nofication markers! Message: " + e.getMessage(), e);
        }
    }

    private void initComponents() {
        // Binding must follow setContentView. After it, every @BindView field refers to a view in
        // activity_main.
        ButterKnife.bind(activity);

        // The four image buttons are the tab icons that selectTab, resetTabIcons and hideKeyboard
        // act on. The separate Button views found below receive the clicks.
        homeIcon = (ImageButton) findViewById(R.id.homePageBtn);
        exploreIcon = (ImageButton) findViewById(R.id.explorePageIcon);
        notificationsIcon = (ImageButton) findViewById(R.id.notificationsBtn);
        settingsIcon = (ImageButton) findViewById(R.id.settingsPageBtn);

        exploreIcon = (ImageButton) findViewById(R.id.explorePageIcon);
        homeIcon = (ImageButton) findViewById(R.id.homePageBtn);
        notificationsIcon = (ImageButton) findViewById(R.id.notificationsBtn);

        homeButton = (Button) findViewById(R.id.homePageAnimBtn);
        // Each tap builds a new HomeFragment, so the home tab does not keep its earlier state when
        // it is shown again.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActMain", "Navigation - Changing to Calendar fragment");
                    showFragment(createHomeFragment());
                    selectTab(0);
                    logTabChange("home");
                } catch (Exception e) {
                    Log.e("ActMain", "Error occurred while changing fragment! Message: " + e.getMessage(), e);
                }
            }
        });
        exploreButton = (Button) findViewById(R.id.explorePageBtn);
        exploreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("ActMain", "Navigation - Changing to Users fragment");
                    showFragment(new ExploreFragment());
                    selectTab(1);
                    logTabChange("explore");
                } catch (Exception e) {
                    Log.e("ActMain", "Error occurred while changing fragment! Message: " + e.getMessage(), e);
                }
            }
        });
        notificationsButton = (Button) findViewById(R.id.notificationsAnimatedBtn);
        notificationsButton.setOnClickListener(v -> openNotifications(v));
        settingsButton = (Button) findViewById(R.id.settingsPageAnimatedBtn);
        // Anonymous users go to SettingsActivity instead, so the profile tab is only shown to
        // signed-in users.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d
                            ("ActMain", "Navigation - Changing to Settings fragment");
                    // When firebaseUser.isAnonymous() is true, this button opens SettingsActivity instead of
                    // the profile tab.
                    if (firebaseUser != null && firebaseUser.isAnonymous()) {
                        Intent intent = new Intent(activity, SettingsActivity.class);
                        startActivity(intent);
                    } else {
                        showFragment(new ProfileFragment());
                        selectTab(3);
                        logTabChange("settingsTextView");
                    }
                } catch (Exception e) {
                    Log.e("ActMain", "Error occurred while changing fragment! Message: " + e.getMessage(), e);
                }
            }
        });

        // This runs before initData, so checkReleaseInfo creates the database reference itself
        // when it is still null.
        checkReleaseInfo();
        Log.v("ActMain", "END - initComponents");
    }

    private void openNotifications(View v) {
        try {
            Log.d("ActMain", "Navigation - Changing to Notifications fragment");
            showFragment(new NotificationsFragment());
            selectTab(2);
            logTabChange("notifications");
        } catch (Exception e) {
            Log.e("ActMain", "Error occurred while changing fragment! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Compares the installed versionCode with the versionCode stored under
     * systemSettings/android/releaseInfo. For example, an installed version 40 against a remote
     * version 42 shows the popup, while a remote version 40 or lower hides it. A forced update
     * hides the postpone button, so the popup cannot be dismissed.
     */
    protected void checkReleaseInfo() {
        try {
            Log.i("ActMain", "AppChecker initialized");
            String pkgName = getPackageName();
            final int versionCode = getPackageManager().getPackageInfo(pkgName, 0).versionCode;
            if (database == null) {
                database = FirebaseDatabase.getInstance().getReference();
            }
            DatabaseReference appVersionRef = database
                    .child("systemSettings").child("android/releaseInfo");
            ValueEventListener listener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    try {
                        Log.v("ActMain", "App version node: " + snapshot);
                        if (snapshot.exists()) {
                            AppVersionReleaseNote rn = snapshot.getValue(AppVersionReleaseNote.class);
                            int newVerCode = rn.getVersionCode();
                            if (newVerCode > versionCode) {

                                releaseTitle.setText(rn.getTitle());
                                // The description is treated as HTML, so its markup is rendered as
                                // formatted text.
                                releaseNotesTxt.setText(Html.fromHtml(rn.getDescription()));
                                if (rn.isForcedUpdate()) {
                                    releasePostpone.setVisibility(View.GONE);
                                } else {
                                    releasePostpone.setVisibility(View.VISIBLE);
                                }
                                // Both click handlers are replaced on every data change, so they
                                // always act on the latest release note.
                                releasePostpone.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.v("ActMain", "Postpone update clicked!");
                                        appReleaseNotesTopWrap.setVisibility(View.GONE);
                                        AnalyticsHub.getInstance().logEvent("ReleasePopupPostpone");
                                    }
                                });
                                releaseGo2Url.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            Log.v("ActMain", "Release update - go2Url clicked!");
                                            Intent browse = new Intent(Intent.ACTION_VIEW);
                                            // A null or malformed URL only reaches the catch
                                            // below, and the popup stays open.
                                            browse.setData(Uri.parse(rn.getUrl()));
                                            startActivity(browse);

                                            AnalyticsHub.getInstance().logEvent("ReleasePopupUrl", "url", rn.getUrl());
                                        } catch (Exception e) {
                                            Log.e("ActMain", "Error starting update URL! Message: " + e.getMessage(), e);
                                        }
                                    }
                                });

                                appReleaseNotesTopWrap.setVisibility(View.VISIBLE);
                                AnalyticsHub.getInstance().logEvent("ReleasePopup");
                            } else {
                                Log.v("ActMain", "No pending app updates;");
                                appReleaseNotesTopWrap.setVisibility(View.GONE);
                            }
                        } else {
                            Log.w("ActMain", "No release info found!");
                            appReleaseNotesTopWrap.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Log.e("ActMain", "Error loading app version info: " + e.getMessage(), e);
                        appReleaseNotesTopWrap.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(final DatabaseError databaseError) {
                    Log.e("ActMain", "Error while checking for new version: " + databaseError.getMessage() + "; Details: " + databaseError.getDetails());
                }
            };
            appVersionRef.addValueEventListener(listener);
            listeners.add(new Pair<>(appVersionRef, listener));
        } catch (Exception e) {
            Log.e("ActMain", "Error checking for " + e.getMessage(), e);
        }
    }

    /**
     * Remove all pending status bar notifications
     */
    protected void cancelStatusBarNotifications() {
        try {
            Log.v("ActMain", "Canceling all pending notifications from a status bar...");
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Exception e) {
            Log.e("ActMain", e.getMessage(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ActMain", "onResume");
        try {
            registerCrashManager();

            hideKeyboard();

            updateOnlineStatus();

            // update current user instance
            CurrentUser.getInstance().refresh();

            AnalyticsHub.getInstance().logEvent("app_start", "app_start_stage", "main_screen_resume");

            Query feedItemsRef = FirebaseDatabase.getInstance()
                    .getReference().child("feedItems");
            ValueEventListener feedItemsListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    Log.v("ActMain", "Refreshed Firebase data for ref = " + snapshot.getRef());
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            };
            feedItemsRef.addValueEventListener(feedItemsListener);
            listeners.add(new Pair<>(feedItemsRef, feedItemsListener));
        } catch (Exception e) {
            Log.e("ActMain", e.getMessage(), e);
        }
    }

    /**
     * HomeFragment enters with the left-side animations and every other fragment with the
     * right-side ones. The fragment replaces whatever fills the placeholder, and activeFragment is
     * updated after the commit is queued.
     */
    public void showFragment(Fragment newFragment) {
        prepareFragmentChange(this);
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        if (newFragment != null && newFragment instanceof HomeFragment) {
            transaction.setCustomAnimations(R.anim.fade_in_left, R.anim.fade_out_left);
        } else {
            transaction.setCustomAnimations(R.anim.fade_in_right, R.anim.fade_out);
        }
        transaction.replace(R.id.fragment_placeholder, newFragment);
        transaction.commit();
        activeFragment = newFragment;
    }

    protected void logTabChange(String code) {
        AnalyticsHub.getInstance().logEvent("TabChange", "fragment", code);
    }

    /**
     * Index 0 is home, 1 is explore, 2 is notifications, and any other value is profile, so
     * selectTab(5) highlights profile. resetTabIcons runs first, so only the chosen icon keeps its
     * active image.
     */
    public void selectTab(int index) {
        resetTabIcons();
        if (index == 0) {
            SnackbarUtils.styleButton(settingsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(notificationsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(homeIcon, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            SnackbarUtils.styleButton(exploreIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            homeIcon.setImageResource(R.drawable.d_main_home_active);
        } else if (index == 1) {
            SnackbarUtils.styleButton(settingsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(notificationsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(homeIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(exploreIcon, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            exploreIcon.setImageResource(R.drawable.d_main_explore_active);
        } else if (index == 2) {
            SnackbarUtils.styleButton(settingsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(notificationsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            SnackbarUtils.styleButton(homeIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(exploreIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            notificationsIcon.setImageResource(R.drawable.d_main_notification_active);
        } else {
            SnackbarUtils.styleButton(settingsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector_active));
            SnackbarUtils.styleButton(notificationsIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(homeIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            SnackbarUtils.styleButton(exploreIcon, getResources().getDrawable(R.drawable.d_main_menu_selector));
            settingsIcon.setImageResource(R.drawable.d_main_profile_active);
        }
    }

    /**
     * Restores the inactive image on all four tab icons, and selectTab then replaces one of them.
     */
    public void resetTabIcons() {
        homeIcon.setImageResource(R.drawable.d_button_home);
        exploreIcon.setImageResource(R.drawable.d_button_explore);
        notificationsIcon.setImageResource(R.drawable.d_button_notify);
        settingsIcon.setImageResource(R.drawable.d_button_settings);
    }

    @Override
    public void onBackPressed() {
        try {
            if (activeFragment instanceof MyQuestionsFragment || activeFragment instanceof MyCommentsFragment
                    || activeFragment instanceof MySavedQuestionsFragment) {
                Log.d("ActMain", "Returning to settingsTextView");
                showFragment(new ProfileFragment());
                return;
            }
            if (null != loadingLayout && loadingLayout.getVisibility() == View.VISIBLE) {
                Log.v("ActMain", "Loading hided on back");
                hideLoading();
                return;
            }

            if (null != activeFragment && activeFragment instanceof HomeFragment && ((HomeFragment)
                    activeFragment).getActivePagePosition() != 0) {
                Log.v("ActMain", "Returning to feed");
                ((HomeFragment) activeFragment).selectPage(0);
                return;
            }

            if (null != activeFragment && !(activeFragment instanceof HomeFragment)) {
                Log.v("ActMain", "Getting back to home fragment;");
                showFragment(createHomeFragment());
                selectTab(0);
                return;
            } else {
                // On API 16 and above, finishAffinity closes this activity and the ones beneath it
                // in the same task. Older devices end the whole process instead.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    ActivityCompat.finishAffinity(this);
                } else {
                    Log.d("ActMain", "Killing process...");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    super.onBackPressed();
                }
            }
        } catch (Exception e) {
            Log.e("ActMain", "Error on back key; Message: " + e.getMessage(), e);
            // If anything above throws, the default back behaviour still runs, so the key press is
            // never lost.
            super.onBackPressed();
        }
    }

    private void registerCrashManager() {
        // This is called from every onResume.
        CrashManager.register(this);

    }

    /**
     * Hides the soft keyboard using the home icon's window token and then moves focus to the home
     * icon, so no text field keeps focus.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(homeIcon.getWindowToken(), 0);
            }
            homeIcon.requestFocus();
        } catch (Exception e) {
            Log.e("ActMain", "Error while hiding keyboard! Message: " + e.getMessage(), e);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Detaches each recorded listener from its own query and then empties the list. If one removal
     * throws, the loop stops and the list is left as it was.
     */
    protected void removeListeners() {
        try {
            for (Pair<Query, ValueEventListener> pair : listeners) {
                Log.v("ActMain", "Removing event listener from node: " + pair.first);
                pair.first.removeEventListener(pair.second);
            }
            listeners.clear();
        } catch (Exception e) {
            Log.e("ActMain", "Error while cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops Firebase callbacks from touching views after the activity is gone.
        removeListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("ActMain", "onPause");
    }

    /**
     * Every call returns a new HomeFragment, and the method is synchronized on this activity.
     */
    protected synchronized HomeFragment createHomeFragment() {
        return new HomeFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v("ActMain", "onActivityResult; requestCode: " + requestCode + "; Result code: " + resultCode + "; Data = " + data);

        try {
            // The value 1744 is the request code that onResult passes to startActivityForResult. A
            // null data intent throws on getStringExtra and is only logged. Every other request
            // code goes to the superclass.
            if (requestCode == 1744) {
                String status = data.getStringExtra("status");
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("ActMain", "Comment added! UID = " + data.getStringExtra("commentUid"));
                } else {
                    Log.i("ActMain", "Adding comment not successful; Status: " + status);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e("ActMain", "Error on act result! Message: " + e.getMessage(), e);
        }
    }

    /**
     * This replaces the shared count without refreshing the badge, so the change only shows at the
     * next updateNotificationBadge call.
     */
    public static void setUnreadCount(Integer count) {
        unreadCount = count;
    }

    @Override
    public void onResult(String discussionUid) {
        try {
            // showAddCommentPopup
            Log.v("ActMain", "showAddCommentPopup; discussionUid = " + discussionUid);
            Intent intent = new Intent(activity, AddCommentActivity.class);
            intent.putExtra("commentUid", discussionUid);
            startActivityForResult(intent, 1744);
        } catch (Exception e) {
            Log.e("ActMain", e.getMessage(), e);
        }
    }

    /**
     * The value only changes the launcher badge, and only the next time updateNotificationBadge
     * runs.
     */
    public static void setHasUnreadMsgs(boolean hasUnreadMsgs) {
        MainActivity.hasUnreadMsgs = hasUnreadMsgs;
    }

    /**
     * This reflects the most recent snapshot from the unread-notifications listener, and it stays
     * false until that listener has delivered data.
     */
    public static boolean hasUnreadNotifications() {
        return hasUnreadNotifications;
    }
}
