package com.priredex.android.pages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.R;

/**
 * Lets the signed-in user link an email (LinkEmailActivity) or a phone number (SmsLoginActivity
 * in "link" mode) to the account, and shows which kind was linked from the "linkingType" the
 * screen returns with RESULT_OK: "emailLinking" or "phoneLinking".
 */
public class LinkAccountsActivity extends AppCompatActivity {
    private static final String TAG = "LinkAccountsAct";
    /**
     * One request code serves both link screens; the result's "linkingType" tells which one
     * finished.
     */
    private static final int RC_LINK_ACCOUNT = 9101;

    protected Button linkEmailButton;
    protected Button linkPhoneButton;
    protected TextView linkResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_accounts);

        linkEmailButton = (Button) findViewById(R.id.linkAccounts_email);
        linkPhoneButton = (Button) findViewById(R.id.linkAccounts_phone);
        linkResult = (TextView) findViewById(R.id.linkAccounts_result);

        linkEmailButton.setOnClickListener(v -> onLinkEmailClicked());
        linkPhoneButton.setOnClickListener(v -> onLinkPhoneClicked());
    }

    /**
     * A user whose email is not verified yet gets LinkEmailActivity's verification panel
     * ("verified" false); without an email the plain launch shows the form.
     */
    private void onLinkEmailClicked() {
        Intent intent = new Intent(this, LinkEmailActivity.class);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null && user.getEmail() != null) {
            intent.putExtra("verified", user.isEmailVerified());
        }
        startActivityForResult(intent, RC_LINK_ACCOUNT);
    }

    private void onLinkPhoneClicked() {
        Intent intent = new Intent(this, SmsLoginActivity.class);
        // The value "link" starts SmsLoginActivity in link mode instead of a sign-in.
        intent.putExtra("linkAccounts", "link");
        startActivityForResult(intent, RC_LINK_ACCOUNT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "OnActivityResult: " + requestCode + "; ResultCode: " + resultCode);
        // A cancelled result, a result without data or an unknown linkingType leaves the text as
        // it is.
        if (requestCode == RC_LINK_ACCOUNT && resultCode == RESULT_OK && data != null) {
            String linkingType = data.getStringExtra("linkingType");
            // The constant comes first, so a missing extra (null) matches neither branch.
            if ("emailLinking".equals(linkingType)) {
                linkResult.setText(R.string.link_accounts_email_linked);
            } else if ("phoneLinking".equals(linkingType)) {
                linkResult.setText(R.string.link_accounts_phone_linked);
            }
        }
    }
}
