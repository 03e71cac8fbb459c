/*
 * Shows one user's profile for the uid passed in the launching intent. onCreate reads the uid,
 * binds the views through ButterKnife, then loadUser makes a single read of users/<uid> from the
 * Firebase Realtime Database. When that record exists, the callback fills the text views and
 * avatar and starts two more one-shot reads, under userMyDiscussions and userMyComments, whose
 * child counts become the totals. The support-chat and totals click listeners are attached in the
 * same callback, so they capture the loaded User and are set only after it arrives.
 */
package com.priredex.android.pages.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pkmmte.view.CircularImageView;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.User;
import com.priredex.android.pages.AbstractPriredexLoadingActivity;
import com.priredex.android.pages.ProfileActivity;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Extends the loading base activity; its showLoading and hideLoading bracket the first database
 * read.
 */
public class RetailUserProfileAct extends AbstractPriredexLoadingActivity implements DbStructure {

    /**
     * Uid taken from the extras key "userUid"; it stays null when the intent has no extras or no
     * such key, and loadUser then reports it instead of reading.
     */
    protected String userUid;

    @BindView(R.id.user_displayNameTxt)
    protected TextView displayNameTxt;

    @BindView(R.id.user_emailValue)
    protected TextView emailValue;

    @BindView(R.id.user_uidValue)
    protected TextView uidValue;

    /**
     * Displays time relative to now only after setReferenceTime gets the stored timestamp; it is
     * left untouched when the user has no last-online value.
     */
    @BindView(R.id.user_lastOnlineValue)
    protected RelativeTimeTextView lastOnlineValue;

    @BindView(R.id.user_openSupportChat)
    protected Button openSupportChat;

    @BindView(R.id.user_profilePicture)
    protected CircularImageView profilePicture;

    @BindView(R.id.user_backButtonAnim)
    protected Button backButtonAnim;


    @BindView(R.id.user_adminCommentTxt)
    protected TextView adminCommentTxt;


    @BindView(R.id.user_totalComments)
    protected TextView totalComments;

    @BindView(R.id.user_totalDiscussions)
    protected TextView totalDiscussions;

    @BindView(R.id.user_appVersionValue)
    protected TextView appVersionValue;


    /**
     * Root reference assigned in loadUser; the nested reads in the user callback reuse it for the
     * discussion and comment counts.
     */
    protected DatabaseReference database;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because ButterKnife looks the ids up in this
        // content view.
        setContentView(R.layout.retail_user_profile);

        // getExtras() returns null when the intent carries no extras; the exception is logged and
        // userUid stays null, leaving loadUser to report it.
        try {
            userUid = getIntent().getExtras().getString("userUid");
        } catch (Exception e) {
            Log.e("RetUserProfileAct", e.getMessage(), e);
        }

