/*
 * Lets the signed-in Firebase user attach an email and password to their account. When it is
 * started with a "verified" extra of false, it first shows a verify-email panel, from which the
 * mail can be resent or the email and password changed. onCreate binds the views, and setupViews
 * reads the current user and the intent into hasEmail and verified, which pick the panel to show.
 * Confirming validates the three inputs and then either links a new email credential or, once the
 * change-credentials link has swapped the button listener, updates the email and then the password
 * in sequence. Each successful path requests a verification email and finishes the activity.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

import org.apache.commons.lang3.StringUtils;

public class LinkEmailActivity extends AppCompatActivity {

    /**
     * The ButterKnife fields are assigned directly by LinkEmailActivity_ViewBinding during bind
     * and set to null on unbind, so they cannot be private.
     */
    @BindView(R.id.linkEmail_backButtonAnim)
    protected Button backButton;

    @BindView(R.id.linkEmail_password)
    protected EditText linkEmailPassword;

    @BindView(R.id.linkEmail_confirmPassword)
    protected EditText linkEmailConfirmPassword;

    @BindView(R.id.linkEmail_confirmPasswordButton)
    protected Button confirmPasswordButton;

    @BindView(R.id.linkEmail_emailWrap)
    protected LinearLayout linkEmailEmailWrap;

    @BindView(R.id.linkEmail_email)
    protected EditText linkEmailEmailEdit;

    @BindView(R.id.linkEmail_verifyEmailWrap)
    protected LinearLayout linkEmailVerifyEmailWrap;

    @BindView(R.id.linkEmail_mainWrap)
    protected LinearLayout linkEmailMainWrap;

    @BindView(R.id.linkEmail_sendMail)
    protected TextView linkEmailSendMail;

    @BindView(R.id.linkEmail_changeCredentials)
    protected TextView linkEmailChangeCredentials;

    private static final String TAG = "LinkEmailAct";
    /**
     * True only when a current user exists and has a non-empty email. It decides whether the
     * linked credential uses the account's email or the typed one.
     */
    private boolean hasEmail;
    /**
     * True when the intent has no extras at all or its "verified" extra is true. A non-null Bundle
     * without the key reads as false, so any extras lacking it lead to the verify panel.
     */
    private boolean verified;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_email);
        // Must come after setContentView, because binding looks up views in the inflated layout,
        // and setupViews uses the bound fields.
        ButterKnife.bind(this);

        setupViews();
    }

    private void setupViews() {
        // Fills hasEmail and verified before the branches below read them.
        loadState();

        // Example: an intent carrying verified=false hides the main panel, shows the verify panel
        // and leaves the email field untouched.
        if (!verified) {
            showVerifyEmailState();
        } else {
            // When there is no email, the input wrapper is shown so the user can type one. The
            // else branch is reached only when hasEmail is true, which already guarantees a
            // current user with an email.
            if (!hasEmail) {
                linkEmailEmailWrap.setVisibility(View.VISIBLE);
            } else {
                linkEmailEmailEdit.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void loadState() {
        // Short-circuit && checks each getCurrentUser result in order, so the later calls run only
        // when the earlier checks passed.
        hasEmail = FirebaseAuth.getInstance().getCurrentUser() != null
                && FirebaseAuth.getInstance().getCurrentUser().getEmail() != null
                && !FirebaseAuth.getInstance().getCurrentUser().getEmail().isEmpty();

        verified = getIntent().getExtras() == null
                || getIntent().getExtras().getBoolean("verified");

    }

    private void showVerifyEmailState() {
        linkEmailMainWrap.setVisibility(View.GONE);
        linkEmailVerifyEmailWrap.setVisibility(View.VISIBLE);

        // OR-ing in the flag keeps the existing paint flags and adds underlining to both text
        // views.
        linkEmailSendMail.setPaintFlags(linkEmailSendMail.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkEmailChangeCredentials.setPaintFlags(linkEmailChangeCredentials.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Reverses the panel visibility set by showVerifyEmailState but leaves the underline flags in
     * place.
     */
    private void showMainState() {
        linkEmailMainWrap.setVisibility(View.VISIBLE);
        linkEmailVerifyEmailWrap.setVisibility(View.GONE);
    }

    /**
     * Replaces the listener the binding installed, which calls onConfirmClicked. After this,
     * confirm updates the existing account's email and password instead of linking a new
     * credential. Calling it again just installs an equivalent listener.
     */
    private void setupConfirmPasswordButton() {
        confirmPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    updateEmailAndPassword(linkEmailEmailEdit.getText().toString(), linkEmailPassword.getText().toString());
                }
            }
        });
    }

    private AuthCredential createCredential(String email, String password) {
        return EmailAuthProvider.getCredential(email, password);
    }

    /**
     * Attaches the email/password credential to the current user. On success the result intent
     * carries linkingType "emailLinking". The verification email is requested and finish runs
     * right away, without waiting for that request to complete.
     */
    private void linkCredential(final AuthCredential credential) {
        FirebaseAuth.getInstance()
                .getCurrentUser()
                .linkWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        Intent retData = new Intent(LinkEmailActivity.this, LinkAccountsActivity.class);
                        if (task.isSuccessful()) {
                            Log.d(TAG, "Successful linking!");
                            retData.putExtra("linkingType", "emailLinking");
                            setResult(RESULT_OK, retData);
                            sendVerificationEmail();
                            finish();
                        } else {
                            //linking error
                            setResult(RESULT_CANCELED);
                            // On failure the result is RESULT_CANCELED. A recent-login error keeps
                            // the screen open with a snackbar, and any other error closes it.
                            if (task.getException() instanceof FirebaseAuthRecentLoginRequiredException) {
                                SnackbarUtils.showSnackbar(linkEmailPassword, R.string.link_email_sensitive_operation);
                            } else {
                                finish();
                            }
                            Log.e(TAG, "Linking error: " + task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    private boolean validateInputs() {
        boolean isValid = false;
        try {
            // False for an empty field or for text that PriredexUtils.isValidEmail rejects.
            boolean emailValid = !(StringUtils.isEmpty(linkEmailEmailEdit.getText())
                    || !PriredexUtils.isValidEmail(String.valueOf(linkEmailEmailEdit.getText())));
            Log.v(TAG, "Email valid: " + emailValid);
            if (!emailValid) {
                SnackbarUtils.showSnackbar(linkEmailEmailEdit, R.string.edit_profile_email_not_valid);
                linkEmailEmailEdit.requestFocus();

                return false;
            }

            // The password must have at least 6 characters.
            boolean passwordValid = !(StringUtils.isEmpty(linkEmailPassword.getText())
                    || linkEmailPassword.getText().length() < 6);
            Log.v(TAG, "Password is valid: " + passwordValid);
            if (!passwordValid) {
                SnackbarUtils.showSnackbar(linkEmailPassword, R.string.email_register_password_not_valid);
                linkEmailPassword.requestFocus();

                return false;
            }

            // Exact, case-sensitive comparison; it runs only after the password itself has passed.
            boolean confirmPasswordValid = linkEmailConfirmPassword.getText().toString()
                    .equals(linkEmailPassword.getText().toString());
            Log.v(TAG, "Confirm is valid: " + confirmPasswordValid);
            if (!confirmPasswordValid) {
                SnackbarUtils.showSnackbar(linkEmailConfirmPassword, R.string.email_register_passwords_not_matching);
                linkEmailConfirmPassword.requestFocus();

                return false;
            }
            // This line is reached only when all three checks passed, so isValid becomes true
            // here.
            isValid = emailValid && passwordValid && confirmPasswordValid;
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        return isValid;
    }

    /**
     * Sends the mail to the current user's address. Success logs an analytics event, and both
     * outcomes show a snackbar anchored on the email wrapper.
     */
    private void sendVerificationEmail() {
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            AnalyticsHub.getInstance().logEvent("LinkingEmailSuccessful");
                            SnackbarUtils.showSnackbar(linkEmailEmailWrap, R.string.email_register_verification_code_sent);
                        } else {
                            SnackbarUtils.showSnackbar(linkEmailEmailWrap, R.string.email_login_error_occurred);
                            // The inner try catches a failure while reading the exception's
                            // message, such as a null exception, and logs that failure instead.
                            try {
                                Log.e(TAG, "Mail verification error: "
                                        + task.getException().getMessage());
                            } catch (Exception e) {
                                Log.e(TAG, "Mail verification error: " + e.getMessage());
                            }
                        }
                    }
                });
    }


    /**
     * Bound to the confirm button by LinkEmailActivity_ViewBinding, and active until
     * onChangeCredentialsClicked replaces that listener. With hasEmail, the account's own email is
     * paired with the typed password and the email field is ignored; otherwise the typed email is
     * used.
     */
    @OnClick(R.id.linkEmail_confirmPasswordButton)
    public void onConfirmClicked() {
        if (validateInputs()) {
            if (hasEmail) {
                linkCredential(createCredential(FirebaseAuth.getInstance().getCurrentUser().getEmail(), linkEmailPassword.getText().toString()));
            } else {
                linkCredential(createCredential(linkEmailEmailEdit.getText().toString(), linkEmailPassword.getText().toString()));
            }
        }
    }

    /**
     * Resend link in the verify panel; it sends to the address already on the account.
     */
    @OnClick(R.id.linkEmail_sendMail)
    public void onSendClicked() {
        sendVerificationEmail();
    }

    /**
     * Switches to the main panel, shows the email input and reroutes the confirm button to
     * updateEmailAndPassword.
     */
    @OnClick(R.id.linkEmail_changeCredentials)
    public void onChangeCredentialsClicked() {
        showMainState();
        linkEmailEmailWrap.setVisibility(View.VISIBLE);
        setupConfirmPasswordButton();
    }

    /**
     * Chains two Firebase calls: the password update starts only after the email update succeeds,
     * so a failed password update leaves the new email in place. After both succeed, a
     * verification email is requested and finish is posted to run 1000 ms later on the thread's
     * looper.
     */
    private void updateEmailAndPassword(final String email, final String password) {
        FirebaseAuth.getInstance().getCurrentUser()
                .updateEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {

                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            FirebaseAuth.getInstance().getCurrentUser()
                                    .updatePassword(password)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                sendVerificationEmail();
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        finish();
                                                    }
                                                }, 1000);
                                            } else {
                                                Log.e(TAG, "Password update error: " + task.getException().getMessage());
                                                SnackbarUtils.showSnackbar(linkEmailEmailWrap, R.string.email_login_error_occurred);
                                            }
                                        }
                                    });
                        } else {
                            // Only a recent-login error shows a snackbar; any other email-update
                            // failure is only logged.
                            if (task.getException() instanceof FirebaseAuthRecentLoginRequiredException) {
                                SnackbarUtils.showSnackbar(linkEmailPassword, "Ova operacija je osetljiva, morate se odjaviti i ponovo prijaviti kako bi povezali nalog.");
                            }
                            Log.e(TAG, "Mail update error: " + task.getException().getMessage());
                        }
                    }
                });
    }

}
