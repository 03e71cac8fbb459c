/*
 * Runs phone-number sign-in with Firebase, or links a phone number to the already signed-in user
 * when the "linkAccounts" extra is "link". setupScreen reads the extras and current user, then
 * builds a two-minute countdown. A confirm-phone click calls sendVerificationCode. Its onCodeSent
 * fades the phone input out and the countdown in, and binds the confirm-code button to the
 * verification id. A confirm-code click builds a credential and either links it (finishing with a
 * result) or signs in and routes by whether a "users" record exists. If the timer expires, the
 * screen returns to phone entry so a new code can be requested.
 */
package com.priredex.android.pages;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hbb20.CountryCodePicker;
import com.priredex.android.R;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.SnackbarUtils;

import java.util.concurrent.TimeUnit;

/**
 * State is shared across the async callbacks: linkingMode and user pick the auth path, and
 * countDownTimer is started by the fade-in animation and cancelled in onStop.
 */
public class SmsLoginActivity extends AppCompatActivity {

    @BindView(R.id.smsLogin_backButtonAnim)
    protected Button backButtonAnim;
    @BindView(R.id.smsLogin_codeEditText)
    protected EditText codeEditText;
    @BindView(R.id.smsLogin_confirmCode)
    protected Button confirmCode;
    @BindView(R.id.smsLogin_countdownWrap)
    protected RelativeLayout countdownWrap;
    @BindView(R.id.smsLogin_countdownText)
    protected TextView countdownText;
    @BindView(R.id.smsLogin_phoneNumberEdit) protected EditText phoneNumberEdit;
    @BindView(R.id.smsLogin_confirmPhone) protected Button confirmPhone;
    @BindView(R.id.smsLogin_phoneNumberWrap) protected RelativeLayout phoneNumberWrap;
    @BindView(R.id.smsLogin_codeExplonation) protected TextView codeExplonation;
    @BindView(R.id.smsLogin_countryCodePicker) protected CountryCodePicker countryCodePicker;
    @BindView(R.id.smsLogin_loading)
    ProgressBar loading;

    /**
     * Holds the "linkAccounts" extra and stays null without extras; only the exact value "link"
     * selects linking and makes timer expiry show its error for a signed-in user.
     */
    private String linkingMode;

    /**
     * Created only in the else branch of setupScreen, so it stays null when a signed-in user
     * arrives without extras.
     */
    private CountDownTimer countDownTimer;
    /**
     * Captured once in loadIntentAndUser and not refreshed after sign-in; the link branch calls
     * linkWithCredential on it, so link mode needs a signed-in user at launch.
     */
    private FirebaseUser user;

