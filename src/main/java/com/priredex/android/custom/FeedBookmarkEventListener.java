/*
 * Reacts to Firebase reads of a bookmark node by updating one feed row's bookmark icon and click
 * handler. The listener is built with the row's view tag at bind time. On each data change it acts
 * only if the view holder still carries that tag, so a late answer cannot paint a row that now
 * shows another item. The bookmark state goes into the shared isBookmarked holder, then a fresh
 * BookmarkDiscussionOnClickListener is given that state and the same node reference. Solution
 * items use the source bookmark views; other items use the question bookmark views.
 */
package com.priredex.android.custom;

import android.util.Log;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder;
import com.priredex.android.common.BookmarkDiscussionOnClickListener;
import com.priredex.android.common.ValueHolder;
import com.priredex.android.domain.FeedItem;

public class FeedBookmarkEventListener implements ValueEventListener{

    private static final String TAG = "FeedBookmLstnr";
    /**
     * Tag the view holder had when this listener was made; every callback compares it with the
     * holder's current tag to detect recycling.
     */
    private long valueListenerTag;
    private FeedItemViewHolder viewHolder;
    private final FeedItem modelFinal;
    /**
     * Mutable holder passed in by the caller; this listener writes the latest bookmark state into
     * it.
     */
    private ValueHolder<Boolean> isBookmarked;
    private DatabaseReference bookmarkedNodeRef;

    public FeedBookmarkEventListener(FeedItemViewHolder viewHolder, long valueListenerTag, FeedItem modelFinal, ValueHolder<Boolean> isBookmarked, DatabaseReference bookmarkedNodeRef) {
        this.viewHolder = viewHolder;
        this.valueListenerTag = valueListenerTag;
        this.modelFinal = modelFinal;
        this.isBookmarked = isBookmarked;
        this.bookmarkedNodeRef = bookmarkedNodeRef;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        try {
            // Example: a listener made with tag 7 on a holder since rebound and tagged 8 fails
            // this check, and the else branch only logs, leaving the row untouched.
            if (valueListenerTag == viewHolder.getViewTag()) {
                if (modelFinal.isSolution()) {
                    Log.v(TAG, "Solution bookmark");

                    // Only whether the node exists matters; its value is never read. With a null
                    // sourceBookmarkWrap the flow falls to the error log without touching the icon
                    // or isBookmarked.
                    if (dataSnapshot.exists() && viewHolder.sourceBookmarkWrap != null) {
                        viewHolder.sourceBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_active);
                        // isBookmarked changes together with the icon in each branch, so the two
                        // stay in step.
                        isBookmarked.value = true;
                        viewHolder.sourceBookmarkWrap.setVisibility(View.VISIBLE);
                    } else if (viewHolder.sourceBookmarkWrap != null) {
                        viewHolder.sourceBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_inactive);
                        isBookmarked.value = false;
                        viewHolder.sourceBookmarkWrap.setVisibility(View.VISIBLE);
                    } else {
                        Log.e(TAG, "Bookmark not initialized");
                    }

                    if (viewHolder.sourceBookmarkEvoAnimatedButton != null) {
                        // Built after isBookmarked is set, so the click handler starts from the
                        // state just read; each accepted callback replaces the previous handler.
                        viewHolder.sourceBookmarkEvoAnimatedButton.setOnClickListener(new BookmarkDiscussionOnClickListener(
                                bookmarkedNodeRef, isBookmarked.value, viewHolder, viewHolder.sourceBookmarkEvoAnimatedButton));
                    } else {
                        Log.e(TAG, "Bookmark button missing");
                    }

                } else {
                    String currentUserUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // Own questions get no bookmark icon
                    if (currentUserUid.equals(modelFinal.getAuthorUid())) {
                        viewHolder.item_questionBookmarkAnimButton.setVisibility(View.GONE);
                        viewHolder.item_questionBookmarkIcon.setVisibility(View.GONE);
                    } else {
                        viewHolder.item_questionBookmarkAnimButton.setVisibility(View.VISIBLE);
                        viewHolder.item_questionBookmarkIcon.setVisibility(View.VISIBLE);
                    }
                    // The icon state is set even when the views were just hidden for the author's
                    // own question.
                    if (dataSnapshot.exists()) {
                        viewHolder.item_questionBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_active);
                        isBookmarked.value = true;
                    } else {
                        viewHolder.item_questionBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_inactive);
                        isBookmarked.value = false;
                    }

                    viewHolder.item_questionBookmarkAnimButton.setOnClickListener(new BookmarkDiscussionOnClickListener(
                            bookmarkedNodeRef, isBookmarked.value, viewHolder, viewHolder.item_questionBookmarkAnimButton));
                }
            } else {
                Log.w(TAG, "Bookmark listener skipped, viewHolder is recycled! Orig. tag = " + valueListenerTag + "; Viewholder's tag = " + viewHolder.getViewTag() + "; loaded data: " + dataSnapshot );
            }
        } catch (Exception ex) {
            // Any exception thrown while updating the row, such as from a missing view, is logged
            // here instead of escaping the database callback.
            Log.e(TAG, ex.getMessage(), ex);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read only logs; the row keeps whatever bookmark state it showed before.
        Log.e(TAG, "Error processing bookmark! Message: " + databaseError);
    }
}
