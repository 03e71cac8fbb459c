/*
 * Loads the solutions under a discussion into a list and hands it to a view. It does this only if
 * the view still carries the tag it had when the listener was created, since a different tag means
 * the view now shows another item. The notify call runs in every case, so the view gets null when
 * the tag differs, no data exists or reading fails.
 */
package com.priredex.android.common.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.domain.FeedItem;

import java.util.ArrayList;
import java.util.Map;

public class FeedSolutionsValueListener implements ValueEventListener {

	private long originalViewTag;
	private SolutionsValueListenerAware solutionsAwareView;
	public static final String TAG = "FeedSolValueLstnr";
	private String discussionUid;
	
	public FeedSolutionsValueListener(long originalViewTag, SolutionsValueListenerAware solutionsAwareView, String discussionUid) {
		
		this.originalViewTag = originalViewTag;
		this.solutionsAwareView = solutionsAwareView;
		this.discussionUid = discussionUid;
	}
	
	@Override
	public void onDataChange(DataSnapshot snapshot) {


		ArrayList<FeedItem> list = null;
		try {
			Object value;
			
			if (originalViewTag == solutionsAwareView.getViewTag()) {

				solutionsAwareView.hideLoading();

				if (snapshot.exists()) {

					
					value = snapshot.getValue();

					// Construct arrayList
					Log.v(TAG, String.valueOf(value));
					Log.v(TAG, "Loaded type: " + String.valueOf(value.getClass()));

					// Reads the children as a map keyed by child key. Only the values go into the
					// list, in the map's iteration order.
					Map<String,FeedItem> solutionsMap = snapshot.getValue(new GenericTypeIndicator<Map<String,FeedItem>>(){});
					
					list = new ArrayList<>(solutionsMap.values());
					
				} else {
					Log.d(TAG, "No solutions found for discussion: " + discussionUid);
				}



			} else {
				Log.w(TAG, "View is recycled before data was loaded... Skipping...");
			}

		} catch (Exception ex) {
			Log.e(TAG, "Error while loading solutions data... Message: " + ex.getMessage(), ex);
		}
		
		
		// Notify!!
		try {
			// Kept in its own try so an error in the view's handler is logged apart from a read
			// error.
			solutionsAwareView.loadSolutionList(list, discussionUid);	
		}catch (Exception ex) {
			Log.e(TAG, "Unexpected error while loading solutions data... Message: " + ex.getMessage(), ex);
		}
		

	}

	@Override
	public void onCancelled(DatabaseError error) {

		Log.e(TAG, "DB Error while loading solutions data... Message: " + error.getMessage() + "; Details: " + error.getDetails() );

	}

}
