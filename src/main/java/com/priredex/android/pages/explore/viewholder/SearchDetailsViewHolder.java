/*
 * Shows the header of a hashtag search: the searched name and a follow button backed by the
 * database node /userFollowedHash/<uid>/<hashtag>. bind hides the button and shows a spinner. For
 * a signed-in, non-anonymous user it then reads that node once through FollowStateListener, whose
 * reply styles and reveals the button and attaches a SearchDetailsClickListener that writes or
 * deletes the node. A random viewTag set on each bind lets these asynchronous callbacks notice a
 * rebind, and both inner classes share the holder's hashtag, following and viewTag fields.
 */
package com.priredex.android.pages.explore.viewholder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.IViewHolderTag;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.SearchResultTarget;

import java.util.Random;

public class SearchDetailsViewHolder extends RecyclerView.ViewHolder implements IViewHolderTag {
    @BindView(R.id.searchStats)
    protected TextView searchStats;

    @BindView(R.id.searchStatsDetails)
    protected TextView searchStatsDetails;

    @BindView(R.id.followHashtagBtn)
    protected Button followHashtagBtn;

    @BindView(R.id.progressBar1)
    protected ProgressBar progressBar1;

    /**
     * New random value on each bind; callbacks compare a saved copy with it to tell whether their
     * item is still shown.
     */
    protected long viewTag;

    public View itemView;
    private String hashtag;
    private DatabaseReference databaseRef;
    /**
     * Last known follow state, set only by a read reply or a write's success callback; a click
     * follows when false and unfollows when true.
     */
    private boolean following;

    public SearchDetailsViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        ButterKnife.bind(this, this.itemView);
        // One root reference per holder, reused for every read and write.
        databaseRef = FirebaseDatabase.getInstance().getReference();
    }

    public void bind(SearchResultTarget target) {
        try {
            searchStats.setText(String.valueOf(target.getName()));
            this.viewTag = new Random().nextLong();
            // Every '#' is removed: "#sunset" gives "sunset" and the node
            // /userFollowedHash/<uid>/sunset.
            hashtag = target.getName().replace("#","");
            // Clearing the old listener and hiding the button stop a click from acting on the
            // previous item before the new state is known.
            followHashtagBtn.setOnClickListener(null);
            followHashtagBtn.setVisibility(View.GONE);

            progressBar1.setIndeterminate(true);
            progressBar1.setVisibility(View.VISIBLE);

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            // With no user, or when user.isAnonymous() holds, no query is made and the button stays hidden.
            if(user == null || user.isAnonymous()) {
                progressBar1.setVisibility(View.GONE);
                followHashtagBtn.setVisibility(View.GONE);
            } else {

                FollowStateListener listener = new FollowStateListener(viewTag, this);
                // A one-time read, not a live subscription, so later changes to the node do not
                // reach the button.
                databaseRef.child("/userFollowedHash/" + CurrentUser.getInstance().getUid() + "/" + hashtag).addListenerForSingleValueEvent(listener);
            }
        } catch (Exception e) {
            Log.e("ExplSearchDetailsHldr", "Error binding: " + e.getMessage() , e);
        }
    }

    @Override
    public long getViewTag() {
        return viewTag;
    }

    /**
     * Only restyles the button from following; visibility and the click listener are set by the
     * caller.
     */
    protected void updateFollowButton() {
        if(following) {
            followHashtagBtn.setBackgroundResource(R.drawable.d_explore_follow_btn_active);
            followHashtagBtn.setTextColor(ContextCompat.getColor(followHashtagBtn.getContext(), R.color.white));
        } else {
            followHashtagBtn.setBackgroundResource(R.drawable.d_explore_follow_btn_inactive);
            followHashtagBtn.setTextColor(ContextCompat.getColor(followHashtagBtn.getContext(), R.color.gray_dark));
        }
    }

    /**
     * Inner class: besides the holder it is given, it reads and writes the enclosing holder's
     * fields and views directly.
     */
    public class FollowStateListener implements ValueEventListener {
        long viewTag;

        IViewHolderTag holder;
        public FollowStateListener(long viewTag, IViewHolderTag holder) {
            this.viewTag = viewTag;
            this.holder = holder;
        }

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            Log.v("ExplSearchDetailsHldr", "Loaded; Exists = " + dataSnapshot.exists() + " for path: " + dataSnapshot.getRef());
            // The holder may have been rebound to another item while loading
            if(holder.getViewTag() == viewTag) {
                // Any existing value counts as followed, matching the click path, which writes
                // true to follow and null to remove the node.
                if(dataSnapshot.exists()) {
                    following = true;
                } else {
                    following = false;
                }
                updateFollowButton();
                progressBar1.setVisibility(View.GONE);
                followHashtagBtn.setVisibility(View.VISIBLE);
                // Attached only after the state is loaded, so the first click acts on a real value
                // of following.
                followHashtagBtn.setOnClickListener(new SearchDetailsClickListener());
            } else {
                Log.w("ExplSearchDetailsHldr", "Skipped button initialization, viewTag changed! ");
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only logs; the spinner and hidden button are left as bind set them.
            Log.e("ExplSearchDetailsHldr", "Error: " + databaseError);
        }
    }

    /**
     * Made once per successful read; each click toggles the node from the current following value,
     * and the look changes only when the write succeeds.
     */
    public class SearchDetailsClickListener implements View.OnClickListener {
        // The bind this listener was made for.
        private final long clickTag = viewTag;

        @Override
        public void onClick(View view) {
            try {
                Log.v("ExplSearchDetailsHldr", "Follow state changed : " + following);
                if(following) {
                    AnalyticsHub.getInstance().logEvent("UnfollowHashtag", "name", hashtag);
                    // Example: with following true, setValue(null) removes the node and, on
                    // success, following turns false and the button becomes inactive.
                    databaseRef.child("/userFollowedHash/" + CurrentUser.getInstance().getUid() + "/" + hashtag).setValue(null).addOnSuccessListener((v) -> onUnfollowSuccess(v));
                } else {
                    AnalyticsHub.getInstance().logEvent("FollowHashtag", "name", hashtag);
                    databaseRef.child("/userFollowedHash/" + CurrentUser.getInstance().getUid() + "/" + hashtag).setValue(true).addOnSuccessListener((v) -> onFollowSuccess(v));
                }
            } catch (Exception e) {
                Log.e("ExplSearchDetailsHldr", "Error: " + e.getMessage() , e);
            }
        }

        /**
         * Success callbacks check the view tag, so a late reply leaves a holder that has since
         * been rebound alone.
         */
        private void onUnfollowSuccess(Void v) {
            if (clickTag != viewTag) {
                return;
            }
            following = false;
            updateFollowButton();
        }

        private void onFollowSuccess(Void v) {
            if (clickTag != viewTag) {
                return;
            }
            following = true;
            updateFollowButton();
        }
    }
}
