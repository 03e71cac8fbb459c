/*
 * Keeps the first reaction button of a feed item's view in step with the current user's stored
 * reaction, and toggles an upvote when that button is clicked. When a snapshot arrives, the button
 * is set active only for reaction 0, and a click handler is installed. On click, the handler reads
 * the shown count from the button label, flips the button and count locally, and writes 0 or null
 * to the discussion or solution ratings node. It then updates the item's upvotes, runs
 * UpdateDiscussionRatingsTask, logs an analytics event and, on an upvote, queues a pending
 * notification for the item's author. Signed-out or anonymous users get a login dialog instead.
 */
package com.priredex.android.common.firebase;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.IUserReactionButtonsAware;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.PendingNotification;
import com.priredex.android.pages.LandingPageActivity;
import com.priredex.android.tasks.UpdateDiscussionRatingsTask;

import org.apache.commons.lang3.StringUtils;

/**
 * The view tag and anchor are fixed at construction. The tag is compared against the view's
 * current tag on every snapshot, and the anchor is only passed on to analytics.
 */
public class UserReactionListener_v2 implements ValueEventListener, DbStructure {
    private final static String TAG = "UserReactionLstnrV2";
    private String viewAnchor;
    private long viewTag;
    private IUserReactionButtonsAware reactionAwareView;

