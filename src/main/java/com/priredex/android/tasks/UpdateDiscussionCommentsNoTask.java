/*
 * Counts the comments stored under one discussion in discussionComments and copies that count into
 * the totalComments property of that discussion's entries in discussions, feedItems and
 * editorsPicks. doInBackground only registers a one-shot read, so the count and the writes happen
 * later in onDataChange, which hands the number to updateDiscussionCommentsNo. That method starts
 * three separate UpdateValueIfExistsTask instances. Each of them writes only when its target node
 * already exists, so a discussion absent from the feed or editors picks is skipped there rather
 * than created. Errors in this class are only logged.
 */
package com.priredex.android.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.domain.dto.UpdateValueTaskDto;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Async task for calculating and setting total comments num
 */

public class UpdateDiscussionCommentsNoTask extends AsyncTask<String, Void, Void> implements DbStructure {

    private static final String TAG = "UpdDscCommNumTsk";

    @Override
    protected Void doInBackground(String... params) {
        try {
            //1. Param: UID of the discussion
            final String discussionUid = params[0];

            // StringUtils.isEmpty is true for both null and "", so either value skips the database
            // read entirely and nothing is updated.
            if (StringUtils.isEmpty(discussionUid)) {
                Log.e(TAG, "No discussionUid! Can't update comments num.");
            }
            else {
                Log.v(TAG, "Updating comments no for discussion UID = " + discussionUid);

                DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
                // Every direct child under discussionComments/<uid> counts as one comment.
                DatabaseReference node = ref.child("discussionComments").child(discussionUid);

                // The listener fires once with the node's current contents and is then removed,
                // while doInBackground returns right after registering it, so the task finishes
                // before the count is known.
                node.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // Starts at 0 so that a discussion with no comment node still has its
                            // totalComments written as 0, wherever the target nodes exist.
                            int discussionCommentsNo = 0;
                            if (dataSnapshot.exists()) {
                                Map<String, FeedItem> discussionComments = dataSnapshot.getValue(new GenericTypeIndicator<HashMap<String, FeedItem>>() {
                                });
                                // For example, three child keys under the discussion give a count
                                // of 3. If a child cannot be converted to FeedItem, the conversion
                                // throws, the catch below logs it, and no totals are written.
                                discussionCommentsNo = discussionComments.size();
                            } else {
                                Log.e(TAG, "No comments found for discussion UID = " + discussionUid);
                            }

                            Log.i(TAG, "Discussion UID = " + discussionUid + "; Has total of " + discussionCommentsNo + " comments");
                            updateDiscussionCommentsNo(discussionCommentsNo, discussionUid);
                        }
                        catch (Exception ex) {
                            Log.e(TAG, "Error updating comments no for discussion:" + discussionUid + "; Message:" + ex.getMessage(), ex);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read, for example one denied by database rules, produces no
                        // writes at all.
                        Log.e(TAG, "Unable to update comments no. Message: " + databaseError.getMessage());
                    }
                });
            }
        } catch (Exception ex) {
            // This covers failures before the listener is registered, such as a call with no
            // parameters.
            Log.e(TAG, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Updates total comments for:
     * 1. Discussion node
     * 2. Discussion in global feed
     * 3. Discussion in editors picks
     */
    protected void updateDiscussionCommentsNo(int discussionCommentsNo, String discussionUid) {

        //2. Update value inside the discussion node
        String valueNodePath = "discussions/" + discussionUid;
        // The three UpdateValueTaskDto arguments are the value, the node path and the child
        // property. Here the target is discussions/<uid>/totalComments, written only if
        // discussions/<uid> exists.
        final UpdateValueTaskDto updDiscussionNodeDto = new UpdateValueTaskDto(discussionCommentsNo, valueNodePath, "totalComments");
        // Each of the three writes runs as its own task, so a skipped or failed target does not
        // stop the other two.
        new UpdateValueIfExistsTask().execute(updDiscussionNodeDto);

        //3. Update value in the feed item
        String valueNodePathFeedItem = "feedItems/" + discussionUid;
        final UpdateValueTaskDto updDiscussionNodeFeedItem = new UpdateValueTaskDto(discussionCommentsNo, valueNodePathFeedItem, "totalComments");
        new UpdateValueIfExistsTask().execute(updDiscussionNodeFeedItem);

        //4. Update value in the editors picks item
        String valueNodePathEditorsPicksItem = "editorsPicks/" + discussionUid;
        final UpdateValueTaskDto updDiscussionNodeEditorsPicksItem = new UpdateValueTaskDto(discussionCommentsNo, valueNodePathEditorsPicksItem, "totalComments");
        new UpdateValueIfExistsTask().execute(updDiscussionNodeEditorsPicksItem);
    }
}
