/*
 * Shows and toggles whether a user has bookmarked a discussion comment, stored at
 * userMyBookmarkedComments/{userUid}/{commentUid}. Each snapshot sets the icon and installs a
 * click handler that flips the stored state. The click writes the comment or null, updates the
 * icon at once, then attaches a new single-value listener of this class so the next snapshot
 * installs the opposite handler.
 */
package com.priredex.android.custom;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.DiscussionComment;

public class CommentBookmarkEventListener implements ValueEventListener,DbStructure {
    private static final String TAG = "CommBookmarkLstnr";
    DatabaseReference commentBookmarkedNodeRef;
    Button itemDetailsAnimatedButton;
    DiscussionComment discussionCommentObjFinal;
    FirebaseUser user;
    ImageView bookmarkIcon;

    public  CommentBookmarkEventListener (DiscussionComment discussionCommentObjFinal, FirebaseUser user, Button itemDetailsAnimatedButton, ImageView bookmarkIcon){
        this.bookmarkIcon = bookmarkIcon;
        this.itemDetailsAnimatedButton = itemDetailsAnimatedButton;
        this.discussionCommentObjFinal = discussionCommentObjFinal;
        this.user = user;
        // user.getUid() is called here, so a null user fails at construction.
        this.commentBookmarkedNodeRef = FirebaseDatabase.getInstance().getReference().child("userMyBookmarkedComments").child(user.getUid()).child(this.discussionCommentObjFinal.getUid());
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {
        try {
            // Any existing node counts as bookmarked, whatever it contains.
            if (dataSnapshot.exists()) {
                bookmarkIcon.setImageResource(R.drawable.d_main_bookmark_active);
                itemDetailsAnimatedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG,"Data snapshot: " + dataSnapshot.getRef() + ";  bookmark: " + commentBookmarkedNodeRef + " Bookmark icon: " + bookmarkIcon +"; SET TO NULL");

                        commentBookmarkedNodeRef.setValue(null);
                        bookmarkIcon.setImageResource(R.drawable.d_main_bookmark_inactive);
                        // The re-read sees the node after the removal, so the fresh listener
                        // normally installs the "add bookmark" handler. The icon is already
                        // switched without waiting for it.
                        commentBookmarkedNodeRef.addListenerForSingleValueEvent(new CommentBookmarkEventListener(discussionCommentObjFinal, user, itemDetailsAnimatedButton, bookmarkIcon));
                    }
                });
            } else {
                bookmarkIcon.setImageResource(R.drawable.d_main_bookmark_inactive);
                itemDetailsAnimatedButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG,"Data snapshot: " + dataSnapshot.getRef() + ";  bookmark: " + commentBookmarkedNodeRef + " Bookmark icon: " + bookmarkIcon);

                        // The whole comment object is stored as the bookmark's value.
                        commentBookmarkedNodeRef.setValue(discussionCommentObjFinal);
                        bookmarkIcon.setImageResource(R.drawable.d_main_bookmark_active);
                        commentBookmarkedNodeRef.addListenerForSingleValueEvent(new CommentBookmarkEventListener(discussionCommentObjFinal, user, itemDetailsAnimatedButton, bookmarkIcon));
                    }
                });
            }

            // The icon and button become visible only after a snapshot has been handled. If the
            // read is cancelled, or an exception occurs above, they keep their previous
            // visibility.
            bookmarkIcon.setVisibility(View.VISIBLE);
            itemDetailsAnimatedButton.setVisibility(View.VISIBLE);

        } catch (Exception e){
            Log.w(TAG,e.getMessage(),e);
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.w(TAG, "Not loaded! Message: " + databaseError.getMessage());
    }
}
