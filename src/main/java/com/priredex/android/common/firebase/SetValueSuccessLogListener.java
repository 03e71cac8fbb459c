/*
 * Completion callback for database writes that reports only failures. On error it logs the error
 * and node, then sends an analytics event whose params map carries the node under the key path. A
 * successful write does nothing.
 */
package com.priredex.android.common.firebase;

import android.util.Log;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.priredex.android.util.AnalyticsHub;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class SetValueSuccessLogListener implements DatabaseReference.CompletionListener {

	private static final String TAG = "SetValLogListnr";
	private String customEventName;
	private Map<String, Object> customParamsMap;

	public SetValueSuccessLogListener() {}
	
	public SetValueSuccessLogListener(String customEventName) {
		this.customEventName = customEventName;
	}

	public SetValueSuccessLogListener(String customEventName, Map<String, Object> customParamsMap) {
		this.customParamsMap = customParamsMap;
		this.customEventName = customEventName;
	}
	
	
	@Override
	public void onComplete(DatabaseError error, DatabaseReference node) {
		if (error != null) {

			Log.e(TAG, "Unable to set value! Error: " + error + "; Node: " + node);

			Map<String, Object> params = new HashMap<>();
			params.put("path", node);
			
			// A null or empty custom name, as left by the no-argument constructor, falls back to
			// the fixed FirebaseDbWriteCancelled event name.
			if (!StringUtils.isEmpty(customEventName)) {
				AnalyticsHub.getInstance().logDbWriteCancelled(customEventName, error, params);
			}else {
				AnalyticsHub.getInstance().logDbWriteCancelled("FirebaseDbWriteCancelled", error, params);
			}
		}

	}

}
