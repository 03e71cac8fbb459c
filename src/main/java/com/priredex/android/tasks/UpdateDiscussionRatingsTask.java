/*
 * Copies a FeedItem's upvotes and downvotes onto every stored copy of that item, replacing
 * whatever values are stored. For type "disc" it writes to feedItems/<uid>, editorsPicks/<uid> and
 * discussions/<uid>. For "sol" it writes to feedItems/<uid>, editorsPicks/<uid> and
 * discussionComments/<discussionUid>/<uid>. Other types are logged and ignored. The feedItems and
 * editorsPicks writes first check, through a one-shot read, that the entry exists, so missing
 * entries are not created. The discussion or comment node itself is written directly, which
 * creates the vote fields even if that node was absent. No count is computed here; the totals must
 * already be correct in the FeedItem passed in.
 */
package com.priredex.android.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.FeedItem;

/**
 * Async task for updating up-down votes of the collection (discussions and comments)
 */

public class UpdateDiscussionRatingsTask extends AsyncTask<FeedItem, Void, Void> implements DbStructure {

    private static final String TAG = "UpdDiscRatingsTask";

    @Override
    protected Void doInBackground(FeedItem... params) {
        try {
            // Only the first FeedItem is used. A null item throws when its type is read, and the
            // catch at the end of the method only logs that.
            FeedItem feedItem = params[0];
            Log.v(TAG, "Updating rating of item:  " + feedItem);

            DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
            //1. If the discussion item has been voted
            if ("disc".equals(feedItem.getItemType())) {
                //1.1. Update rating in feed items
                updateFeedItem(feedItem, ref);

                //1.2. Update rating in editors picks
                updateEditorPicksItem(feedItem, ref);

                //1.3. Update rating in the actual discussion
                DatabaseReference discussionNode = ref.child("discussions").child(feedItem.getUid());
                // Upvotes and downvotes are two separate writes with no completion listener, so
                // their outcome is not observed and one can succeed without the other.
                DatabaseReference updatedUpvotesNode = discussionNode.child("upvotes");
                updatedUpvotesNode.setValue(feedItem.getUpvotes());

                DatabaseReference updatedDownvotesNode = discussionNode.child("downvotes");
                updatedDownvotesNode.setValue(feedItem.getDownvotes());
            }
            else if ("sol".equals(feedItem.getItemType())) {
                //2.1 Update rating in feed items
                updateFeedItem(feedItem, ref);

                //2.2 Update rating in editors picks
                updateEditorPicksItem(feedItem, ref);

                //2.3. Update rating in the actual discussion comment
                Log.v(TAG, "Updating discussion comment's reatcion; Item: " + feedItem);
                // Both the parent discussion UID and the comment's own UID are needed, because
                // comments are stored under their discussion.
                DatabaseReference discussionCommentsNode = ref.child("discussionComments").child(feedItem.getDiscussionUid()).child(feedItem.getUid());
                Log.v(TAG, "Discussion coment node: " + discussionCommentsNode);
                DatabaseReference updatedUpvotesNode = discussionCommentsNode.child("upvotes");
                Log.v(TAG, "Upvotes = " + feedItem.getUpvotes());
                Log.v(TAG, "Upvote node ref: " + updatedUpvotesNode);
                updatedUpvotesNode.setValue(feedItem.getUpvotes());

                Log.v(TAG, "Downvotes = " + feedItem.getDownvotes());
                DatabaseReference updatedDownvotesNode = discussionCommentsNode.child("downvotes");
                updatedDownvotesNode.setValue(feedItem.getDownvotes());

            }
            else {
                // An unknown or null type leaves every node untouched.
                Log.e(TAG, "Error! Parameter type not supported! Obj: " + feedItem + "; Type: " + feedItem.getItemType());
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Writes the votes to feedItems/<uid> only after a read confirms the entry exists. This keeps
     * an item that is not on the feed from being recreated with nothing but vote fields.
     */
    private void updateFeedItem(final FeedItem feedItem, DatabaseReference ref) {
        DatabaseReference feedItemNodeRef = ref.child("feedItems").child(feedItem.getUid());

        // A final reference is required so that the anonymous listener can use the node when the
        // read completes.
        final DatabaseReference feedItemNode = feedItemNodeRef;
        feedItemNodeRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    //1. Update value in the feed items
                    DatabaseReference updatedUpvotesNode = feedItemNode.child("upvotes");
                    updatedUpvotesNode.setValue(feedItem.getUpvotes());

                    DatabaseReference updatedDownvotesNode = feedItemNode.child("downvotes");
                    updatedDownvotesNode.setValue(feedItem.getDownvotes());
                }
                else {
                    Log.w(TAG, "Discussion " + feedItem + " is not present in feed items. Feed item ratings skipped");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled existence check is only logged; the other targets are still written
                // independently.
                Log.e(TAG, "Error on updating feedItem rating! Message:" + databaseError.getMessage() + "; Error: " + databaseError);

            }
        });
    }

    /**
     * Follows the same check-then-write path as updateFeedItem, but against editorsPicks/<uid>.
     */
    private void updateEditorPicksItem(final FeedItem feedItem, DatabaseReference ref) {
        DatabaseReference feedItemNodeRef = ref.child("editorsPicks").child(feedItem.getUid());

        final DatabaseReference feedItemNode = feedItemNodeRef;
        feedItemNodeRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Entries absent from editors picks are not created; only existing picks get the
                // new vote totals.
                if (dataSnapshot.exists()) {
                    //1. Update value in the editor picks items
                    DatabaseReference updatedUpvotesNode = feedItemNode.child("upvotes");
                    updatedUpvotesNode.setValue(feedItem.getUpvotes());

                    DatabaseReference updatedDownvotesNode = feedItemNode.child("downvotes");
                    updatedDownvotesNode.setValue(feedItem.getDownvotes());
                }
                else {
                    Log.w(TAG, "Discussion " + feedItem + " is not present in feed items. Feed item ratings skipped");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // As with the feed items check, a cancelled read here is only logged and leaves
                // the other writes unaffected.
                Log.e(TAG, "Error on updating feedItem rating! Message:" + databaseError.getMessage() + "; Error: " + databaseError);

            }
        });
    }
}
