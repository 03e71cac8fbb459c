/*
 * Firebase value listener that shows one database value in a TextView. An existing value becomes
 * text, goes through the app's HTML message formatter and is shown, while a missing value clears
 * the view. A cancelled read is logged and reported in a snackbar anchored on that view.
 */
package com.priredex.android.custom;

import android.util.Log;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

/**
 * Shows the loaded value in a TextView
 */
public class TextValueEventListener implements ValueEventListener {
    private static final String TAG = "TxtValueLstnr";
    private TextView textView;

    public TextValueEventListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Errors while formatting or setting the text are only logged, so a value that fails to
        // format leaves the earlier text shown.
        try {
            if (snapshot.exists()) {
                Log.v(TAG, "Data found - " + snapshot.getValue());
                textView.setText(PriredexUtils.formatMessageHtml(String.valueOf(snapshot.getValue())));
            } else {
                textView.setText("");
                Log.v(TAG, "No data found for key " + snapshot.getKey());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
        Log.e(TAG, "Error while loading data! Message: " + error.getMessage() + "; Details: " + error.getDetails());
        SnackbarUtils.showSnackbar(textView, R.string.comm_loading_data_issue);
    }
}