    // Firebase instance variables
    private DatabaseReference databaseRef;
    /**
     * Null when the activity was started without extras; setupScreen uses that null as part of its
     * routing test.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_login);
        // Binding must follow setContentView so the IDs resolve, and must precede setupScreen,
        // whose timer callbacks write to the bound countdownText.
        ButterKnife.bind(this);
        setupScreen();
    }


    @Override
    protected void onStop() {
        super.onStop();
        Log.v("SmsLoginActivity", "onStop");
        // Cancelling stops onFinish from firing while the screen is stopped. When setupScreen took
        // the NewUserActivity branch the timer is null, and the catch absorbs the resulting
        // exception.
        try {
            countDownTimer.cancel();
        } catch (Exception x) {
            Log.e("SmsLoginActivity", "Err: " + x.getMessage(), x);
        }
    }

    //region INITIALISATION && UTILS

    private void setupScreen() {
        // Must run first because the branch below reads user and extras, which it sets.
        loadIntentAndUser();

        //Log that user opened this screen.
        AnalyticsHub.getInstance().logEvent("PhoneSignInOpened");

        // A signed-in user with no extras is sent straight to NewUserActivity; this activity is
        // not finished, and no timer is created.
        if (user != null && extras == null) {
            Intent newUserIntent = new Intent(this, NewUserActivity.class);
            startActivity(newUserIntent);
        } else {
            //Lock to portrait orientation;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            //Setup countdown
            countDownTimer = new CountDownTimer(120000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Example: millisUntilFinished 65000 gives totalSeconds 65, minutes 65 / 60 =
                    // 1 and seconds 5.
                    long totalSeconds = millisUntilFinished / 1000;
                    long seconds = totalSeconds % 60;

                    // Single-digit seconds get their own zero, so 65 seconds renders "01:05".
                    // Minutes are at most 2, so the fixed "0" prefix keeps two digits.
                    if (seconds < 10) {
                        countdownText.setText("0" + totalSeconds / 60 + ":0" + seconds);
                    } else {
                        if (totalSeconds == 120000) {
                            countdownText.setText("02:00");
                        } else {
                            // Example: 100000 ms gives totalSeconds 100, seconds 40, text "01:40".
                            countdownText.setText("0" + totalSeconds / 60 + ":" + seconds);
                        }
                    }
                }

                public void onFinish() {
                    // The last onTick usually lands above zero, so the final text is set here.
                    countdownText.setText("00:00");
                    // The expired-code error is shown while nobody is signed in, or while the
                    // signed-in user links a phone. Otherwise the timeout is ignored.
                    if (user == null || "link".equals(linkingMode)) {
                        hideCountdownWithError();
                    }
                }
            };
        }
    }

    private void loadIntentAndUser() {
        //Load intent and extras:
        extras = getIntent().getExtras();
        if (extras != null) {
            linkingMode = extras.getString("linkAccounts");
        }

        //Init Firebase instances
        user = FirebaseAuth.getInstance().getCurrentUser();

        // Root reference; checkUserExists reads the "users" child under it.
        databaseRef = FirebaseDatabase.getInstance().getReference();
    }

    //endregion

    //region ANIM OUT/IN

    private void hideCountdownWithError() {
        // Fades the countdown out after a 1000 ms delay over 700 ms. When the fade ends, the
        // countdown is hidden and the phone input returns so the user can request a new code. The
        // snackbar below appears at once, not after the fade.
        countdownWrap.animate()
                .alpha(0f)
                .setStartDelay(1000)
                .setDuration(700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        countdownWrap.setVisibility(View.GONE);
                        showPhoneInput();

                        //remove listener
                        countdownWrap.animate().setListener(null);
                    }
                });
        SnackbarUtils.showSnackbar(countdownWrap, getResources().getString(R.string.sms_code_failed));
    }

    /**
     * Shows the countdown transparent, fills in the explanation and focuses the code field. The
     * timer starts only when the 700 ms fade-in ends, so the displayed two minutes begin after the
     * animation.
     */
    private void showCountdown() {
        //This also starts the countdown listener
        countdownWrap.setVisibility(View.VISIBLE);
        hideLoading();
        countdownWrap.setAlpha(0);

        String phoneNumString = String.valueOf(phoneNumberEdit.getText());
        // The explanation shows the number as typed, without the country code from the picker.
        codeExplonation.setText(getString(R.string.sms_code_explonation, phoneNumString));

        // After 200 ms, codeEditText receives a synthetic tap so it takes focus.
        tapAfterDelay(phoneNumberEdit, codeEditText);

        countdownWrap.animate()
                .alpha(1)
                .setDuration(700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        // This is the only place the timer starts, so it begins each time the
                        // countdown is shown again after a resend.
                        countDownTimer.start();
                        //remove listener
                        countdownWrap.animate().setListener(null);
                    }
                });
    }

    /**
     * Called from onCodeSent; the end callback chains into showCountdown, so the two panels never
     * fade at the same time.
     */
    private void hidePhoneInput() {
        phoneNumberWrap.animate()
                .alpha(0f)
                .setDuration(700)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        phoneNumberWrap.setVisibility(View.GONE);
                        // The phone panel stays GONE until showPhoneInput makes it visible again
                        // after a timeout.
                        showCountdown();

                        //remove listener
                        phoneNumberWrap.animate().setListener(null);
                    }
                });
    }

    /**
     * Re-enables confirmPhone, which onConfirmPhoneClicked disabled, and fades the phone panel
     * back in. After 200 ms it taps phoneNumberEdit so it regains focus.
     */
    private void showPhoneInput() {
        hideLoading();
        confirmPhone.setEnabled(true);

        phoneNumberWrap.setVisibility(View.VISIBLE);
        phoneNumberWrap.setAlpha(0);

        phoneNumberWrap.animate()
                .alpha(1)
                .setDuration(700);

        tapAfterDelay(codeEditText, phoneNumberEdit);
    }

    /**
     * The Handler binds to the calling thread's looper, which is the main thread for every caller
     * here, so simulateTap runs on the UI thread after 200 ms.
     */
    private void tapAfterDelay(View hideView, View showView) {
        Handler handler = new Handler();
        handler.postDelayed(() -> simulateTap(showView), 200);
    }

    //endregion

    //region HELPERS

    // Dispatches a synthetic down/up touch pair so the view reacts as if tapped
    private static void simulateTap(View v) {
        // Both events use coordinates 0,0 and meta state 0. The down event must come before the up
        // for the view to treat the pair as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
    }

    //endregion

    //region PHONE AUTH STEPS

    private void signInWithCredential(PhoneAuthCredential credential){
        // In link mode the credential is attached to the user captured at setup. These listeners
        // are not scoped to the activity, unlike the sign-in branch below.
        if ("link".equals(linkingMode)) {
            user.linkWithCredential(credential)
                    .addOnCompleteListener(this::onLinkResult)
                    .addOnFailureListener(this::onLinkFailure);
        } else {
            // Passing the activity scopes the complete listener to its lifecycle. On failure both
            // listeners run: onSignInResult logs and onSignInFailure restores the UI.
            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener(this, this::onSignInResult)
                    .addOnFailureListener(this::onSignInFailure);
        }
    }

    /**
     * On success, the signed-in user from the result goes to checkUserExists. On failure this
     * method only logs, because onSignInFailure handles the spinner, button and message.
     */
    private void onSignInResult(Task<AuthResult> task) {
        if (task.isSuccessful()) {
            //Log that signin was successful.
            AnalyticsHub.getInstance().logEvent("PhoneLoginSuccessful");

            // Sign in success, update UI with the signed-in user's information
            Log.d("SmsLoginActivity", "signInWithCredential:success");

            checkUserExists(task.getResult().getUser());
        } else {
            // Sign in failed, log the error
            Log.w("SmsLoginActivity", "signInWithCredential:failure", task.getException());
            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                Log.e("SmsLoginActivity", "Phone signIn error: " + task.getException().getLocalizedMessage());
            }
        }
    }

    private void onSignInFailure(Exception e) {
        hideLoading();
        confirmCode.setEnabled(true);
        Log.e("SmsLoginActivity", "Phone signIn failure: " + e.getLocalizedMessage(), e);
        SnackbarUtils.showSnackbar(phoneNumberWrap, R.string.sms_phone_number_error);
    }

    /**
     * Always finishes the activity. Success returns RESULT_OK with "linkingType" set to
     * "phoneLinking"; failure returns RESULT_CANCELED, while onLinkFailure also shows a snackbar.
     */
    private void onLinkResult(Task result) {
        Intent linkResult = new Intent(this, LinkAccountsActivity.class);
        if (result.isSuccessful()) {
            //Log that linking was successful.
            AnalyticsHub.getInstance().logEvent("LinkingPhoneSuccessful");
            linkResult.putExtra("linkingType", "phoneLinking");
            setResult(RESULT_OK, linkResult);
        } else {
            Log.e("SmsLoginActivity", "Phone linking error.");
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private void onLinkFailure(Exception e) {
        Log.e("SmsLoginActivity", "Error during linking: " + e.getMessage(), e);
        SnackbarUtils.showSnackbar(phoneNumberWrap, R.string.sms_phone_number_error);
    }

    /**
     * The number is the picker's code with plus followed by the raw typed text: "+1" and "5551234"
     * give "+15551234". Callbacks are tied to this activity with a 120-second timeout.
     */
    private void sendVerificationCode() {
        Log.d("SmsLoginActivity", "Phone num code: " + countryCodePicker.getSelectedCountryCodeWithPlus());
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryCodePicker.getSelectedCountryCodeWithPlus() + phoneNumberEdit.getText().toString(),
                120,
                TimeUnit.SECONDS,
                this,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {

                    }

                    @Override
                    public void onVerificationFailed(FirebaseException exception) {
                        Log.e("SmsLoginActivity", "Auth error: " + exception.getLocalizedMessage());
                        // An invalid-credentials exception here means a bad number format, so it
                        // gets its own message. Both paths hide the spinner and re-enable
                        // confirmPhone for a retry.
                        if (exception instanceof FirebaseAuthInvalidCredentialsException) {
                            SnackbarUtils.showSnackbar(phoneNumberEdit, R.string.sms_invalid_phone_format);
                        } else {
                            SnackbarUtils.showSnackbar(phoneNumberEdit, R.string.sms_phone_number_error);
                        }
                        hideLoading();
                        confirmPhone.setEnabled(true);
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        super.onCodeSent(verificationId, token);

                        hidePhoneInput();
                        bindConfirmButton(verificationId);
                    }
                }
        );
    }

    /**
     * Reads the code text at click time; confirmCode treats any exception from this call as an
     * empty code.
     */
    private PhoneAuthCredential buildCredential(String verificationId){
        return PhoneAuthProvider.getCredential(verificationId, codeEditText.getText().toString());
    }

    private void bindConfirmButton(String verificationID) {
        confirmCode.setOnClickListener(v -> confirmCode(verificationID, v));
    }

    /**
     * Disables the button and shows the spinner before the request. The catch restores both if
     * building or starting the credential throws synchronously.
     */
    private void confirmCode(String verificationID, View v) {
        showLoading();
        confirmCode.setEnabled(false);
        try {
            signInWithCredential(buildCredential(verificationID));
        } catch (Exception e) {
            Log.w("SmsLoginActivity", e.getLocalizedMessage());
            hideLoading();
            confirmCode.setEnabled(true);
            SnackbarUtils.showSnackbar(phoneNumberWrap, getResources().getString(R.string.sms_empty_code));
        }
    }

    /**
     * A single read of users/<uid>: a missing record opens NewUserActivity, and an existing one
     * opens LandingPageActivity. This activity is not finished, and onCancelled only logs, leaving
     * the spinner showing.
     */
    private void checkUserExists(FirebaseUser user) {
        databaseRef.child("users").child(user.getUid())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (!snapshot.exists()) {
                            Intent newUserIntent = new Intent(SmsLoginActivity.this, NewUserActivity.class);
                            startActivity(newUserIntent);
                        } else {
                            Intent hubIntent = new Intent(SmsLoginActivity.this, LandingPageActivity.class);
                            startActivity(hubIntent);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        Log.e("SmsLoginActivity", error.getMessage());
                    }
                });
    }

    //endregion

    //region LISTENERS

    @OnClick(R.id.smsLogin_backButtonAnim)
    public void onBackButtonAnimClicked() {
        onBackPressed();
    }

    @OnClick(R.id.smsLogin_confirmPhone)
    public void onConfirmPhoneClicked() {
        // Only emptiness is checked; any non-empty text is sent. The button stays disabled until
        // verification fails or the phone input is shown again.
        if (!TextUtils.isEmpty(phoneNumberEdit.getText())) {
            sendVerificationCode();
            confirmPhone.setEnabled(false);
            showLoading();
        } else {
            SnackbarUtils.showSnackbar(confirmPhone, getResources().getString(R.string.sms_phone_number_empty));
        }
    }

    //endregion

    private void showLoading() {
        // Spinner shown by onConfirmPhoneClicked and confirmCode and hidden by every path that
        // returns control to the user.
        loading.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("SmsLoginActivity", "onDestroy");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
