/*
 * Shows another user's public profile. The uid arrives as the "userUid" intent extra, and a
 * one-time read of users/<uid> in the Firebase Realtime Database is mapped to a User. Only after
 * that read are the header views filled and the tabbed results pager built. The loading indicator
 * shown in bindViews stays up until setupProfilePager or a cancelled read hides it, and the user
 * field stays null until the read succeeds. As a ResultCallback the activity also opens
 * AddCommentActivity for a discussion uid, and it only logs the outcome of that request when it
 * returns.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.User;
import com.priredex.android.pages.profile.ProfileResultPagerAdapter;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;

import org.apache.commons.lang3.StringUtils;

public class ProfileActivity extends AbstractPriredexLoadingActivity implements DbStructure, ResultCallback {

    private static final String TAG = "ProfileActivity";

    /**
     * Request code that lets onActivityResult recognise the comment screen started in onResult;
     * any other request code is passed on to the superclass.
     */
    private static final int REQUEST_COMMENT_FROM_EVO = 1744;

    @BindView(R.id.profile_name)
    protected TextView usernameTextView;

    @BindView(R.id.profile_image)
    protected ImageView avatarImageView;

    @BindView(R.id.profile_lastActive)
    protected RelativeTimeTextView lastActivetextView;

    @BindView(R.id.profile_Bio)
    protected TextView bioTextView;

    @BindView(R.id.cntTabs)
    protected TabLayout tabs;

    @BindView(R.id.cntViewPager)
    protected ViewPager pager;

    @BindView(R.id.profile_tabsWraper)
    protected AppBarLayout wrapper;

    @BindView(R.id.backButtonAnim)
    protected Button backButtonAnim;

    @BindView(R.id.profilePicWrap)
    protected CardView profilePicWrap;

    /**
     * Read from the intent in loadProfile and reused as the analytics parameter for every
     * profile-opened and tab event.
     */
    protected String userUid;

    /**
     * Null until the single-value read completes; populateViews and setupProfilePager dereference
     * it, and onViewClicked checks for null before using it.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before binding, and the views have to be bound before
        // loadProfile, because the read's callbacks write straight into them.
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        // bindViews wires the back button and shows the loading indicator before the read starts,
        // so the indicator covers the whole fetch.
        bindViews();
        loadProfile();
    }

    private void bindViews() {
        try {
            ButterKnife.bind(this);
            backButtonAnim.setOnClickListener(this::onBackButtonClicked);
            showLoading();
        } catch (Exception ex) {
            Log.e(TAG, "Error occurred: " + ex.getLocalizedMessage());
        }
    }

    private void onBackButtonClicked(View v) {
        Log.v(TAG, "Back button pressed...");
        onBackPressed();
    }

    private void loadProfile() {
        try {
            // Intent.getExtras() returns null when the intent carries no extras; the exception
            // this causes lands in the outer catch, which logs it and reports it to analytics as
            // ProfileError.
            userUid = getIntent().getExtras().getString("userUid");
            DatabaseReference databaseRef = FirebaseDatabase.getInstance().getReference();
            // A null or empty uid only logs an error: no read is started and no view is populated.
            if (!StringUtils.isEmpty(userUid)) {
                DatabaseReference userRef = databaseRef.child("users").child(userUid).getRef();
                try {
                    Log.v(TAG, "Initializing data");
                    // addListenerForSingleValueEvent delivers one snapshot and then detaches, so
                    // later changes to the stored profile do not refresh this screen.
                    userRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot userDataSnapshot) {
                            try {
                                Object profileNode = userDataSnapshot.getValue();
                                // The raw node is serialised with Gson only for this log line;
                                // mapping it to User is a separate step.
                                Log.i(TAG, "Profile as string: " + new Gson().toJson(profileNode));
                                // When the node does not exist, getValue returns null, and the
                                // null user then fails inside populateViews and ends in the catch
                                // below.
                                user = userDataSnapshot.getValue(User.class);
                                // setupProfilePager is the step that hides the loading indicator
                                // on success, so it runs only after user has been assigned.
                                setupProfilePager();
                                Log.v(TAG, "Initialized data, updating UI");
                            } catch (Exception ex) {
                                Log.e(TAG, "Error: " + ex.getMessage(), ex);
                                // The snackbar needs some view of the activity as its anchor, and
                                // the avatar view serves that purpose.
                                SnackbarUtils.showSnackbar(avatarImageView, R.string.comm_loading_error);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            // A cancelled read hides the loading indicator and says so.
                            Log.e(TAG, "Error occurred: " + databaseError.getMessage());
                            hideLoading();
                            SnackbarUtils.showSnackbar(avatarImageView, R.string.comm_loading_error);
                        }
                    });
                } catch (Exception ex) {
                    Log.e(TAG, "Error occurred: " + ex.getLocalizedMessage());
                }
            } else {
                Log.e(TAG, "NO UID, DATA NOT LOADED!");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error while initializing data! Message: " + ex.getMessage(), ex);
            AnalyticsHub.getInstance().logError("ProfileError", ex);
        }
    }


    /**
     * Fills the header from user: the bio row is removed with GONE instead of being shown empty
     * when about is null or empty, and the avatar shows the anonymous placeholder while Glide
     * loads it, cropped to fill the view.
     */
    protected void populateViews() {
        if (!StringUtils.isEmpty(user.getAbout())) {
            bioTextView.setText(user.getAbout());
            bioTextView.setVisibility(View.VISIBLE);
        } else {
            bioTextView.setVisibility(View.GONE);
        }
        usernameTextView.setText(user.getFirstName());

        Glide.with(this)
                .load(user.getAvatar())
                .apply(new RequestOptions().centerCrop().placeholder(R.drawable.i_anonymous_avatar))
                .into(avatarImageView);

        // The trailing space keeps the localized prefix and the relative time from running
        // together; the view renders lastOnline as time elapsed since then.
        lastActivetextView.setPrefix(getString(R.string.profile_last_time_active_prefix) + " ");
        lastActivetextView.setReferenceTime(user.getLastOnline());
    }

    /**
     * Runs from the read callback and finishes the loading flow. It fills the header and builds
     * the pager around the loaded user, then links the tabs, logs the opening events and finally
     * hides the loading indicator.
     */
    private void setupProfilePager() {
        populateViews();

        Bundle bundleData = new Bundle();
        // put extras
        bundleData.putString("userUid", new Gson().toJson(user));
        bundleData.putBoolean("showAnonymous", false);
        bundleData.putBoolean("loadReactedDsc", false);

        ProfileResultPagerAdapter adapter = new ProfileResultPagerAdapter(
                getSupportFragmentManager(),
                this,
                user);

        adapter.loadData();
        pager.setAdapter(adapter);
        pager.setCurrentItem(0);
        // setupWithViewPager takes its tab titles from the pager's adapter, so it must run after
        // setAdapter.
        tabs.setupWithViewPager(pager);
        AnalyticsHub.getInstance().logEvent("ProfileOpened", "userUid", userUid);
        // The page listener is attached only after page 0 is selected, so the first view of the
        // stats tab is logged by hand here.
        AnalyticsHub.getInstance().logEvent("ProfileStatsTab", "userUid", userUid);

        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 0 is stats and position 1 is discussions; every higher position is
                // logged as the solutions tab.
                if (position == 0) {
                    Log.v(TAG, "Page selected - Stats;");
                    AnalyticsHub.getInstance().logEvent("ProfileStatsTab", "userUid", userUid);

                } else if (position == 1) {
                    Log.v(TAG, "Page selected - Discussions;");
                    AnalyticsHub.getInstance().logEvent("ProfileDiscussionsTab", "userUid", userUid);
                } else {
                    Log.v(TAG, "Page selected - Solutions;");
                    AnalyticsHub.getInstance().logEvent("ProfileSolutionsTab", "userUid", userUid);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        hideLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.i(TAG, "onResume");
        } catch (Exception ex) {
            Log.e(TAG, "Error updating data onResume; Message = " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.v(TAG, "onBackPressed");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        AnalyticsHub.getInstance().logEvent("ProfileClosed");
    }

    @Override
    public void onResult(String discussionUid) {
        try {
            Log.v(TAG, "showAddCommentPopup; discussionUid = " + discussionUid);
            Intent addCommentIntent = new Intent(this, AddCommentActivity.class);
            addCommentIntent.putExtra("commentUid", discussionUid);
            this.startActivityForResult(addCommentIntent, REQUEST_COMMENT_FROM_EVO);

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult; requestCode: " + requestCode + "; Result code: " + resultCode + "; Data = " + data);
        try {

            // Only the comment request is consumed here, and only for logging; status is read
            // before the branch so the failure log can include it.
            if (requestCode == REQUEST_COMMENT_FROM_EVO) {
                String status = data.getStringExtra("status");
                if (resultCode == Activity.RESULT_OK) {
                    String commentUid = data.getStringExtra("commentUid");
                    Log.i(TAG, "Comment added! UID = " + commentUid);
                } else {
                    Log.i(TAG, "Adding comment not successful; Status: " + status);
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error on act result! Message: " + ex.getMessage(), ex);
        }
    }

    @OnClick(R.id.profilePicWrap)
    public void onViewClicked() {
        try {
            // Taps that arrive before the profile read finishes only log a warning, because user
            // is still null then.
            if (user != null) {
                Intent fullscreenImgIntent = new Intent(this, FullscreenImageActivity.class);
                fullscreenImgIntent.putExtra("imgUrl", user.getAvatar());
                fullscreenImgIntent.putExtra("type", "profile");
                // The scene transition uses the transition name set on the avatar card as the
                // shared element for the fullscreen image.
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                                profilePicWrap,
                                ViewCompat.getTransitionName(profilePicWrap));
                this.startActivity(fullscreenImgIntent, options.toBundle());
            } else {
                Log.w(TAG, "User is null; Data may be still loading");
            }

        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
}
