/*
 * Records this device's messaging token for the signed-in user whenever the token is issued or
 * refreshed, storing true under userDevices/{uid}/{token}.
 */
package com.priredex.android.common;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService implements DbStructure {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "DEVICE TOKEN: Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Stores the token under the current user's devices node in the database.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        try {

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser user = mAuth.getCurrentUser();

            if (user != null) {
                Log.v(TAG, "Sending token to server");
                // The token is the key, so each of a user's devices gets its own child. A repeated
                // token rewrites the same node instead of adding another.
                FirebaseDatabase.getInstance().getReference()
                        .child(DB_USER_DEVICES)
                        .child(user.getUid())
                        .child(token)
                        .setValue(true);
            } else {
                // Without a signed-in user nothing is stored for this refresh.
                Log.w(TAG, "Token skipped, user not logged in!");
            }
        } catch (Exception e) {
            // Any exception inside the try is logged and swallowed rather than passed back to
            // onTokenRefresh.
            Log.e(TAG, "Error updating token: " + e.getMessage(), e);
        }
    }
}