    public UserReactionListener_v2(IUserReactionButtonsAware view, long pViewTag, String pViewAnchor){
        this.viewTag = pViewTag;
        this.reactionAwareView = view;
        this.viewAnchor = pViewAnchor;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        try {
            // -1 stands for "no reaction stored". Like any value other than 0, it leaves the
            // button inactive.
            int reaction = -1;
            if (dataSnapshot.exists()) {
                // The node exists here, so a non-null value is unboxed into the int. A value that
                // is not an integer throws and is caught by the outer handler, leaving the button
                // untouched.
                reaction = dataSnapshot.getValue(Integer.class);
                Log.v(TAG, "User reaction = " + reaction + "; Snapshot ref: " + dataSnapshot.getRef());
            } else {
                Log.v(TAG, "User reaction does not exists; Snapshot: " + dataSnapshot + "; Ref: " + dataSnapshot.getRef());
            }

            // The view can now carry a different tag than the one this listener was created for.
            // In that case the snapshot is ignored and no click handler is installed, so a stale
            // reaction is never shown on another item.
            if (reactionAwareView.getViewTag() == this.viewTag) {
                final IUserReactionButtonsAware viewHolder = reactionAwareView;

                // Reaction 0 is the stored form of an active upvote. Reaction 1, a missing node
                // and any other value all show the button inactive.
                if (reaction == 0) {
                    viewHolder.getReaction1Button().setActive(true);
                    Log.v(TAG, "User reaction 0 active;");
                } else if (reaction == 1) {
                    viewHolder.getReaction1Button().setActive(false);
                } else {
                    viewHolder.getReaction1Button().setActive(false);
                }
                ((View) viewHolder.getReaction1Button()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

                            // A null or anonymous user only gets the dialog, and nothing is
                            // toggled or written. Both dialog buttons share one listener factory,
                            // which tells them apart by the "which" argument.
                            if (user == null || user.isAnonymous()) {
                                AlertDialog dialog = new AlertDialog.Builder(view.getContext())
                                        .setCancelable(true)
                                        .setMessage("Da biste nastavili morate kreirati Evo nalog! Da li želite da se ulogujete?")
                                        .setPositiveButton("Da!", userNotLoggedInDialogClickListener(view))
                                        .setNegativeButton("Ne", userNotLoggedInDialogClickListener(view))
                                        .create();
                                dialog.show();
                                return;
                            }
                        } catch (Exception e){
                            // If the login check itself throws, the error is logged and the click
                            // carries on to the rating update. Only a failure while logging stops
                            // the click here.
                            try {
                                Log.e(TAG, e.getMessage(), e);
                            } catch (Exception e1){
                                Log.e(TAG, e1.getMessage(), e1);
                                return;
                            }
                        }
                        try {
                            //update current user's reaction.value of the feed item.
                            //1. find current button's value
                            Log.v(TAG, "Rating up...");
                            // The count comes from the visible label, not from the database. Every
                            // "x", space and "|" is stripped, so a label such as "x 12 |" becomes
                            // "12". An empty result counts as 0, and any other non-numeric text
                            // makes parseInt throw, which is caught below with nothing changed.
                            String currentButtonValue0 = viewHolder.getReaction1Button().getLabelString();
                            currentButtonValue0 = currentButtonValue0.replaceAll("x","");
                            currentButtonValue0 = currentButtonValue0.replaceAll(" ","");
                            currentButtonValue0 = currentButtonValue0.replace("|", "");
                            if (StringUtils.isEmpty(currentButtonValue0)){
                                Log.d(TAG, "Unknown upvotes count, defaulting to 0");
                                currentButtonValue0 = "0";
                            }
                            Log.v(TAG, "Current upvotes: " + currentButtonValue0);

                            Integer currentUpvotes = Integer.parseInt(currentButtonValue0);
                            //2. determine if we should increase or decrease it with 1
                            boolean changed;
                            // 0 marks an active upvote in the database, null removes it
                            Integer newReaction;
                            Integer updatedRating = currentUpvotes;
                            // If the button is inactive, this is an upvote: 12 becomes 13, the
                            // label shows "13" and the stored reaction becomes 0. If it is active,
                            // the upvote is withdrawn: 13 becomes 12, or 1 becomes 0 with an empty
                            // label. If the parsed count is already 0, nothing is written, but the
                            // button is still switched off.
                            if (!viewHolder.getReaction1Button().isActive()) { //increased (user wants to use the upvote)
                                updatedRating = currentUpvotes + 1;
                                viewHolder.getReaction1Button().setLabel(String.valueOf(updatedRating));
                                viewHolder.getReaction1Button().setActive(true);
                                newReaction = 0;
                                changed = true;
                            } else { //user doesn't want to use the upvote any longer
                                if (currentUpvotes > 0) {
                                    updatedRating = currentUpvotes - 1;
                                    if (updatedRating > 0) {
                                        viewHolder.getReaction1Button().setLabel(String.valueOf(updatedRating));
                                    } else {
                                        Log.v(TAG, "Setting ReactionBtn value to empty string");
                                        viewHolder.getReaction1Button().setLabel("");
                                    }
                                    changed = true;
                                } else {
                                    changed = false;
                                }
                                // The button is deactivated in both withdraw cases, including the
                                // case where the count could not go below 0.
                                viewHolder.getReaction1Button().setActive(false);
                                newReaction = null;
                            }
                            //3. register our increase/decrease to database.
                            if (changed) {
                                DatabaseReference dbRef;
                                // A discussion's rating lives at
                                // discussionRatings/{itemUid}/{userUid}, and the user is also
                                // marked as subscribed to that discussion. A solution's rating
                                // lives at
                                // solutionRatings/{discussionUid}/{solutionUid}/{userUid}. The
                                // user id comes from the view's getFirebaseUser(), not from the
                                // FirebaseAuth user checked above.
                                if ("disc".equals(viewHolder.getLoadedItem().getItemType())) {
                                    //If this is a discussion
                                    dbRef = viewHolder.getDbRootNodeRef().child("discussionRatings").child(viewHolder.getLoadedItem().getUid() + "/" + viewHolder.getFirebaseUser().getUid());
                                    //also mark initial participation
                                    viewHolder.getDbRootNodeRef().child("subscribedDiscussionUsers").child(viewHolder.getLoadedItem().getUid()).child(viewHolder.getFirebaseUser().getUid()).setValue(true, new SetValueSuccessLogListener());
                                } else {
                                    //If it's a solution...
                                    dbRef = viewHolder.getDbRootNodeRef().child("solutionRatings").child(viewHolder.getLoadedItem().getDiscussionUid() + "/" + viewHolder.getLoadedItem().getUid() + "/" + viewHolder.getFirebaseUser().getUid());
                                    // When this flag is on, a solution upvote sets
                                    // reviews/callUiOnFeed/{currentUserUid}/{solutionUid} to true,
                                    // and a withdrawal removes that node. Discussions never touch
                                    // it.
                                    if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.reviewsSetCallEnabledOnLikeEnabled)) {
                                        // The button was already toggled above, so true here means
                                        // the user just upvoted.
                                        boolean isBtnActive = viewHolder.getReaction1Button().isActive();
                                        CurrentUser cUser = CurrentUser.getInstance();
                                        Log.v(TAG, "Setting review call item; Btn active: " + isBtnActive + "; User UID = " + cUser.getUid());
                                        DatabaseReference refToCheck = viewHolder.getDbRootNodeRef().child("reviews").child("callUiOnFeed").child(cUser.getUid()).child(viewHolder.getLoadedItem().getUid());
                                        Log.v(TAG, "Ref: " + refToCheck);
                                        if (isBtnActive) {
                                            refToCheck.setValue(true);
                                        } else {
                                            refToCheck.setValue(null);
                                        }
                                    }
                                }
                                Log.v(TAG, "Change found! Db path  =" +dbRef);
                                // Writing null deletes the rating node, so a withdrawn upvote
                                // leaves no entry behind.
                                dbRef.setValue(newReaction);

                                // The item's upvotes are set to the locally computed count before
                                // the task runs, so the task receives the new value, for example
                                // 13.
                                viewHolder.getLoadedItem().setUpvotes(updatedRating);
                                Log.v(TAG, "Updating item's rating; Obj: " + viewHolder.getLoadedItem());
                                new UpdateDiscussionRatingsTask().execute(viewHolder.getLoadedItem());

                                // The event name and keys depend on the item type, and both events
                                // carry the anchor given to the constructor.
                                if ("disc".equals(viewHolder.getLoadedItem().getItemType())) {
                                    AnalyticsHub.getInstance().logEvent("RateUpDiscussion", "discussionUid", viewHolder.getLoadedItem().getUid(), "c_authorUid", viewHolder.getLoadedItem().getAuthorUid(), "anchor", viewAnchor);
                                } else {
                                    AnalyticsHub.getInstance().logEvent("RateUpSolution", "solutionUid",  viewHolder.getLoadedItem().getUid(), "discussionUid",   viewHolder.getLoadedItem().getDiscussionUid(),"anchor", viewAnchor);
                                }

                                //4. Send a pending notification to the recipient
                                if (viewHolder.getReaction1Button().isActive()) {
                                    CurrentUser currentUserObj = CurrentUser.getInstance();
                                    FeedItem loadedItemObj = viewHolder.getLoadedItem();
                                    // The key joins the ids without a separator: discussionUid +
                                    // userUid for a discussion, or discussionUid + solutionUid +
                                    // userUid for a solution. A repeated upvote of the same item
                                    // by the same user therefore overwrites one node instead of
                                    // adding another.
                                    String parentUid, childUid = null;
                                    String pendingNotificationKey;
                                    String notificationType;
                                    if ("disc".equals(loadedItemObj.getItemType())) {
                                        parentUid = loadedItemObj.getUid();
                                        pendingNotificationKey = parentUid + currentUserObj.getUid();
                                        notificationType = "rateUpDiscussion";
                                    } else {
                                        parentUid = loadedItemObj.getDiscussionUid();
                                        childUid = loadedItemObj.getUid();
                                        pendingNotificationKey = parentUid + childUid + currentUserObj.getUid();
                                        notificationType = "rateUpSolution";
                                    };
                                    // The notification carries the sender's uid, first name and
                                    // avatar plus the current time. The recipient is the item's
                                    // author, and the solution uid stays null for discussions.
                                    PendingNotification newPN = new PendingNotification(notificationType, parentUid, null, currentUserObj.getUid(), currentUserObj.getFirstName(), null, null, currentUserObj.getAvatar(), System.currentTimeMillis());
                                    newPN.setSolutionUid(childUid);
                                    newPN.setUid(pendingNotificationKey);
                                    newPN.setRecipientUid(loadedItemObj.getAuthorUid());
                                    FirebaseDatabase.getInstance().getReference().child("pendingNotifications/" + pendingNotificationKey).setValue(newPN, new SetValueSuccessLogListener());
                                }
                            } else {
                                Log.v(TAG, "Skipping Db update, no changes...");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                    }
                });

            } else {
                // The view tag mismatch is only logged, and the view keeps whatever state and
                // click handler it already has.
                Log.w(TAG, "View tags don't match! Skipping virewHolder " + reactionAwareView + " for snapshot: " + dataSnapshot);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read is only logged, so the button keeps its previous state and handler.
        Log.e(TAG, "Unable to load reactions! Message: " + databaseError.getDetails() + "; err:"+databaseError);
    }

    /**
     * A plain bean with fields t, u and ttl, whose toString renders it as JSON through Gson.
     */
    public static class UserReactionEventDto {
        private int t;
        private String u;
        private int ttl;

        public int getT() {
            return t;
        }

        public void setT(int t) {
            this.t = t;
        }

        public String getU() {
            return u;
        }

        public void setU(String u) {
            this.u = u;
        }

        public int getTtl() {
            return ttl;
        }

        public void setTtl(int ttl) {
            this.ttl = ttl;
        }

        @Override
        public String toString(){
            return new com.google.gson.Gson().toJson(this);
        }
    }

    /**
     * The positive button signs out of Firebase, then logs out of Facebook, then opens
     * LandingPageActivity. A Facebook logout failure is logged and does not stop the navigation.
     * The negative button only logs.
     */
    public static DialogInterface.OnClickListener userNotLoggedInDialogClickListener(final View view){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        FirebaseAuth.getInstance().signOut();
                        try {
                            LoginManager.getInstance().logOut();
                        } catch (Exception ex){
                            Log.e(TAG, ex.getMessage(), ex);
                        }
                        Intent logoutIntent = new Intent(view.getContext(), LandingPageActivity.class);
                        view.getContext().startActivity(logoutIntent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        Log.v(TAG, "Skipping login");
                        //No button clicked
                        break;
                }
            }
        };
    }
}
