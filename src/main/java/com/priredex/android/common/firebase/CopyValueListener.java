/*
 * Copies a node's value to another database node. When the watched snapshot exists, its value is
 * written unchanged to the target reference given at construction. A missing source leaves the
 * target untouched. Errors thrown during the copy are logged instead of passed on.
 */
package com.priredex.android.common.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

public class CopyValueListener implements ValueEventListener {

	
	private static final String TAG = "CopyValueLstnr";
	private DatabaseReference targetNodeRef;

	
	public CopyValueListener(DatabaseReference targetNodeRef) {
		this.targetNodeRef = targetNodeRef;
	}
	
	@Override
	public void onDataChange(DataSnapshot snapshot) {
		
		try {
			
			if (snapshot.exists()) {
				// Just copy the value;
				if (targetNodeRef != null) {
					targetNodeRef.setValue(snapshot.getValue());
				}
				
			}

		}catch (Exception ex) {
			Log.e(TAG, "Error on copying; Message: " + ex.getMessage(), ex);
		}
	}

	@Override
	public void onCancelled(DatabaseError error) {
		
		Log.e(TAG, "Error on copying: " + error);
		
	}

}
