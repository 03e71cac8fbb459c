/*
 * Checks an entered code with a single read of its one-time-use node. When the node's active flag
 * is true, it writes false to that flag, then sets the user's verification field and opens
 * MainActivity once that write succeeds. The confirm button stays disabled from the click until an
 * outcome. Each failure path enables it again and shows a snackbar. The write that marks the code
 * used is not awaited before the user update starts.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.ILoginVerificationNeededValues;
import com.priredex.android.util.SnackbarUtils;

/**
 * Shown under invite-only login to a user whose loginVerificationNeeded is 2. A code handed out
 * from a profile (loginCodes/oneTimeUse/<code>, active while unused) is marked used, the user's
 * loginVerificationNeeded becomes 1 and the main screen opens. An unknown or used code keeps the
 * user here with a message.
 */
public class InviteOnlyCodeActivity extends AppCompatActivity implements DbStructure, ILoginVerificationNeededValues {
    private static final String TAG = "InviteOnlyCodeAct";

    protected EditText codeEdit;
    protected Button confirmButton;

    private DatabaseReference databaseRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_only_code);

        // Looked up directly with findViewById; no binding class is used here.
        codeEdit = (EditText) findViewById(R.id.inviteOnlyCode_code);
        confirmButton = (Button) findViewById(R.id.inviteOnlyCode_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClicked());

        // Root reference; each path is built from it with the DbStructure node constants.
        databaseRef = FirebaseDatabase.getInstance().getReference();
    }

    private void onConfirmClicked() {
        // Trimmed so leading or trailing spaces do not cause a lookup miss; an empty code is
        // refused without a database read.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            SnackbarUtils.showSnackbar(codeEdit, R.string.invite_code_invalid);
            return;
        }
        // Disabled so a second tap cannot start another check while the first read is pending.
        confirmButton.setEnabled(false);
        // The catch covers exceptions thrown before the read starts, such as child() rejecting a
        // code that contains characters Firebase does not allow in paths (., #, $, [ or ]).
        try {
            checkCode(code);
        } catch (Exception e) {
            Log.e(TAG, "Code check error: " + e.getMessage(), e);
            confirmButton.setEnabled(true);
            SnackbarUtils.showSnackbar(codeEdit, R.string.invite_code_invalid);
        }
    }

    private void checkCode(String code) {
        // The code itself is used as the key, so the lookup matches it exactly, case included.
        final DatabaseReference codeRef = databaseRef.child(DB_INVITE_CODES_NODE).child(DB_INVITE_CODE_TYPE_ONE_TIME_USE).child(code);
        codeRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // An absent code node or an absent active field gives null, which is handled the
                // same as false.
                Boolean active = snapshot.child("active").getValue(Boolean.class);
                if (Boolean.TRUE.equals(active)) {
                    Log.v(TAG, "Code valid");
                    // Written without a completion listener; verifyUser starts right away and does
                    // not wait for this write.
                    codeRef.child("active").setValue(false);
                    verifyUser();
                } else {
                    Log.v(TAG, "Code unknown or used");
                    confirmButton.setEnabled(true);
                    SnackbarUtils.showSnackbar(codeEdit, R.string.invite_code_invalid);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                Log.e(TAG, "Code read error: " + error.getMessage());
                confirmButton.setEnabled(true);
                SnackbarUtils.showSnackbar(codeEdit, R.string.comm_loading_data_issue);
            }
        });
    }

    /**
     * Sets users/<uid>/loginVerificationNeeded to 1 and, once stored, opens the main screen.
     */
    private void verifyUser() {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The value 1 is written with a completion listener, so navigation waits until the server
        // has accepted the write.
        databaseRef.child(DB_USERS).child(uid).child(LOGIN_VERIFICATION_NEEDED).setValue(1, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    // finish removes the code screen, so the back key from the main screen does
                    // not return here.
                    startActivity(new Intent(InviteOnlyCodeActivity.this, MainActivity.class));
                    finish();
                } else {
                    Log.e(TAG, "Unable to update user! Error: " + error.getMessage());
                    confirmButton.setEnabled(true);
                    SnackbarUtils.showSnackbar(codeEdit, R.string.email_login_error_occurred);
                }
            }
        });
    }
}
