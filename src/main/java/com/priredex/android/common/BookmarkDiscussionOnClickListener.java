/*
 * Toggles a discussion bookmark when a bookmark button is tapped. It deletes or writes the
 * bookmark node in the Realtime Database, swaps the bookmark icons on the feed item's view holder
 * and shows a snackbar. The instance never changes its own flag. Instead, each click installs
 * fresh listeners carrying the flipped flag on the holder's animated buttons, so the next tap does
 * the opposite.
 */
package com.priredex.android.common;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.firebase.database.DatabaseReference;
import com.priredex.android.R;
import com.priredex.android.adapters.viewholder.FeedItemViewHolder;
import com.priredex.android.util.SnackbarUtils;

public class BookmarkDiscussionOnClickListener implements View.OnClickListener {

    private static final String TAG = "BookDiscussionOnClck";
    private DatabaseReference bookmarkedNodeRef;
    /**
     * Bookmark state at the time this listener was created. A null value fails on unboxing in
     * onClick, and the catch logs it, leaving the database and icons untouched.
     */
    private Boolean isBookmarked;
    private FeedItemViewHolder viewHolder;
    private Button questionBookmarkEvoAnimatedButton;

    public BookmarkDiscussionOnClickListener(DatabaseReference bookmarkedNodeRef, Boolean isBookmarked, FeedItemViewHolder viewHolder, Button questionBookmarkEvoAnimatedButton) {
        this.bookmarkedNodeRef = bookmarkedNodeRef;
        this.isBookmarked = isBookmarked;
        this.questionBookmarkEvoAnimatedButton = questionBookmarkEvoAnimatedButton;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View view) {

        try {
            Log.d(TAG, "Bookmark item onClckLstnr: isBookmarked = " + isBookmarked + "; Bookmark nodeRef: " + this.bookmarkedNodeRef + "; Item: " + viewHolder.getLoadedItem());
            if (this.isBookmarked) {
                // Writing null deletes the node, which removes the bookmark. The icons change at
                // once without waiting for the write to finish.
                bookmarkedNodeRef.setValue(null);
                if (viewHolder.item_questionBookmarkIcon != null)
                    viewHolder.item_questionBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_inactive);
                if (viewHolder.sourceBookmarkIcon != null)
                    viewHolder.sourceBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_inactive);

                SnackbarUtils.showSnackbar(view, R.string.discussion_bookmark_removed);
            } else {
                // Stores the holder's loaded item itself as the bookmark value, so the saved copy
                // is whatever that item holds at click time.
                bookmarkedNodeRef.setValue(this.viewHolder.getLoadedItem());
                if (viewHolder.item_questionBookmarkIcon != null)
                    viewHolder.item_questionBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_active);
                if (viewHolder.sourceBookmarkIcon != null)
                    viewHolder.sourceBookmarkIcon.setImageResource(R.drawable.d_main_bookmark_active);

                SnackbarUtils.showSnackbar(view, R.string.discussion_bookmark_added);
            }
            if (viewHolder.item_questionBookmarkIcon != null)
                viewHolder.item_questionBookmarkIcon.invalidate();
            if (viewHolder.sourceBookmarkIcon != null)
                viewHolder.sourceBookmarkIcon.invalidate();
            // Replaces the listeners on both animated buttons with ones holding !isBookmarked.
            // Without this, every later tap would repeat the same add or remove.
            if (viewHolder.item_questionBookmarkAnimButton != null)
                viewHolder.item_questionBookmarkAnimButton.setOnClickListener(new BookmarkDiscussionOnClickListener(bookmarkedNodeRef, !isBookmarked, this.viewHolder, viewHolder.item_questionBookmarkAnimButton));
            if (viewHolder.sourceBookmarkEvoAnimatedButton != null)
                viewHolder.sourceBookmarkEvoAnimatedButton.setOnClickListener(new BookmarkDiscussionOnClickListener(bookmarkedNodeRef, !isBookmarked, this.viewHolder, viewHolder.sourceBookmarkEvoAnimatedButton));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
    }
}
