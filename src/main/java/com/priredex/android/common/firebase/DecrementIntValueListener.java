/*
 * Lowers an integer node by one when its value arrives, writing the result back to the node the
 * snapshot came from.
 */
package com.priredex.android.common.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class DecrementIntValueListener implements ValueEventListener {

	public static final String TAG = "DecrementLstnr";
	
	
	public DecrementIntValueListener(ValueChangeAware viewHolder) {
		super();
	}
	
	
	public DecrementIntValueListener() {}
	
	
	@Override
	public void onDataChange(DataSnapshot snapshot) {

		if (snapshot.exists()) {

			Integer value = snapshot.getValue(Integer.class);
			// Values at or below zero are not written, so 3 becomes 2 but 0 stays 0. A node that
			// does not exist is set to 0 instead.
			if (value > 0) {
				value = value - 1;
				snapshot.getRef().setValue(value);
			}
			
		}else {
			snapshot.getRef().setValue(0);
		}
	
	}

	@Override
	public void onCancelled(DatabaseError error) {

		Log.e(TAG, "Error decrementings value! Error: " + error);

	}



}
