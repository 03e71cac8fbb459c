/*
 * Runs the email sign-up screen by checking the form and then registering the account through
 * three asynchronous Firebase calls. Each call is started from the previous one's success
 * callback: create the user, set its display name, send the verification mail. While the chain
 * runs the form is hidden and the progress bar shown. A failed step restores the form, and a sent
 * mail leads to a sign-out and the login screen one second later. The view fields are filled in
 * onCreateView and nulled in onDestroyView, so the failure paths and the delayed step check
 * isAdded first.
 */
package com.priredex.android.pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;
import com.priredex.android.util.PriredexUtils;

import org.apache.commons.lang3.StringUtils;

public class EmailRegisterFragment extends Fragment {

  private static final String TAG = "EmailRegisterFrag";
  /**
   * Holds the binding made in onCreateView; once onDestroyView releases it, the bound view fields
   * are null.
   */
  private Unbinder unbinder;

  @BindView(R.id.emailRegister_name)
  protected EditText emailRegisterName;

  @BindView(R.id.emailRegister_email)
  protected EditText emailRegisterEmail;

  @BindView(R.id.emailRegister_pass)
  protected EditText emailRegisterPass;

  @BindView(R.id.emailRegister_confirmPass)
  protected EditText emailRegisterConfirmPass;

  @BindView(R.id.emailRegister_registerButton)
  protected Button emailRegisterRegisterButton;

  @BindView(R.id.emailRegister_progressBar)
  protected ProgressBar emailRegisterProgressBar;

  @BindView(R.id.emailRegister_mainWrap)
  protected LinearLayout emailRegisterMainWrap;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View inflatedView = inflater.inflate(R.layout.fragment_email_register, container, false);
    unbinder = ButterKnife.bind(this, inflatedView);
    return inflatedView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  private void showProgressBar() {
    emailRegisterProgressBar.setVisibility(View.VISIBLE);
  }

  private void hideProgressBar() {
    // GONE rather than INVISIBLE, so the hidden view takes no room in the layout.
    emailRegisterProgressBar.setVisibility(View.GONE);
  }

  private void hideMainWrap() {
    emailRegisterMainWrap.setVisibility(View.GONE);
  }

  private void showMainWrap() {
    emailRegisterMainWrap.setVisibility(View.VISIBLE);
  }

  @OnClick(R.id.emailRegister_registerButton)
  public void onRegisterClicked() {
    // When a check fails, validateInputs has already shown its snackbar and the form stays visible
    // for editing.
    if (validateInputs()) {
      AnalyticsHub.getInstance().logEvent("EmailRegisterClicked");

      // remove the form, show progressbar
      hideMainWrap();
      // The bar is hidden again only when a step fails; the success path leaves it showing.
      showProgressBar();

      // create the user
      createUser(emailRegisterEmail.getText().toString(), emailRegisterPass.getText().toString());
    }
  }

  /**
   * Checks the fields in a fixed order and stops at the first failure, showing that field's
   * message and focusing it. Any exception is logged and yields false.
   */
  private boolean validateInputs() {
    boolean retValue = false;
    try {
      // More than two characters are needed: "Al" fails and "Ann" passes.
      boolean nameIsValid = !StringUtils.isEmpty(emailRegisterName.getText()) && emailRegisterName.getText().length() > 2;
      Log.v(TAG, "Name valid: " + nameIsValid);
      if (!nameIsValid) {
        SnackbarUtils.showSnackbar(emailRegisterName, R.string.edit_profile_name_too_short);
        emailRegisterName.requestFocus();
        return false;
      }


      boolean emailIsValid = !StringUtils.isEmpty(emailRegisterEmail.getText()) &&
              PriredexUtils.isValidEmail(String.valueOf(emailRegisterEmail.getText()));
      Log.v(TAG, "Email valid: " + emailIsValid);
      if (!emailIsValid) {
        SnackbarUtils.showSnackbar(emailRegisterEmail, R.string.edit_profile_email_not_valid);
        emailRegisterEmail.requestFocus();
        return false;
      }

      // Six characters is the minimum: "abc12" fails and "abc123" passes; nothing is trimmed, so
      // spaces count.
      boolean passIsValid = !StringUtils.isEmpty(emailRegisterPass.getText()) && emailRegisterPass.getText()
              .length() >= 6;
      Log.v(TAG, "Password is valid: " + passIsValid);
      if (!passIsValid) {
        SnackbarUtils.showSnackbar(emailRegisterPass, R.string.email_register_password_not_valid);
        emailRegisterPass.requestFocus();
        return false;
      }

      // Exact, case-sensitive match of the two texts, so "Secret1" against "secret1" fails.
      boolean confirmPassIsValid = emailRegisterConfirmPass.getText().toString()
              .equals(emailRegisterPass.getText()
                      .toString());
      Log.v(TAG, "Confirm is valid: " + confirmPassIsValid);
      if (!confirmPassIsValid) {
        SnackbarUtils.showSnackbar(emailRegisterConfirmPass, R.string.email_register_passwords_not_matching);
        emailRegisterConfirmPass.requestFocus();
        return false;
      }


      // Each earlier check returns on failure, so reaching this point means all four hold.
      if (nameIsValid && emailIsValid && passIsValid && confirmPassIsValid) {
        retValue = true;
      }
    } catch (Exception ex) {
      Log.e(TAG, ex.getLocalizedMessage());
    }
    return retValue;
  }

