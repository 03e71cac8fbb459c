package com.priredex.android.pages;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.priredex.android.R;
import com.priredex.android.custom.ILoginVerificationNeededValues;

/**
 * Shown to a user whose loginVerificationNeeded is 3: it only says that the account is blocked.
 */
public class BlockedUserActivity extends AppCompatActivity implements ILoginVerificationNeededValues {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only the layout is set. No listener is attached, and none of the interface's values is
        // read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_user);
    }
}
