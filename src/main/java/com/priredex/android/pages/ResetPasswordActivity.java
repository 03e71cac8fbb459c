/*
 * Serves two flows chosen by the intent extra type. "reset" sends a password-reset email to the
 * typed address. "verification" signs in with email and password, requests a new verification
 * email and signs out. onCreate binds the views and reads type, which also sets whether the
 * password field shows and which title appears. Confirm validates the input for the current type
 * and starts the matching Firebase Auth call. On success it shows a snackbar and opens
 * EmailLoginActivity a second later; on failure it shows a snackbar and logs.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.priredex.android.R;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Used for resetting user password
 */
public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Starts empty and is replaced by the extra. A value other than reset or verification passes
     * email-only validation but starts no request on confirm.
     */
    private String type = "";

    @BindView(R.id.resetPassword_title)       protected TextView       resetPasswordTitle;
    @BindView(R.id.resetPassword_backWrap)    protected RelativeLayout resetPasswordBackWrap;
    @BindView(R.id.resetPassword_email)       protected EditText       resetPasswordEmail;
    @BindView(R.id.resetPassword_password)    protected EditText       resetPasswordPassword;
    @BindView(R.id.resetPassword_confirm)     protected Button         resetPasswordConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_password);

        ButterKnife.bind(this);
        setupTitle();
    }

    private void setupTitle () {
        readIntentType();

        // Only the verification flow needs a password, so only it makes the password field
        // visible. Otherwise the field keeps the visibility set by the layout.
        if ("verification".equals(type)) {
            resetPasswordPassword.setVisibility(View.VISIBLE);
            resetPasswordTitle.setText(R.string.resend_mail_title);
        } else {
            resetPasswordTitle.setText(R.string.reset_password_title);
        }
    }

    private void readIntentType () {
        if (getIntent().getExtras() != null) {
            type = getIntent().getExtras().getString("type");
        } else {
            Log.e("ResetPassAct", "Intent data is null");
        }
    }

    @OnClick(R.id.resetPassword_backWrap)
    public void onBackClicked () {
        onBackPressed();
    }

    private boolean validateInput() {
        boolean isValid = false;
        try {
            // The Editable is checked as a CharSequence. The email must be non-empty and pass
            // PriredexUtils.isValidEmail, and this check comes before any password check.
            boolean isEmailValid    = !StringUtils.isEmpty(resetPasswordEmail.getText()) && PriredexUtils.isValidEmail(String.valueOf(resetPasswordEmail.getText()));

            Log.v("ResetPassAct", "Email valid: " + isEmailValid);

            if (!isEmailValid) {
                SnackbarUtils.showSnackbar(resetPasswordEmail, R.string.edit_profile_email_not_valid);
                resetPasswordEmail.requestFocus();
                return false;
            }

            // In the verification flow the password needs at least 6 characters. For example,
            // "abc12" is rejected with a snackbar and focus moves to the field, while "abc123"
            // passes.
            if ("verification".equals(type)) {
                // Validate password
                boolean isPasswordValid = !StringUtils.isEmpty(resetPasswordPassword.getText()) && resetPasswordPassword.getText().length() >= 6;

                Log.v("ResetPassAct", "Password is valid: " + isPasswordValid);

                if (!isPasswordValid) {
                    SnackbarUtils.showSnackbar(resetPasswordPassword, R.string.email_register_password_not_valid);
                    resetPasswordPassword.requestFocus();
                    return false;
                }

                isValid = isEmailValid && isPasswordValid;
            } else { // Reset scenario, password isn't required
                isValid = isEmailValid;
            }
        } catch (Exception e) {
            // An exception during validation leaves isValid false, so confirm does nothing.
            Log.e("ResetPassAct", "Validation error: " + e.getMessage());
        }

        return isValid;
    }

    @OnClick(R.id.resetPassword_confirm)
    public void onConfirmClicked () {
        if (validateInput()) {
            if ("reset".equals(type)) {
                sendResetEmail();
            } else if ("verification".equals(type)) {
                signInAndSendVerification();
            }
        }
    }

    private void sendResetEmail() {
            // The completion listener reports the outcome. On failure, the try keeps any error
            // raised while reading the exception inside the callback.
            FirebaseAuth.getInstance()
                .sendPasswordResetEmail(resetPasswordEmail.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            SnackbarUtils.showSnackbar(resetPasswordEmail, R.string.reset_password_success);
                            redirectToEmailLogin();
                        } else {
                            SnackbarUtils.showSnackbar(resetPasswordEmail, R.string.email_login_error_occurred);
                            try {
                                Log.e("ResetPassAct", "Password reset error: " + task.getException().getMessage());
                            } catch (Exception e) {
                                Log.e("ResetPassAct", e.getMessage());
                            }
                        }
                    }
                });
    }

    private void signInAndSendVerification () {
        FirebaseAuth.getInstance()
            .signInWithEmailAndPassword(resetPasswordEmail.getText().toString(), resetPasswordPassword.getText().toString())
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {

                        // The verification email is requested from the newly signed-in user. The
                        // session is then ended at once, without waiting for that request to
                        // finish.
                        task.getResult().getUser().sendEmailVerification();
                        FirebaseAuth.getInstance().signOut();
                        SnackbarUtils.showSnackbar(resetPasswordPassword, R.string.email_register_verification_code_sent);
                        redirectToEmailLogin();
                    } else {
                        // Invalid credentials and an unknown or disabled account each get their
                        // own message; any other failure is only logged.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            SnackbarUtils.showSnackbar(resetPasswordPassword, R.string.reset_password_invalid);
                        } else if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                            SnackbarUtils.showSnackbar(resetPasswordPassword, R.string.reset_password_no_user);
                        }
                        try {
                            Log.e("ResetPassAct", task.getException().getMessage());
                        } catch (Exception e) {
                            Log.e("ResetPassAct", e.getMessage());
                        }
                    }
                }
            });
    }

    private void redirectToEmailLogin() {
        // Delays the start of EmailLoginActivity by 1000 ms, so the snackbar shown just before
        // stays visible in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ResetPasswordActivity.this, EmailLoginActivity.class));
            }
        }, 1000);
    }
}
