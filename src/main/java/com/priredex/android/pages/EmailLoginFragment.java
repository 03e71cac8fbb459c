/*
 * Email-and-password sign-in tab. Confirm validates both fields, swaps the form for a progress bar
 * and signs in with Firebase Auth. The completion callback opens LandingPageActivity for a
 * verified email; otherwise it restores the form with a message, and it signs an unverified
 * account back out. Two underlined links open ResetPasswordActivity, and the "type" extra tells it
 * whether to reset a password or resend verification. Views are bound in onCreateView and unbound
 * in onDestroyView, so the callback checks isAdded before touching them.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

import org.apache.commons.lang3.StringUtils;

public class EmailLoginFragment extends Fragment {
    @BindView(R.id.emailLogin_email)
    protected EditText emailLoginEmail;
    @BindView(R.id.emailLogin_pass)
    protected EditText emailLoginPass;
    @BindView(R.id.emailLogin_progressBar)
    protected ProgressBar emailLoginProgressBar;
    @BindView(R.id.emailLogin_resetPassword)
    protected TextView emailLoginResetPassword;
    @BindView(R.id.emailLogin_confirmButton)
    protected Button emailLoginConfirmButton;
    @BindView(R.id.emailLogin_mainWrap)
    protected LinearLayout emailLoginMainWrap;
    @BindView(R.id.emailLogin_resendCode)
    protected TextView emailLoginResendCode;
    /**
     * Set in onCreateView and released in onDestroyView; the bound views are usable only between
     * these two calls.
     */
    Unbinder binder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_email_login, container, false);
        binder = ButterKnife.bind(this, view);

        setupUnderlines();
        return view;
    }


    private void setupUnderlines() {
        // OR-ing the flag adds an underline while keeping the text's existing paint flags.
        emailLoginResendCode.setPaintFlags(emailLoginResendCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        emailLoginResetPassword.setPaintFlags(emailLoginResetPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void showProgress() {
        emailLoginProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        emailLoginProgressBar.setVisibility(View.GONE);
    }

    private void hideForm() {
        emailLoginMainWrap.setVisibility(View.GONE);
    }

    private void showForm() {
        emailLoginMainWrap.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the email first, then the password, and stops at the first failure with a snackbar
     * and focus on that field. An exception during the checks is logged and gives false.
     */
    private boolean isInputValid() {
        try {
            boolean isEmailValid = false;

            if (!StringUtils.isEmpty(emailLoginEmail.getText()) && PriredexUtils.isValidEmail(String.valueOf(emailLoginEmail.getText()))) {
                isEmailValid = true;
            }

            Log.v("EmailLoginFrag", "Email valid: " + isEmailValid);

            if (!isEmailValid) {
                SnackbarUtils.showSnackbar(emailLoginEmail, R.string.edit_profile_email_not_valid);
                emailLoginEmail.requestFocus();

                return false;
            }

            boolean isPasswValid = false;

            // The password needs at least six characters: "abc12" fails, "abc123" passes.
            if (!StringUtils.isEmpty(emailLoginPass.getText()) && emailLoginPass.getText().length() >= 6) {
                isPasswValid = true;
            }

            Log.v("EmailLoginFrag", "Password is valid: " + isPasswValid);

            if (!isPasswValid) {
                SnackbarUtils.showSnackbar(emailLoginPass, R.string.email_register_password_not_valid);
                emailLoginPass.requestFocus();
                return false;

            }

            // Both flags are always true when this line is reached.
            return isEmailValid && isPasswValid;
        } catch (Exception e) {
            Log.e("EmailLoginFrag", "Form validation exception: " + e.getLocalizedMessage());
        }

        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }


    /**
     * The fields are read when the call is made. The result arrives later in onComplete, possibly
     * after the user has left the screen.
     */
    private void signInWithEmail() {
        FirebaseAuth auth = FirebaseAuth.getInstance();

        auth.signInWithEmailAndPassword(emailLoginEmail.getText().toString(), emailLoginPass.getText().toString())
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // A successful sign-in is split on email verification; a failed one
                        // restores the form with a generic error.
                        if (task.isSuccessful()) {

                            Log.v("EmailLoginFrag", "User signed in.");

                            //Check if email is verified
                            if (task.getResult()
                                    .getUser()
                                    .isEmailVerified()) {
                                AnalyticsHub.getInstance().logEvent("EmailLoginSuccessful");
                                //Goto landing page, leaving the form shown for a return here.
                                // Views and screen are touched only while the fragment is still
                                // attached: leaving or rotating the screen unbinds them.
                                if (isAdded()) {
                                    showForm();
                                    hideProgress();
                                    Intent intent = new Intent(getActivity(), LandingPageActivity.class);
                                    startActivity(intent);
                                }

                            } else {
                                // After the message, the unverified account is signed out, so no
                                // session remains and the user must sign in again after verifying.
                                if (isAdded()) {
                                    showForm();
                                    hideProgress();
                                    SnackbarUtils.showSnackbar(emailLoginPass, R.string.email_login_verify_email_message);
                                }

                                //Log out user
                                FirebaseAuth.getInstance().signOut();

                                try {
                                    Log.e("EmailLoginFrag", "SignIn error occurred: " + task.getException().getMessage());
                                } catch (Exception e) {
                                    Log.e("EmailLoginFrag", "SignIn error: " + e.getMessage());
                                }
                            }
                        } else {
                            if (isAdded()) {
                                showForm();
                                hideProgress();

                                SnackbarUtils.showSnackbar(emailLoginPass, R.string.email_login_error_occurred);
                            }
                            try {
                                Log.e("EmailLoginFrag", "Email signIn pass: " + task.getException().getMessage());
                            } catch (Exception e) {
                                Log.e("EmailLoginFrag", "SignIn error: " + e.getMessage());
                            }
                        }
                    }
                });
    }

    @OnClick(R.id.emailLogin_confirmButton)
    public void onConfirmClicked() {
        if (isInputValid()) {
            // The form is hidden and the progress shown before the request, so the button can't be
            // pressed again until a callback restores the form.
            hideForm();
            showProgress();
            signInWithEmail();

            AnalyticsHub.getInstance().logEvent("EmailLoginClicked");
        }
    }

    @OnClick(R.id.emailLogin_resetPassword)
    public void onEmailLoginResetPasswordClicked() {
        // Both links open the same activity; only the "type" extra, "reset" here and
        // "verification" below, tells them apart.
        Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
        intent.putExtra("type", "reset");
        startActivity(intent);
    }

    @OnClick(R.id.emailLogin_resendCode)
    public void onEmailLoginResendCodeClicked() {
        Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
        intent.putExtra("type", "verification");

        startActivity(intent);
    }

}
