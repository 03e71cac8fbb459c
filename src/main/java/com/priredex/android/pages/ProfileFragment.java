/*
 * Shows the signed-in user's own profile. The header is filled from the CurrentUser singleton, and
 * a results pager with anonymous items enabled sits below it, along with buttons for editing and
 * for settings. When both invite features are enabled, an invitations button shows a live count
 * from the database. Tapping it with invites left asks for confirmation, shares a random
 * 8-character login code through a send intent, stores the code under loginCodes/oneTimeUse and
 * writes back the count minus one. loadSettings must run before updateViews, because updateViews
 * reads inviteOnly and the invite methods use databaseRef.
 */
package com.priredex.android.pages;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.InviteCode;
import com.priredex.android.pages.profile.ProfileResultPagerAdapter;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;

import java.security.SecureRandom;

import org.apache.commons.lang3.StringUtils;

public class ProfileFragment extends Fragment implements DbStructure {

    private static final String TAG = "ProfileFragment";

    @BindView(R.id.profile_name)
    protected TextView usernameTextView;

    @BindView(R.id.profile_image)
    protected ImageView avatarImageView;

    @BindView(R.id.profile_settings)
    protected TextView settingsTextView;

    @BindView(R.id.profile_edit)
    protected Button editProfileButton;

    @BindView(R.id.profile_Bio)
    protected TextView bioTextView;

    @BindView(R.id.cntTabs)
    protected TabLayout tabs;

    @BindView(R.id.cntViewPager)
    protected ViewPager pager;

    @BindView(R.id.profilePicWrap)
    protected CardView profilePicWrap;

    @BindView(R.id.profile_invitationsCount)
    protected Button invitationsCountBtn;


    /**
     * Root database reference set in loadSettings; every invite path is built from it, so none of
     * the invite methods may run before it is set.
     */
    private DatabaseReference databaseRef;

    /**
     * True only when both evoLoginCodeGenerateEnabled and limitedLoginEnabled are on; read once in
     * loadSettings.
     */
    private boolean inviteOnly;

    /**
     * Last value delivered by the invites listener, or 0 when the node is absent; onViewClicked
     * uses it as the share gate and decrementInvites derives the new count from it.
     */
    private int invitesCount;


    @OnClick(R.id.profile_edit)
    void startEditProfileAct() {
        Log.v(TAG, "Edit profile button...");
        AnalyticsHub.getInstance().logEvent("EditProfileClicked");
        startActivity(new Intent(getActivity(), EditProfileActivity.class));
    }

    @OnClick(R.id.profile_settings)
    void startSettings() {
        Log.v(TAG, "Settings button..");
        AnalyticsHub.getInstance().logEvent("SettingsClicked");
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate fragment view
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // A fragment has no content view of its own, so the fields are bound against the inflated
        // view and can be used only from this point on.
        ButterKnife.bind(this, view);

        //ensure current user is up to date on device
        CurrentUser.getInstance().refresh();

        // setupPager runs before the view is returned, so the first updateViews happens here and
        // onResume then repeats it.
        this.setupPager();
        return view;
    }

    /**
     * Runs on creation and on every resume, so changes made in EditProfileActivity show once the
     * user comes back. An empty bio is replaced by an italic localized prompt that opens the edit
     * screen when tapped.
     */
    protected void updateViews() {
        if (inviteOnly) {
            this.invitationsCountBtn.setVisibility(View.VISIBLE);
            // loadInvitesCount attaches a persistent listener, so the button label keeps following
            // the stored count.
            loadInvitesCount();
        } else {
            this.invitationsCountBtn.setVisibility(View.GONE);
        }

        this.usernameTextView.setText(CurrentUser.getInstance().getFirstName());
        Glide.with(getActivity())
                .load(CurrentUser.getInstance().getAvatar())
                .apply(new RequestOptions().fitCenter().placeholder(R.drawable.i_anonymous_avatar))
                .into(avatarImageView);

        if (!StringUtils.isEmpty(CurrentUser.getInstance().getAbout())) {
            this.bioTextView.setVisibility(View.VISIBLE);
            this.bioTextView.setText(CurrentUser.getInstance().getAbout());
            // Passing the current typeface with a style changes only the style, so a bio that
            // replaces the italic prompt returns to normal text.
            this.bioTextView.setTypeface(this.bioTextView.getTypeface(), Typeface.NORMAL);
        } else {
            this.bioTextView.setText(getString(R.string.profile_bio));
            this.bioTextView.setTypeface(this.bioTextView.getTypeface(), Typeface.ITALIC);
            this.bioTextView.setOnClickListener(this::onBioClicked);
        }
    }