        // Binding and loading share one try, so a failed view lookup is logged and loadUser is
        // skipped.
        try {
            bindViews();

            loadUser();

        } catch (Exception e) {
            Log.e("RetUserProfileAct", e.getMessage(), e);
        }
    }

    private void bindViews() {

        // Fills every @BindView field from the activity's content view; this must run before any
        // of those fields are used.
        ButterKnife.bind(this);

        // The back button acts like the system back key and finishes through onBackPressed.
        backButtonAnim.setOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        try {

            Log.i("RetUserProfileAct", "On back clicked...");
            this.onBackPressed();

        } catch (Exception e) {
            Log.e("RetUserProfileAct", e.getMessage(), e);
        }
    }

    private void loadUser() {
        // hideLoading is called only from this read's onDataChange.
        showLoading();

        database = FirebaseDatabase.getInstance().getReference();


        // StringUtils.isEmpty treats both null and "" as missing, so either case goes to the else
        // branch and no read is made.
        if ( ! StringUtils.isEmpty(userUid) ) {
            // A single-value listener runs once with the current data and is then removed, so
            // later edits to the user record do not refresh this screen.
            database.child("users").child(userUid)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Hidden before parsing, so the indicator goes away even when the
                            // snapshot is absent or mapping throws.
                            hideLoading();

                            try {
                                if(dataSnapshot.exists()) {
                                    // Maps the snapshot's children onto a User; the values that
                                    // may be absent are checked before they are used below.
                                    User dbUser = dataSnapshot.getValue(User.class);

                                    displayNameTxt.setText(dbUser.getFirstName());

                                    // With no avatar URL Picasso is not called, and the view keeps
                                    // the image the layout gives it.
                                    if (! StringUtils.isEmpty(dbUser.getAvatar())) {
                                        // The default avatar shows while the image loads and if
                                        // the download fails; fit() scales the image to the view's
                                        // measured size.
                                        Picasso.with(profilePicture.getContext())
                                                .load(dbUser.getAvatar())
                                                .placeholder(R.drawable.i_default_avatar)
                                                .error(R.drawable.i_default_avatar)
                                                .fit()
                                                .into(profilePicture);
                                    }


                                    emailValue.setText(dbUser.getEmail());
                                    uidValue.setText(dbUser.getUid());

                                    if ( dbUser.getLastOnline() != null ) {
                                        lastOnlineValue.setReferenceTime(dbUser.getLastOnline());
                                    }


                                    // Has its own try, so a failure while rendering the HTML
                                    // comment does not skip the app version, the listeners or the
                                    // count reads that follow.
                                    try {

                                        if (! StringUtils.isEmpty(dbUser.getAdminComment())) {
                                            adminCommentTxt.setText(Html.fromHtml(dbUser.getAdminComment()));
                                        } else {
                                            // Cleared explicitly so an empty comment leaves no
                                            // text in the view.
                                            adminCommentTxt.setText("");
                                        }
                                    } catch (Exception e) {
                                        Log.e("RetUserProfileAct", "Error setting admin comment: " + e.getMessage() + "; comm: " + dbUser.getAdminComment(), e);
                                    }

                                    if (!StringUtils.isEmpty(dbUser.getAppVersion())) {
                                        appVersionValue.setText(dbUser.getAppVersion());
                                    }


                                    // The listener captures the loaded User; this code sets it
                                    // only here, after the record has loaded.
                                    openSupportChat.setOnClickListener(v -> openSupportChat(dbUser, v));

                                    // The discussion total is the number of direct children under
                                    // userMyDiscussions/<uid>; for example, a node with three keys
                                    // shows 3.
                                    database.child("userMyDiscussions").child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            try {
                                                if (dataSnapshot.exists()) {
                                                    // If the node's value is not a HashMap, the cast
                                                    // throws and the catch shows "Error" instead of a
                                                    // count.
                                                    HashMap<String, Object> discussions = (HashMap<String, Object>) dataSnapshot.getValue();
                                                    int totalDisc = discussions.size();
                                                    totalDiscussions.setText(String.valueOf(totalDisc));


                                                } else {
                                                    // A slash marks a user with no discussion node at
                                                    // all.
                                                    totalDiscussions.setText("/");
                                                }
                                            } catch (Exception e) {
                                                Log.e("RetUserProfileAct", e.getMessage(), e);
                                                totalDiscussions.setText("Error");
                                            }

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    // Same counting as for discussions, over the direct children
                                    // of userMyComments/<uid>.
                                    database.child("userMyComments").child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            try {
                                                if (dataSnapshot.exists()) {
                                                    HashMap<String, Object> comments = (HashMap<String, Object>) dataSnapshot.getValue();

                                                    int totalComm = comments.size();
                                                    totalComments.setText(String.valueOf(totalComm));
                                                } else {
                                                    totalComments.setText("/");
                                                }
                                            } catch (Exception e) {
                                                Log.e("RetUserProfileAct", e.getMessage(), e);
                                                // Unlike the discussion count, this error text
                                                // includes the exception message.
                                                totalComments.setText("Error: " + e.getMessage());
                                            }

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });


                                    // One listener, shared by both totals, opens the full profile
                                    // of the loaded user.
                                    View.OnClickListener openProfileListener = v -> openProfile(dbUser, v);
                                    totalComments.setOnClickListener(openProfileListener);
                                    totalDiscussions.setOnClickListener(openProfileListener);


                                } else {
                                    // A missing record is shown only in the name field; the other
                                    // views keep their layout defaults.
                                    Log.e("RetUserProfileAct", "Data does not exists!");
                                    displayNameTxt.setText("Error");
                                }
                            } catch (Exception e) {
                                Log.e("RetUserProfileAct", "Unknown error on loading user: " + e.getMessage(), e);
                            }
                        }

                        // Starts the support chat for the loaded user, using the button's context;
                        // the true flag is passed through as is.
                        private void openSupportChat(User user, View v) {
                            try {
                                Log.v("RetUserProfileAct", "Opening support chat! User UID=" + userUid);
                                PriredexUtils.openSupportChat(openSupportChat.getContext(), user, true);
                            } catch (Exception e) {
                                Log.e("RetUserProfileAct", e.getMessage(), e);
                            }
                        }

                        // Starts ProfileActivity for the loaded user's uid, with the showAnonymous
                        // and loadReactedDsc flags both set to true.
                        private void openProfile(User user, View v) {
                            try {


                                // The context comes from the view, which belongs to this activity.
                                Context c = totalComments.getContext();

                                Intent i = new Intent(c, ProfileActivity.class);
                                i.putExtra("userUid", user.getUid());
                                i.putExtra("showAnonymous", true);
                                i.putExtra("loadReactedDsc", true);


                                c.startActivity(i);

                            } catch (Exception e) {
                                Log.e("RetUserProfileAct", e.getMessage(), e);
                            }

                        }

                        // Runs when the read is denied or fails; the error is logged and a
                        // snackbar is anchored on the name view.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            Log.e("RetUserProfileAct", "Loading error: " + databaseError.getMessage() + "; " + databaseError.getDetails());
                            SnackbarUtils.showSnackbar(displayNameTxt, R.string.comm_loading_data_issue);
                        }
                    });
        } else {
            Log.e("RetUserProfileAct", "User uid is null!!!");
            // Reached when no uid arrived; this snackbar text is a literal, not a string resource.
            SnackbarUtils.showSnackbar(displayNameTxt, "UserUid je NULL!!!!");
        }

    }


}