  /**
   * Starts the chain. On success it continues with updateDisplayName; otherwise it restores the
   * form and shows a snackbar only for exceptions of type FirebaseAuthUserCollisionException.
   */
  private void createUser(String email, String password) {
    // The email and password go to Firebase exactly as typed, untrimmed.
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    final String displayName = emailRegisterName.getText().toString();
    firebaseAuth.createUserWithEmailAndPassword(email, password)
            .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
              @Override
              public void onComplete(Task<AuthResult> task) {
                // Task listeners added without an executor run on the main thread, so the views
                // may be touched here directly.
                if (task.isSuccessful()) {
                  AnalyticsHub.getInstance().logEvent("EmailLoginUserCreated");
                  Log.v(TAG, "User created successfully");
                  // The name was read from the field when the button was clicked, so the chain
                  // goes on after the screen was left or rotated.
                  updateDisplayName(displayName, task.getResult().getUser());
                } else {
                  // The views are unbound once the screen was left or rotated.
                  if (isAdded()) {
                    // the email was already used
                    if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                      // Other creation failures restore the form without a message.
                      SnackbarUtils.showSnackbar(emailRegisterRegisterButton, R.string.email_register_account_exists);
                    }

                    hideProgressBar();
                    showMainWrap();
                  }

                  try {
                    // The catch logs a fallback line if reading the exception itself throws, as
                    // when it is null.
                    Log.e(TAG, "Error while registering: " + task.getException().getMessage());
                  } catch (Exception ex) {
                    Log.e(TAG, "User creation error: " + ex.getMessage());
                  }
                }
              }
            });
  }

  /**
   * Second step: success moves on to sendVerificationEmail, and failure restores the form without
   * a snackbar even though the account already exists.
   */
  private void updateDisplayName(final String displayName, final FirebaseUser user) {
    UserProfileChangeRequest profileChangeRequest =
            new UserProfileChangeRequest.Builder()
                    .setDisplayName(displayName)
                    .build();

    user.updateProfile(profileChangeRequest)
            .addOnCompleteListener(new OnCompleteListener<Void>() {
              @Override
              public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                  Log.v(TAG, "Name updated successfully");
                  sendVerificationEmail(user);
                } else {
                  if (isAdded()) {
                    hideProgressBar();
                    showMainWrap();
                  }

                  try {
                    Log.e(TAG, task.getException().getLocalizedMessage());
                  } catch (Exception ex) {
                    Log.e(TAG, "Display name update error: " + ex.getMessage());
                  }
                }
              }
            });
  }

  /**
   * Last step: on success it reports the sent mail and schedules the sign-out and login screen; on
   * failure it restores the form and shows a generic error.
   */
  private void sendVerificationEmail(FirebaseUser user) {
    user.sendEmailVerification()
            .addOnCompleteListener(new OnCompleteListener<Void>() {
              @Override
              public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                  Log.v(TAG, "Verification mail sent.");
                  SnackbarUtils.showSnackbar(emailRegisterConfirmPass, R.string.email_register_verification_code_sent);
                  AnalyticsHub.getInstance().logEvent("EmailRegisterSuccessful");

                  // logout
                  new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      // Runs even when the fragment is no longer added, so the new account is
                      // signed out in that case too.
                      FirebaseAuth.getInstance().signOut();

                      // The login screen is started on top, unless the screen was left or rotated
                      // meanwhile; this fragment's activity is not finished here.
                      if (isAdded()) {
                        Intent emailLoginIntent = new Intent(getActivity(), EmailLoginActivity.class);
                        startActivity(emailLoginIntent);
                      }
                    }
                  }, 1000);
                } else {
                  if (isAdded()) {
                    hideProgressBar();
                    showMainWrap();

                    SnackbarUtils.showSnackbar(emailRegisterConfirmPass, R.string.email_register_error_occurred);
                  }
                  try {
                    Log.e(TAG, task.getException().getLocalizedMessage());
                  } catch (Exception ex) {
                    Log.e(TAG, "Verification mail error: " + ex.getMessage());
                  }
                }
              }
            });
  }
}