    private void onBioClicked(View view) {
        Intent editProfileIntent = new Intent(getActivity(), EditProfileActivity.class);
        startActivity(editProfileIntent);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            Log.i(TAG, "onResume");
            updateViews();
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    private void setupPager() {

        try {
            this.loadSettings();
            this.updateViews();

            AnalyticsHub.getInstance().logEvent("MyProfileOpened");
            ProfileResultPagerAdapter adapter = new ProfileResultPagerAdapter(
                    getActivity().getSupportFragmentManager(),
                    getActivity(),
                    CurrentUser.getInstance());

            // The flag is set before loadData so that it applies to the first load;
            // ProfileActivity leaves it unset.
            adapter.setIncludeAnonymous(true);
            adapter.loadData();
            pager.setAdapter(adapter);
            pager.setCurrentItem(0);
            tabs.setupWithViewPager(pager);

            // Position 0 logs the stats tab, 1 the discussions tab and any higher position the
            // solutions tab, each with the current uid.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (position == 0) {
                        Log.v(TAG, "Page selected - Stats;");
                        AnalyticsHub.getInstance().logEvent("MyStatsTab", "userUid", CurrentUser.getInstance().getUid());
                    } else if (position == 1) {
                        Log.v(TAG, "Page selected - Discussions;");
                        AnalyticsHub.getInstance().logEvent("MyDiscussionsTab", "userUid", CurrentUser.getInstance().getUid());
                    } else {
                        Log.v(TAG, "Page selected - Solutions;");
                        AnalyticsHub.getInstance().logEvent("MySolutionsTab", "userUid", CurrentUser.getInstance().getUid());
                    }
                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });

        } catch (Exception ex) {
            Log.e(TAG, "Error occurred: " + ex.getMessage(), ex);
        }
    }

    private void loadSettings() {
        this.databaseRef = FirebaseDatabase.getInstance().getReference();
        // Both flags must be enabled; if either is off, updateViews hides the invitations button
        // and never attaches the count listener.
        this.inviteOnly = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.evoLoginCodeGenerateEnabled) &&
                FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.limitedLoginEnabled);
    }

    /**
     * Draws each of the length characters uniformly from the 62 digits and ASCII letters using
     * SecureRandom; for length 8 that gives 62^8, about 2.18e14, possible codes. Only the fact
     * that a code was generated is logged, not the code itself.
     */
    private String generateCode(int length) {
        String alphaNumChar = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuilder splitStrings = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            splitStrings.append(alphaNumChar.charAt(random.nextInt(alphaNumChar.length())));
        }

        Log.v(TAG, "Generated code");
        return splitStrings.toString();
    }


    private void saveLoginCode(String loginCode) {
        Log.v(TAG, "Saving code to db...");
        // The code string is the key under loginCodes/oneTimeUse, and setValue replaces whatever
        // is stored there. The record holds a flag, the issuing uid and the creation time in
        // milliseconds.
        InviteCode inviteCode = new InviteCode(true, CurrentUser.getInstance().getUid(), System.currentTimeMillis());
        this.databaseRef.child("loginCodes").child("oneTimeUse").child(loginCode).setValue(inviteCode);

        // Writes the cached invitesCount minus one: with 3 cached, 2 is stored, and the count
        // listener then relabels the button with 2.
        this.decrementInvites();
    }

    private void loadInvitesCount() {
        Log.v(TAG, "Checking invite number...");
        // addValueEventListener fires once with the current value and again on every change, so
        // invitesCount and the label track the database until the listener is removed.
        this.databaseRef.child("systemSettings").child("invites").child("users").child(CurrentUser.getInstance().getUid())
                .child("numberOfInvites").addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            invitesCount = dataSnapshot.getValue(Integer.class);
                        } else {
                            // A missing node counts as zero invites, so onViewClicked shows the
                            // out-of-invitations snackbar.
                            invitesCount = 0;
                        }
                        Log.d(TAG, "Invite number: " + invitesCount);
                        ProfileFragment.this.invitationsCountBtn.setText("Pozivnice: " + invitesCount);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // empty
                    }
                });
    }

    private void decrementInvites() {
        Log.d(TAG, "Decreasing invite number... " + (this.invitesCount - 1));
        this.databaseRef.child("systemSettings").child("invites").child("users").child(CurrentUser.getInstance().getUid())
                .child("numberOfInvites").setValue(this.invitesCount - 1);
    }

    /**
     * The prepared send intent is handed to the dialog, so the code is generated and added to it
     * only when the user confirms; the negative button just dismisses the dialog.
     */
    private AlertDialog createShareDialog(final Intent sendIntent) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.invite_only_dialog_title))
                .setMessage(getResources().getString(R.string.invite_only_info_text))
                .setPositiveButton("Da", (d, i) -> shareInviteCode(sendIntent, d, i))
                .setNegativeButton("Ne", ProfileFragment::dismissDialog)
                .create();
    }

    private void shareInviteCode(Intent sendIntent, DialogInterface d, int i) {
        // generate code
        String randomCode = this.generateCode(8);
        // The code is appended to the share text carried as EXTRA_TEXT of the ACTION_SEND intent.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "www.invite-app.example \nKod za prijavu: " + randomCode);

        startActivity(sendIntent);
        // startActivity returns without waiting for the share to finish, so the code is saved and
        // an invite is spent as soon as the send screen is launched.
        saveLoginCode(randomCode);
    }

    private static void dismissDialog(DialogInterface d, int i) {
        d.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AnalyticsHub.getInstance().logEvent("MyProfileClosed");
    }

    @OnClick(R.id.profilePicWrap)
    public void onImageClicked() {
        // The avatar comes from the CurrentUser singleton, which may not be loaded yet; only a
        // null avatar blocks the fullscreen view.
        if (CurrentUser.getInstance().getAvatar() != null) {
            Intent fullscreenImgIntent = new Intent(getActivity(), FullscreenImageActivity.class);
            fullscreenImgIntent.putExtra("imgUrl", CurrentUser.getInstance().getAvatar());
            fullscreenImgIntent.putExtra("type", "profile");
            ActivityOptionsCompat options =
                    ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                            profilePicWrap,
                            ViewCompat.getTransitionName(profilePicWrap));
            startActivity(fullscreenImgIntent, options.toBundle());
        } else {
            Log.w(TAG, "Avatar is null, data may be not loaded yet.");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.profile_invitationsCount)
    public void onViewClicked() {

        // A count of 0 or below shows the out-of-invitations snackbar instead of the dialog; the
        // button itself is visible only when inviteOnly is true.
        if (invitesCount > 0) {
            Log.v(TAG, "Sharing app...");
            AnalyticsHub.getInstance().logEvent("ShareApp");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            // show prompt
            AlertDialog shareDialog = createShareDialog(sendIntent);
            shareDialog.show();
        } else {
            Log.v(TAG, "No more invitations... Showing info snack...");
            SnackbarUtils.showSnackbar(invitationsCountBtn, this.getResources().getString(R.string.invite_only_out_of_invitations));
        }
    }
}
