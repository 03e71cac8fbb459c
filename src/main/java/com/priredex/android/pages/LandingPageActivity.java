/*
 * Signs a user in with Google, Facebook or an anonymous guest account, opens the email and SMS
 * login screens, and then routes the signed-in user onward. A successful sign-in on these paths is
 * picked up by the Firebase Auth state listener, which is attached between onStart and onStop.
 * That listener resets and refetches feature configs and calls updateUi. updateUi loads or creates
 * the user's record under users/<uid>, then opens either the invite-code screen or MainActivity.
 * Google results come back through onActivityResult under RC_SIGN_IN, and every other result is
 * handed to the Facebook CallbackManager. A shared loading overlay is shown and hidden along these
 * paths, feature flags decide which login rows are visible and whether the invite-code screen is
 * used, and database listeners collected in activeListeners are detached in onDestroy.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.priredex.android.R;
import com.priredex.android.common.DbStructure;
import com.priredex.android.custom.ILoginVerificationNeededValues;
import com.priredex.android.domain.CurrentUser;
import com.priredex.android.domain.User;
import com.priredex.android.util.AnalyticsHub;
import com.priredex.android.util.FeatureConfigs;
import com.priredex.android.util.SnackbarUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the click listener for the Google button, as the GoogleApiClient connection-failure
 * listener and as a FeatureConfigs listener, so those callbacks arrive as methods of this class.
 */
public class LandingPageActivity extends FragmentActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener, FeatureConfigs.FeatureConfigListener, DbStructure, ILoginVerificationNeededValues {
    /**
     * Request code given to startActivityForResult for the Google sign-in intent. onActivityResult
     * compares against it, and any other request code is treated as a Facebook login result.
     */
    private static final int RC_SIGN_IN = 9001;
    public static final String LOG_TAG = "LandingPage";
    /**
     * Static, so the time of the last back press outlives a recreated instance of this activity
     * within the same process. Zero means no press has been recorded yet; onBackPressed uses it to
     * require two presses within one second.
     */
    private static volatile long lastBackPressTime;
    private final String codeValidKey = "codeValid";
    /**
     * Root reference set in onCreate; updateUi and onUserSignedIn build the users, invites and
     * userDevices paths from it.
     */
    protected DatabaseReference databaseRef;
    protected ImageView backgroundImage;
    /**
     * Full-screen overlay shown while sign-in work runs. It is looked up with findViewById rather
     * than bound, and showLoading uses it without a null check, so it has to be assigned before
     * the first showLoading call.
     */
    protected View loadingLayout;
    /**
     * Banner that the .info/connected listener shows while the database client is offline and
     * hides again when it reconnects.
     */
    @BindView(R.id.connectionIssueWrap)
    protected View connectionIssueWrap;
    @BindView(R.id.landing_emailLogin)
    protected RelativeLayout landingEmailLogin;
    @BindView(R.id.landing_phoneLogin)
    protected RelativeLayout landingPhoneLogin;
    @BindView(R.id.devVersionLabel)
    protected TextView devVersionLabel;
    @BindView(R.id.quickstart_toc)
    protected TextView quickstartToc;
    @BindView(R.id.quickstart_privacy)
    protected TextView quickstartPrivacy;
    private FirebaseAuth firebaseAuth;
    private FirebaseAuth.AuthStateListener authStateListener;
    private TextView guestSignInButton;
    private GoogleApiClient googleApiClient;
    /**
     * Created in setupFacebookLogin; onActivityResult passes it every result whose request code is
     * not RC_SIGN_IN.
     */
    private CallbackManager callbackManager;
    /**
     * Copied from the limitedLoginEnabled flag only when a Google sign-in succeeds or a Facebook
     * sign-in task completes; otherwise it keeps its default of false. updateUi reads it to pick a
     * new user's verification value and to decide on the invite-code screen.
     */
    private boolean limitedLogin;
    /**
     * Holds this activity so the anonymous listener classes below can pass it as a Context or
     * listener, where a bare this would mean the inner object.
     */
    private LandingPageActivity activityContext = this;
    /**
     * Each pair keeps a query together with the listener added to it, so removeDatabaseListeners
     * can detach exactly that listener. Filled in onCreate and onResume, emptied in onDestroy.
     */
    protected List<Pair<Query, ValueEventListener>> activeListeners = Collections.synchronizedList(new ArrayList<Pair<Query, ValueEventListener>>());

