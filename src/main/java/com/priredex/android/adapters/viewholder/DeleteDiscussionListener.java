/*
 * Handles the answer to the delete-discussion confirmation dialog. On the positive button it first
 * copies the item to deletedDiscussions, then clears discussions/<uid>. Only when that removal
 * succeeds are the feedItems and editorsPicks entries removed and the item queued under
 * toDeleteDiscussions. The negative button, and any other button, does nothing.
 */
package com.priredex.android.adapters.viewholder;

import android.content.DialogInterface;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.priredex.android.common.firebase.SetValueSuccessLogListener;
import com.priredex.android.domain.FeedItem;
import com.priredex.android.util.AnalyticsHub;

class DeleteDiscussionListener implements DialogInterface.OnClickListener {
    /**
     * The holder supplies the root database reference, which is package-private for this reason;
     * the item supplies the uid and the data written into the backup and queue nodes.
     */
    final private FeedItemViewHolder_v2 holder;
    final private FeedItem item;

    DeleteDiscussionListener(FeedItemViewHolder_v2 holder, FeedItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int choice) {
        String discussionUid = item.getUid();
        switch (choice) {
            case DialogInterface.BUTTON_POSITIVE:
                DatabaseReference dbDiscussionRef = holder.dbRootNodeRef.child("discussions").child(discussionUid);
                // This backup write has no completion listener and is issued before the delete, so
                // it is sent even when the delete below is later rejected.
                holder.dbRootNodeRef.child("deletedDiscussions/" + discussionUid).setValue(item);

                // Writing null removes the node; the lambda runs once the server confirms or
                // rejects the write, with e null on success.
                dbDiscussionRef.setValue(null,
                        (e, ref) -> {
                            if (e == null) {
                                Log.v("FeedVHldrV2", "Discussion obj deleted!");
                                AnalyticsHub.getInstance().logEvent(
                                        "DeleteDiscussionSucc",
                                        "discussionUid", item.getUid(),
                                        "authorUid", item.getAuthorUid()
                                );

                                // Removing related refs and queueing the discussion for deletion
                                holder.dbRootNodeRef.child("feedItems/" + discussionUid)
                                        .setValue(null, new SetValueSuccessLogListener());
                                holder.dbRootNodeRef.child("editorsPicks/" + discussionUid)
                                        .setValue(null, new SetValueSuccessLogListener());
                                holder.dbRootNodeRef.child("toDeleteDiscussions/" + discussionUid)
                                        .setValue(item, new SetValueSuccessLogListener());
                            } else {
                                Log.w("FeedVHldrV2", "Discussion delete failed! Error: " + e.getMessage() + "; Details:" + e.getDetails());
                            }
                        });
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
