/*
 * Lets a phone-login user with no user record pick a display name and then creates that record. A
 * tap on confirm checks the name, disables the button and builds a User from the signed-in
 * FirebaseUser and the name. It writes the User to users/<uid>. Only after the database confirms
 * the write does it set the server-side creation date and move on to LandingPageActivity. A failed
 * write turns the button back on so the user can retry.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.domain.User;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Opened by SmsLoginActivity for a phone user without a users/<uid> record. The user gives a name,
 * the record is written in the shape LandingPageActivity writes for a new user, and the user goes
 * on to LandingPageActivity, which opens the main screen.
 */
public class NewUserActivity extends AppCompatActivity implements DbStructure {
    private static final String TAG = "NewUserAct";

    protected EditText nameEdit;
    protected Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);

        nameEdit = (EditText) findViewById(R.id.newUser_name);
        confirmButton = (Button) findViewById(R.id.newUser_confirm);
        confirmButton.setOnClickListener(v -> onConfirmClicked());
    }

    /**
     * The name needs 3 or more characters, as in the email registration form.
     */
    private void onConfirmClicked() {
        if (StringUtils.isEmpty(nameEdit.getText()) || nameEdit.getText().length() <= 2) {
            SnackbarUtils.showSnackbar(nameEdit, R.string.edit_profile_name_too_short);
            nameEdit.requestFocus();
            return;
        }
        // Disabled until the write callback runs, so repeated taps cannot start a second write of
        // the same record; the error branch turns it back on.
        confirmButton.setEnabled(false);
        createUser(nameEdit.getText().toString());
    }

    private void createUser(String name) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // The record is keyed by the auth uid, so a repeated write for the same user replaces the
        // same node rather than adding one. This assumes a signed-in user, which is how this
        // screen is reached.
        final DatabaseReference usersRef = FirebaseDatabase.getInstance().getReference().child(DB_USERS).child(firebaseUser.getUid());

        // The last argument is the verification value: 2 under limited login, otherwise 1.
        int loginVerificationNeeded = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.limitedLoginEnabled) ? 2 : 1;
        User newUser = new User(firebaseUser.getUid(), firebaseUser.getEmail(), name, "", System.currentTimeMillis(), true, String.valueOf(firebaseUser.getPhotoUrl()), String.valueOf(firebaseUser.getPhotoUrl()), firebaseUser.getEmail(), name, loginVerificationNeeded);
        Log.v(TAG, "Creating new user using object: " + new Gson().toJson(newUser));
        usersRef.setValue(newUser, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                if (error == null) {
                    Log.v(TAG, "New user created!");
                    // Runs only after a successful write. It replaces the creation date child with
                    // the database server's timestamp, so the stored time does not depend on the
                    // device clock.
                    usersRef.child(DB_PROP_CREATION_DATE).setValue(ServerValue.TIMESTAMP);
                    startActivity(new Intent(NewUserActivity.this, LandingPageActivity.class));
                    // Closed so that back from the landing page does not return to the name form.
                    finish();
                } else {
                    Log.e(TAG, "Unable to create new user! Error: " + error.getMessage());
                    confirmButton.setEnabled(true);
                    SnackbarUtils.showSnackbar(nameEdit, R.string.email_login_error_occurred);
                }
            }
        });
    }
}
