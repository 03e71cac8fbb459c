package com.priredex.android.common.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class IncrementIntValueListener implements ValueEventListener {

	public static final String TAG = "IncrementLstnr";
	
	
	public IncrementIntValueListener(ValueChangeAware viewHolder) {
		super();
	}
	
	
	public IncrementIntValueListener() {}
	
	
	@Override
	public void onDataChange(DataSnapshot snapshot) {

		if (snapshot.exists()) {

			Integer value = snapshot.getValue(Integer.class) + 1;
			snapshot.getRef().setValue(value);
			
		}else {
			snapshot.getRef().setValue(1);
		}
	
	}

	@Override
	public void onCancelled(DatabaseError error) {

		Log.e(TAG, "Error incrementing value! Error: " + error);

	}



}