    /**
     * Runs its setup in order: layout and bindings, then the overlay, the Google client, Firebase,
     * the auth listener, Facebook, the guest button, the connection watcher and the config-driven
     * rows, and finally hides the overlay. The overlay therefore covers only this synchronous
     * setup.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.landing_page);
        ButterKnife.bind(this);
        // Color the status bar on Lollipop and newer
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A failure here only loses the status bar tint, so it is logged and setup continues.
            try {
                Window window = getWindow();

                // let the window draw the system bar backgrounds:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(getResources().getColor(R.color.priredex_default));
            } catch (Exception e) {
                Log.w(LOG_TAG, "Error occurred while setting status bar color; Message: " + e.getMessage(), e);
            }
        }
        backgroundImage = (ImageView) findViewById(R.id.landing_background);
        quickstartToc.setText(underlineText(quickstartToc.getText().toString()));
        quickstartPrivacy.setText(underlineText(quickstartPrivacy.getText().toString()));
        try {
            ButterKnife.bind(activityContext);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error initializing components!!! Message: " + e.getMessage(), e);
        }

        // Assigned right before showLoading, which dereferences it.
        loadingLayout = findViewById(R.id.loadingLayout);
        showLoading();

        // Button listeners
        findViewById(R.id.sign_in_button).setOnClickListener(this);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this FragmentActivity's
        // lifecycle and routes unresolvable connection errors to onConnectionFailed.
        // requestIdToken in the options above is what makes account.getIdToken available in
        // firebaseAuthWithGoogle.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        firebaseAuth = FirebaseAuth.getInstance();
        databaseRef = FirebaseDatabase.getInstance().getReference();

        // Created here but attached only in onStart and detached in onStop. Firebase calls it once
        // on registration with the current state, and again on each sign-in or sign-out. A user
        // who is already signed in is therefore routed onward as soon as the activity starts.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                Log.v(LOG_TAG, "Auth state changed;");
                // Configs are reset and refetched on every auth change before updateUi runs. When
                // FeatureConfigs reports a finished task, onConfigTaskFinished redraws the login
                // rows.
                FeatureConfigs.reset(false);
                FeatureConfigs.fetchRemoteConfigs();

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    Log.d(LOG_TAG, "onAuthStateChanged:signed_in:" + user.getUid());
                    AnalyticsHub.getInstance().logEvent("onAuthStateChanged:signed_id");
                } else {
                    Log.d(LOG_TAG, "onAuthStateChanged:signed_out");
                    AnalyticsHub.getInstance().logEvent("onAuthStateChanged:signed_out");
                }

                // A null user makes the Google button visible again; a non-null user starts the
                // record lookup and routing in updateUi.
                updateUi(user);
            }
        };


        // Must run during onCreate so callbackManager exists before onActivityResult forwards
        // Facebook results to it.
        setupFacebookLogin();

        try {
            guestSignInButton = (TextView) findViewById(R.id.guestSignIn);
            guestSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onGuestSignInClicked(v);
                }
            });
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }


        try {
            // .info/connected is a Realtime Database location that holds true while the client is
            // connected to the server and false otherwise. The listener mirrors it onto the
            // connection-issue banner and logs each loss.
            DatabaseReference connectedRef = FirebaseDatabase.getInstance().getReference(".info/connected");
            ValueEventListener connectedListener = connectedRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    boolean connected = snapshot.getValue(Boolean.class);
                    if (connected) {
                        Log.v(LOG_TAG, "Firebase is ONLINE");
                        connectionIssueWrap.setVisibility(View.GONE);
                    } else {
                        Log.v(LOG_TAG, "Firebase is OFFLINE");
                        connectionIssueWrap.setVisibility(View.VISIBLE);
                        AnalyticsHub.getInstance().logEvent("CONNECTION_LOST");
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                    Log.e(LOG_TAG, "Listener was cancelled");
                    AnalyticsHub.getInstance().logDbWriteCancelled(error);
                }
            });
            // Stored so onDestroy can detach this listener through removeDatabaseListeners.
            activeListeners.add(new Pair<Query, ValueEventListener>(connectedRef, connectedListener));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        // Applies the flags FeatureConfigs holds right now. Registering as a listener afterwards
        // lets later fetches update the rows again through onConfigTaskFinished.
        refreshConfigUi();
        FeatureConfigs.addListener(activityContext);

        // Ends the overlay shown above once synchronous setup is done; later sign-in work shows it
        // again.
        hideLoading();

        Log.v(LOG_TAG, "END - OnCreate");
    }

    /**
     * Both dialog buttons share one listener, and onGuestDialogResult tells them apart by the
     * which code. Dismissing the dialog without pressing a button does not call the listener.
     */
    private void onGuestSignInClicked(View v) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onGuestDialogResult(dialog, which);
            }
        };
        final AlertDialog.Builder builder = new AlertDialog.Builder(activityContext)
                .setMessage(R.string.landing_guest_cnf_message)
                .setPositiveButton("Da", listener)
                .setNegativeButton(R.string.landing_guest_cnf_negative, listener);
        builder.show();
    }

    /**
     * Starts anonymous sign-in only when nobody is signed in, and does not observe its result. The
     * auth state listener picks up the new anonymous user, and updateUi treats anonymous users as
     * returning users without writing a users record.
     */
    private void onGuestDialogResult(final DialogInterface dialog, final int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                Log.v(LOG_TAG, "Not signing in as guest");
                AnalyticsHub.getInstance().logEvent("GUEST_LOGIN_CANCELED");
                break;
            case DialogInterface.BUTTON_POSITIVE:
                Log.v(LOG_TAG, "Signing in as guest!");
                try {
                    FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                    if (currentUser == null) {
                        showLoading();
                        firebaseAuth.signInAnonymously();
                        AnalyticsHub.getInstance().logEvent("GUEST_LOGIN_CONFIRMED");
                    } else {
                        Log.e(LOG_TAG, "User already signed in!");
                        SnackbarUtils.showSnackbar(guestSignInButton, R.string.landing_guest_already_signed_in_dialog_title);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
                break;
        }
    }

    /**
     * Returns the text with one UnderlineSpan covering every character; for an empty string the
     * span runs from 0 to 0.
     */
    private SpannableString underlineText(String string) {
        SpannableString content = new SpannableString(string);
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        return content;
    }

    /**
     * Shows or hides the email and phone login rows from the emailLoginEnabled and
     * phoneLoginEnabled flags. It runs in onCreate and whenever FeatureConfigs reports a finished
     * config task, so rows can appear or vanish while the screen is already visible. Exceptions
     * are logged, and rows not yet updated keep their previous visibility.
     */
    protected void refreshConfigUi() {
        Log.d(LOG_TAG, "Updating UI elements based on config");
        Log.v(LOG_TAG, "Email login: " + FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.emailLoginEnabled) + "; Phone Login: " + FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.phoneLoginEnabled));
        try {
            if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.emailLoginEnabled)) {
                landingEmailLogin.setVisibility(View.VISIBLE);
            } else {
                landingEmailLogin.setVisibility(View.GONE);
            }
            if (FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.phoneLoginEnabled)) {
                landingPhoneLogin.setVisibility(View.VISIBLE);
            } else {
                landingPhoneLogin.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error updating UI; Message: " + e.getMessage(), e);
        }
    }

    /**
     * Registers the callback on the LoginManager singleton against this activity's
     * callbackManager. The callback fires only after onActivityResult forwards the Facebook result
     * to callbackManager. On success it shows the overlay and exchanges the access token for a
     * Firebase credential; on cancel or error it hides the overlay.
     */
    private void setupFacebookLogin() {
        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleSuccess(loginResult);
            }

            // Kept separate from onSuccess so the success steps sit in one named method: overlay
            // first, then the token exchange that may take a while.
            public void handleSuccess(LoginResult loginResult) {
                Log.d(LOG_TAG, "facebook:onSuccess:" + loginResult);
                showLoading();
                handleFacebookToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(LOG_TAG, "facebook:onCancel");
                hideLoading();
                AnalyticsHub.getInstance().logEvent("facebookLoginCanceled");
            }

            @Override
            public void onError(FacebookException error) {
                Log.w(LOG_TAG, "facebook:onError", error);
                hideLoading();
                SnackbarUtils.showSnackbar(loadingLayout, R.string.comm_loading_data_issue);
                try {
                    AnalyticsHub.getInstance().logEvent("facebookLoginError", "error_message", error.getMessage(), "error_cause", error.getCause(), "error_toString", error.toString());
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            }
        });
        // The click only starts the Facebook login flow; its outcome comes back through
        // onActivityResult and the callback registered above.
        findViewById(R.id.fb_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFacebookButtonClicked(v);
            }
        });
    }

    private void onFacebookButtonClicked(View view) {
        // Requests only read permissions, email and public_profile, with this activity as the one
        // that receives the login result.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    /**
     * With nobody signed in, the Facebook token is used to sign in to Firebase. With a user
     * already signed in, the credential is linked to that user instead, so the existing uid is
     * kept and the result goes to onLinkCredentialComplete. An exception while building the
     * credential or starting either task is logged, reported and shown as a message.
     */
    private void handleFacebookToken(AccessToken token) {
        try {
            Log.d(LOG_TAG, "handleFacebookAccessToken:" + token);
            Log.d(LOG_TAG, "getApplicationId:" + token.getApplicationId());
            Log.d(LOG_TAG, "getUserId:" + token.getUserId());
            Log.d(LOG_TAG, "getToken: <hidden>");

            AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

            FirebaseUser signedInUser = firebaseAuth.getCurrentUser();
            if (signedInUser == null) {
                firebaseAuth.signInWithCredential(credential)
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                try {
                                    Log.d(LOG_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                                    // Task.getResult throws when the task failed, so a failed
                                    // sign-in lands in the catch block below. On success,
                                    // CurrentUser is refreshed and limitedLogin is captured for
                                    // updateUi.
                                    Log.d(LOG_TAG, "signInWithCredential:onResult:" + task.getResult());
                                    CurrentUser.getInstance().refresh();
                                    // updateUi reads this value to choose the new user's
                                    // verification value and to decide whether to open the
                                    // invite-code screen.
                                    limitedLogin = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.limitedLoginEnabled);

                                    // If sign in succeeds the auth state listener will be notified and logic
                                    // to handle the signed in user can be handled in the listener.
                                    if (!task.isSuccessful()) {
                                        Log.w(LOG_TAG, "ERROR: signInWithCredential", task.getException());
                                    }
                                } catch (Exception e) {
                                    Log.e(LOG_TAG, "Error while logging in using facebook! Message: " + e.getMessage(), e);
                                    SnackbarUtils.showSnackbar(loadingLayout, "Facebook login nije dostupan za vašu email adresu");
                                    AnalyticsHub.getInstance().logEvent("facebookLoginError", "error_message", e.getMessage(), "error_toString", e.toString());
                                    try {
                                        // Clears the Facebook SDK login so it does not outlive the
                                        // failed Firebase sign-in; updateUi(null) then shows the
                                        // Google button again.
                                        LoginManager.getInstance().logOut();
                                        updateUi(null);
                                    } catch (Exception e2) {
                                        Log.w(LOG_TAG, e2.getMessage(), e2);
                                    }
                                }
                            }
                        });
            } else {
                // Linking attaches the Facebook provider to the current Firebase user rather than
                // switching accounts.
                AnalyticsHub.getInstance().logEvent("LoginCredentialLinking");
                firebaseAuth.getCurrentUser().linkWithCredential(credential)
                        .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(Task<AuthResult> task) {
                                onLinkCredentialComplete(task);
                            }
                        });
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error on facebook login! Message: " + e.getMessage(), e);
            AnalyticsHub.getInstance().logError("FacebookLoginError", e);
            SnackbarUtils.showSnackbar(loadingLayout, "Doslo je do problema prilikom ucitavanja vaseg naloga sa Facebook-a. Probajte kasnije ili pokusajte drugi metod logovanja");
        }
    }

    /**
     * Only reports a failure. On success the linked provider belongs to the user already signed
     * in, and nothing here navigates. Either way, it hides the overlay shown by the Facebook
     * success callback.
     */
    private void onLinkCredentialComplete(Task<AuthResult> task) {
        Log.d(LOG_TAG, "linkWithCredential:onComplete:" + task.isSuccessful());
        if (!task.isSuccessful()) {
            SnackbarUtils.showSnackbar(guestSignInButton, "Linkovanje naloga nije uspelo");
            Log.e(LOG_TAG, "Login not successfull! ", task.getException());
        }
        hideLoading();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so auth changes reach updateUi only while the
        // activity is started.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {

            Log.i(LOG_TAG, "OnActivityResult: " + requestCode + "; ResultCode" + resultCode + "; signData= " + data + "");

            // The loading overlay is shown for every result. The Google failure path, a cancelled
            // or failed Facebook login and the sign-in completion hide it again.
            showLoading();

            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
            if (requestCode == RC_SIGN_IN) {
                // Reads the status and account from the returned intent. A cancelled account
                // picker yields an unsuccessful result and takes the failure branch below.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                Log.d(LOG_TAG, "GoogleSignInApirStatus:" + result.getStatus());
                Log.d(LOG_TAG, "GoogleSignInApiAccount:" + result.getSignInAccount());

                if (result.isSuccess()) {
                    // Google Sign In was successful, authenticate with Firebase
                    Log.d(LOG_TAG, "Sign In was successful.");
                    firebaseAuthWithGoogle(result.getSignInAccount());

                } else {
                    // Google Sign In failed, update UI appropriately
                    Log.d(LOG_TAG, "Sign In failed.");
                    SnackbarUtils.showSnackbar(loadingLayout, R.string.login_unsuccessful);
                    updateUi(null);
                    hideLoading();
                }
            } else {
                // Pass the activity result to the Facebook login callbacks
                callbackManager.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            AnalyticsHub.getInstance().logError("LoginGoogleError", e);
        }
    }

    /**
     * Builds a Firebase credential from the Google ID token alone, passing null for the access
     * token. Completion goes to onSignInComplete; binding the listener to this activity drops the
     * callback once the activity stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        Log.d(LOG_TAG, "firebaseAuthWithGoogle:" + account.getId());

        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);
        showLoading();
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        onSignInComplete(task);
                    }
                });
    }

    /**
     * Hides the overlay however the task ends. On success it only records limitedLogin, because
     * navigation comes from the auth state listener through updateUi.
     */
    private void onSignInComplete(Task<AuthResult> task) {
        Log.d(LOG_TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
        hideLoading();
        // If sign in fails, display a message to the user. If sign in succeeds
        // the auth state listener will be notified and logic to handle the
        // signed in user can be handled in the listener.
        if (!task.isSuccessful()) {
            Exception exception = task.getException();
            Log.w(LOG_TAG, "signInWithCredential", exception);
            Toast.makeText(LandingPageActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
            AnalyticsHub.getInstance().logError("LoginGoogleError2", exception);
        } else {
            limitedLogin = FeatureConfigs.isFeatureEnabled(FeatureConfigs.FeatureConfigKey.limitedLoginEnabled);
        }
    }

    /**
     * Shows the overlay, then launches the Google account picker; the answer returns to
     * onActivityResult under RC_SIGN_IN.
     */
    private void startGoogleSignIn() {
        showLoading();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(LOG_TAG, "onConnectionFailed:" + connectionResult);
        // Hides the overlay so the other login options stay usable while Google sign-in cannot
        // proceed.
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
        hideLoading();
        AnalyticsHub.getInstance().logEvent("GooglePlayServicesError");
    }

    /**
     * Only the Google button uses this activity as its click listener. The Facebook and guest rows
     * have their own anonymous listeners, and the email, phone and link labels use ButterKnife
     * OnClick methods, so any other id just logs.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        Log.d(LOG_TAG, "View clicked! I= " + i + "; SignIn= " + R.id.sign_in_button);
        if (i == R.id.sign_in_button) {
            Log.d(LOG_TAG, "CLICK:sign_in_button");
            startGoogleSignIn();
        } else {
            Log.e(LOG_TAG, "Unsupported view click!");
        }
    }


    /**
     * Routes a signed-in user by reading users/<uid> once. An existing record or an anonymous user
     * counts as returning; anyone else gets a new record written first. The user then reaches the
     * invite-code screen when limitedLogin is set and the stored verification value is 2, or
     * onUserSignedIn otherwise. A null user only brings back the Google button.
     */
    private void updateUi(final FirebaseUser firebaseUser) {
        try {
            Log.d(LOG_TAG, "Updating UI; Firebase user = " + firebaseUser);

            if (firebaseUser != null) {
                // Name, email address, and profile photo Url
                final String userUid = firebaseUser.getUid(); //Unique ID
                Log.d(LOG_TAG, "Logged in! User: " + userUid + "; Email: " + firebaseUser.getEmail() + "; Name= " + firebaseUser.getDisplayName() + "; Photo = " + firebaseUser.getPhotoUrl());

                try {
                    // Wrapped in its own try so a failure to report the login cannot stop the
                    // routing below.
                    Answers.getInstance().logLogin(new LoginEvent()
                            .putMethod("Digits")
                            .putSuccess(true)
                            .putCustomAttribute("userUid", firebaseUser.getUid())
                            .putCustomAttribute("email", firebaseUser.getEmail())
                            .putCustomAttribute("displayName", firebaseUser.getDisplayName()));

                } catch (Exception e) {
                    Log.w(LOG_TAG, "Analytics exception: " + e.getMessage(), e);
                }

                // The returning-user branch reads getLoginVerificationNeeded from CurrentUser, and
                // the new-user branch refreshes it again after its write.
                CurrentUser.getInstance().refresh();


                // users/<uid> holds the profile record, and systemSettings/invites/users/<uid>
                // receives the invite allowance of a newly created account.
                final DatabaseReference usersRef = databaseRef.child("users").child(userUid);
                final DatabaseReference invitesRef = databaseRef.child("systemSettings").child("invites").child("users").child(userUid);
                // keepSynced(true) keeps this user's node synchronized in the local cache even
                // while no listener is attached, so this read and later ones see current data.
                usersRef.keepSynced(true);
                usersRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot userSnapshot) {
                        try {
                            Object userData = userSnapshot.getValue();
                            Log.d(LOG_TAG, "User data loaded! Exists : " + userSnapshot.exists() + " Object:" + userData + "; Is anonymous: " + firebaseUser.isAnonymous());
                            // For example, an anonymous guest with no users record still takes
                            // this branch, so no record is written for guests. A Google user with
                            // no record falls through to the creation branch.
                            if ((userData != null && userSnapshot.exists()) || firebaseUser.isAnonymous()) {
                                Log.v(LOG_TAG, "Returning user... Is anonymous: " + firebaseUser.isAnonymous() + "; UID = " + firebaseUser.getUid());
                                AnalyticsHub.getInstance().logEvent("LoginReturningUser");
                                // The invite code screen is shown only for non-anonymous users
                                // when limited login is on and the stored verification value is 2.
                                // This branch finishes the landing page too, so back from the code
                                // screen does not sign in and open it again.
                                if (!firebaseUser.isAnonymous() && limitedLogin && CurrentUser.getInstance().getLoginVerificationNeeded() == 2) {
                                    Intent inviteCodeIntent = new Intent(activityContext, InviteOnlyCodeActivity.class);
                                    startActivity(inviteCodeIntent);
                                    finish();
                                } else {
                                    onUserSignedIn(firebaseUser);
                                }
                            } else {
                                User newUser;
                                // The last constructor argument is the verification value: 2 when
                                // limited login is on, which later sends the user to the
                                // invite-code screen, and 1 otherwise. String.valueOf turns a
                                // missing photo Uri into the text "null".
                                if (limitedLogin) {
                                    newUser = new User(userUid, firebaseUser.getEmail(), firebaseUser.getDisplayName(), "", System.currentTimeMillis(), true, String.valueOf(firebaseUser.getPhotoUrl()), String.valueOf(firebaseUser.getPhotoUrl()), firebaseUser.getEmail(), firebaseUser.getDisplayName(), 2);
                                } else {
                                    newUser = new User(userUid, firebaseUser.getEmail(), firebaseUser.getDisplayName(), "", System.currentTimeMillis(), true, String.valueOf(firebaseUser.getPhotoUrl()), String.valueOf(firebaseUser.getPhotoUrl()), firebaseUser.getEmail(), firebaseUser.getDisplayName(), 1);
                                }
                                Log.v(LOG_TAG, "Creating new user using object: " + new Gson().toJson(newUser));
                                // Everything that depends on the record waits for this write. Only
                                // after it succeeds are the server timestamp and invite count
                                // added and CurrentUser refreshed, so routing runs only after the
                                // record exists.
                                usersRef.setValue(newUser, new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError error, DatabaseReference ref) {
                                        if (error == null) {
                                            Log.v(LOG_TAG, "New user created!");
                                            // ServerValue.TIMESTAMP is replaced by the server's
                                            // own time in epoch milliseconds when stored; the new
                                            // account then gets numberOfInvites set to 10 under
                                            // the invites path.
                                            usersRef.child("creationDate").setValue(ServerValue.TIMESTAMP);
                                            invitesRef.child("numberOfInvites").setValue(10);
                                            AnalyticsHub.getInstance().logEvent("CreatingNewUser");
                                            // Routing waits for this refresh so
                                            // getLoginVerificationNeeded reflects the freshly
                                            // written value. A failed refresh only logs its
                                            // message and leaves the user on this screen.
                                            CurrentUser.getInstance().refresh(new com.priredex.android.custom.IUserRefreshComplete() {
                                                @Override
                                                public void refreshCompleted(boolean success, String message) {
                                                    if (success) {
                                                        if (limitedLogin && CurrentUser.getInstance().getLoginVerificationNeeded() == 2) {
                                                            Intent inviteCodeIntent = new Intent(activityContext, InviteOnlyCodeActivity.class);
                                                            startActivity(inviteCodeIntent);
                                                            finish();
                                                        } else {
                                                            onUserSignedIn(firebaseUser);
                                                        }
                                                    } else {
                                                        Log.e(LOG_TAG, message);
                                                    }
                                                }
                                            });
                                        } else {
                                            // After a failed write nothing more happens: no
                                            // timestamp, no invites and no routing.
                                            Log.e(LOG_TAG, "Unable to create new user! Error: " + error.getMessage() + "; Details: " + error.getDetails() + " ;Code: " + error.getCode());
                                        }
                                    }
                                });


                            }
                        } catch (Exception e) {
                            // Any exception while handling the snapshot hides the overlay and
                            // shows a generic loading-problem message instead of navigating.
                            Log.e(LOG_TAG, "Error while creating account! Message: " + e.getMessage(), e);
                            hideLoading();
                            SnackbarUtils.showSnackbar(loadingLayout, R.string.comm_loading_data_issue);

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A cancelled read, for example one refused by database rules, ends the
                        // same way: the overlay is hidden and a message is shown.
                        Log.d(LOG_TAG, "User read canceled! Message: " + databaseError.getMessage());
                        hideLoading();
                        SnackbarUtils.showSnackbar(backgroundImage, R.string.comm_loading_data_issue);
                    }
                });
            } else {
                // With no user, only the Google button is made visible again; the other login rows
                // follow the feature flags instead.
                findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Stores this device's instance token as userDevices/<uid>/<token> = true, so a user on
     * several devices gets one key per token. It then refreshes CurrentUser, opens MainActivity
     * and finishes this screen, so back does not return here.
     */
    private void onUserSignedIn(FirebaseUser firebaseUser) {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(LOG_TAG, "Refreshed token: " + refreshedToken);
        databaseRef.child("userDevices/" + firebaseUser.getUid() + "/" + refreshedToken).setValue(true);

        CurrentUser.getInstance().refresh();

        Intent mainActivity = new Intent(activityContext, MainActivity.class);
        // Keeps the overlay up while MainActivity starts and this screen finishes.
        showLoading();
        startActivity(mainActivity);
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches every database listener recorded in activeListeners and unregisters from
        // FeatureConfigs, undoing the registrations made in onCreate and onResume.
        super.onDestroy();
        Log.v(LOG_TAG, "onDestroy");
        removeDatabaseListeners();
        FeatureConfigs.removeListener(activityContext);
    }

    /**
     * Has no guard, unlike hideLoading, so it relies on loadingLayout having been assigned in
     * onCreate.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wrapped in a try so the many callbacks that call it can do so without their own error
     * handling.
     */
    public void hideLoading() {
        try {
            loadingLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * The first press, or a press at least one second after the last one, records the time and
     * shows an exit hint. A second press within one second leaves the app.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        Log.d(LOG_TAG, "Back btn pressed... Last time pressed: " + lastBackPressTime + " Current time: " + currentTime);
        // Every press also hides a visible overlay, so a user stuck behind a loading screen can
        // clear it with back.
        if (loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE) {
            Log.v(LOG_TAG, "Hiding loading layout...");
            hideLoading();
        }
        // Example: a first press at 5000 ms stores 5000 and shows the hint. A press at 5600 comes
        // 600 ms later and exits, while a press at 6200 comes 1200 ms later and re-arms the timer
        // with 6200.
        if (lastBackPressTime == 0 || (currentTime - lastBackPressTime) >= 1000) {
            lastBackPressTime = currentTime;
            SnackbarUtils.showSnackbar(loadingLayout, R.string.common_confirm_app_exit);
        } else {
            AnalyticsHub.getInstance().logEvent("ExitFromLanding");
            // From API 16, finishAffinity closes this activity and the ones below it in the task
            // that share its affinity. Earlier versions kill the whole process instead.
            if (Build.VERSION.SDK_INT > 15) {
                ActivityCompat.finishAffinity(this);
            } else {
                Log.d(LOG_TAG, "Killing process...");
                android.os.Process.killProcess(android.os.Process.myPid());
                super.onBackPressed();
            }
        }
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW for it; this screen stays underneath.
     */
    private void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Opens the SMS login screen on top of this one without finishing it, so back returns to the
     * landing page.
     */
    @OnClick(R.id.landing_phoneLogin)
    public void onPhoneLoginClicked() {
        startActivity(new Intent(activityContext, SmsLoginActivity.class));
    }

    @OnClick(R.id.quickstart_toc)
    public void onQuickstartTocClicked() {
        openUrl("https://landing.example/eula/android");
    }

    @OnClick(R.id.quickstart_privacy)
    public void onQuickstartPrivacyClicked() {
        openUrl("https://landing.example/privacy");
    }

    /**
     * Removes each stored listener from the query it was added to, then clears the list. An
     * exception stops the loop, is logged, and leaves the list as it was.
     */
    protected void removeDatabaseListeners() {
        try {
            for (Pair<Query, ValueEventListener> listener : activeListeners) {
                Log.v(LOG_TAG, "Removing event listener from node: " + listener.first);
                listener.first.removeEventListener(listener.second);
            }
            activeListeners.clear();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while cleaning up resources! Message:" + e.getMessage(), e);
        }
    }

    /**
     * Hides the keyboard and moves focus to the terms label, then attaches a value listener on
     * feedItems whose callbacks only log. Each resume adds one more pair to activeListeners, and
     * all of them are detached together in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            Log.v(LOG_TAG, "onResume");
            hideKeyboard(activityContext);
            quickstartToc.requestFocus();
            Query feedItemsRef = FirebaseDatabase.getInstance().getReference().child("feedItems");
            ValueEventListener refListener = new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    Log.v(LOG_TAG, "Refreshed data for reference " + dataSnapshot.getRef());
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Log.w(LOG_TAG, "Unable to read; Error : " + databaseError.getMessage() + "; Details: " + databaseError.getDetails());
                }
            };
            feedItemsRef.addValueEventListener(refListener);
            activeListeners.add(new Pair<Query, ValueEventListener>(feedItemsRef, refListener));
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Takes any Activity. It needs a focused view because hideSoftInputFromWindow takes that
     * view's window token; with no activity or no focus it only logs a warning.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            Log.v(LOG_TAG, "hideKeyboard");
            // Check if no view has focus:

            if (activity == null || activity.getCurrentFocus() == null) {
                Log.w(LOG_TAG, "Keyboard not hidden! No activity or focus! ACT: " + activity);
            } else {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error while hiding keyboard! Message: " + e.getMessage(), e);
        }
    }

    /**
     * Opens the email login screen on top of this one without finishing it.
     */
    @OnClick(R.id.landing_emailLogin)
    public void onEmailLoginClicked() {
        startActivity(new Intent(this, EmailLoginActivity.class));
    }

    @Override
    public void onAllConfigsLoaded() {

    }

    /**
     * Called by FeatureConfigs after a config task ends; re-applies the login-row flags so rows
     * fetched after onCreate take effect.
     */
    @Override
    public void onConfigTaskFinished() {
        Log.v(LOG_TAG, "Configuration updated");
        refreshConfigUi();
    }
}
