/*
 * Decides whether a chat message's read marker is shown, using a node that holds
 * lastMessageTimestamp, lastViewTimestamp and inChat. It acts only while the view holder keeps the
 * tag it had at creation, and changes nothing when any of the three children is missing.
 */
package com.priredex.android.common.firebase;

import android.util.Log;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.adapters.viewholder.ChatMessageViewHolder;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.SolutionChatMessage;

public class ReadMessageValueListener implements ValueEventListener, DbStructure {

	private static final String TAG = "ReadMessageValListener";
	private long originalTag;
	private ChatMessageViewHolder viewHolder;
	private SolutionChatMessage message;

	public ReadMessageValueListener(long originalTag, ChatMessageViewHolder viewHolder, SolutionChatMessage message) {

		this.originalTag = originalTag;
		this.viewHolder = viewHolder;
		this.message = message;
	}

	@Override
	public void onDataChange(DataSnapshot snapshot) {

		// Check for original view holder tag
		if (originalTag == viewHolder.getViewTag()) {

			Log.v(TAG, "View doesn't exist, getting data...");

			// View exists. check data
			if (snapshot.child("lastMessageTimestamp").exists() && snapshot.child("lastViewTimestamp").exists()
					&& snapshot.child("inChat").exists()) {

				// The marker is hidden only when all three hold: the last view is older than the
				// last message, inChat is false, and the last view is older than this message's
				// creation date. For example, view 100, last message 150, message created 120 and
				// not in chat hides it; otherwise it is shown.
				if (snapshot.child("lastViewTimestamp").getValue(Long.class) < snapshot.child("lastMessageTimestamp").getValue(Long.class)
						&& !snapshot.child("inChat").getValue(Boolean.class) && snapshot.child("lastViewTimestamp").getValue(Long.class) < message.getCreationDate()) {
					
					viewHolder.getReadWrap().setVisibility(View.GONE);
					
				}else {
					viewHolder.getReadWrap().setVisibility(View.VISIBLE);	
				}
				
			}else {
				Log.w(TAG, "Data doesn't exist");
			}
			
		}else {
			Log.w(TAG, "View is recycled...");
		}
		

	}

	@Override
	public void onCancelled(DatabaseError error) {

		Log.w(TAG, "Error getting data..." + error.getMessage());

	}

}
