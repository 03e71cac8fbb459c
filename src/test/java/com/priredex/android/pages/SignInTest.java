/*
 * Robolectric tests that run each sign-in path end to end: email register and login, password
 * reset, phone codes, Google and Facebook results, guest, invite-only codes and linking accounts.
 * Each test types into screens, clicks, then checks the screens started, FirebaseAuth's current
 * user, and values written under users/, systemSettings/ and loginCodes/. started() drains the
 * queue of started intents up to the first of a wanted class, so the order in which a test asks
 * for screens matters. later() moves the main looper's clock forward for delayed steps, and
 * assertShows waits until a string resource appears anywhere in the window. Google and Facebook
 * results are built by hand and passed to onActivityResult, and phone codes are read back from the
 * log tag PhoneAuthProvider.
 */
package com.priredex.android.pages;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.priredex.android.AppTestBase;
import com.priredex.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in: landing page, email, phone, Google, Facebook, guest, invite code and account linking. */
public class SignInTest extends AppTestBase {

    /**
     * Opens the screen with a plain explicit intent that carries no extras.
     */
    private <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next started screen of that type; screens started before it are passed over. */
    private static Intent started(Class<? extends Activity> type) {
        // An AtomicReference holds the result because the lambda cannot assign a local variable.
        AtomicReference<Intent> found = new AtomicReference<>();
        await(() -> {
            // Each polled intent is removed from the queue, so screens of other types started
            // before the wanted one are discarded. The loop stops at the first match and leaves
            // later intents queued. For example, if the landing page and then the main screen are
            // started, started(Landing) takes the first, and a later started(Main) still finds the
            // second.
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null && found.get() == null;
                 i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found.set(i);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void later(long millis) {
        // Advances the main looper's virtual clock, then idles to run what came due. The tests use
        // 1000 ms before a redirect they then expect, and 125000 ms to let an unused SMS code run
        // out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Waits until the screen shows the text, e.g. in a snackbar. */
    private static void assertShows(Activity activity, int text) {
        // Resolves the resource to its text first, because the search compares displayed strings.
        String wanted = activity.getString(text);
        await(() -> shows(activity.getWindow().getDecorView(), wanted));
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    private static FirebaseUser unverifiedAccount(String email) {
        // Creating the account signs it in. The FirebaseUser object is kept, then the user is
        // signed out, so callers hold an account with password "secret1" that nobody is signed in
        // to, and can later check isEmailVerified on that same object.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseAuth.getInstance().signOut();
        idle();
        return user;
    }

    private static String unique() {
        // The first 8 characters of a random UUID, so emails do not collide within or across runs.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    private static String newPhoneNumber() {
        // nextInt(90000000) gives 0 to 89999999, and adding 10000000 gives 10000000 to 99999999.
        // The result is always "9" followed by 8 digits, for example 0 becomes "910000000".
        return "9" + (10000000 + new Random().nextInt(90000000));
    }

    private static int number(String path) {
        // Read as Number because a stored integer may come back as Long or Integer.
        return ((Number) value(path)).intValue();
    }

    /** Sends the number and returns the code the stand-in "sent" (it writes the SMS to the log). */
    private static String sendCode(SmsLoginActivity sms, String number) {
        // Cleared first so that get(0) below is this send's log line and not one from an earlier
        // send.
        ShadowLog.clear();
        type(sms, R.id.smsLogin_phoneNumberEdit, number);
        click(sms, R.id.smsLogin_confirmPhone);
        await(() -> !ShadowLog.getLogsForTag("PhoneAuthProvider").isEmpty());
        String message = ShadowLog.getLogsForTag("PhoneAuthProvider").get(0).msg;
        // The code is the text after the last space of the log message. A message ending in "
        // 123456" yields "123456".
        return message.substring(message.lastIndexOf(' ') + 1);
    }

    private static void confirmCode(SmsLoginActivity sms, String code) {
        type(sms, R.id.smsLogin_codeEditText, code);
        click(sms, R.id.smsLogin_confirmCode);
    }

    private static void answerGuestDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /**
     * What Google's sign-in screen hands back: the account with its ID token (zaa is the served
     * library's public reader of an account from JSON).
     */
    private static Intent googleResult(String idToken) throws Exception {
        // Only the idToken differs between calls. The intent extra key googleSignInAccount is
        // where the landing page reads the account when called with request code 9001.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g1\",\"tokenId\":\"" + idToken
                + "\",\"email\":\"ana@gmail.com\",\"displayName\":\"Ana\",\"expirationTime\":\"9999999999\","
                + "\"obfuscatedIdentifier\":\"g1\",\"grantedScopes\":[]}");
        return new Intent().putExtra("googleSignInAccount", account);
    }

    /** What Facebook's login screen hands back: a token result for the login request. */
    private static Intent facebookResult(String token) throws Exception {
        // The same permission set goes into both the access token and the login request.
        Set<String> permissions = new HashSet<>(Arrays.asList("email", "public_profile"));
        // Request's constructor and Result.createTokenResult are reached by reflection and made
        // accessible with setAccessible, so the test can build the Parcelable result the SDK
        // itself would return.
        Class<?> requestType = Class.forName("com.facebook.login.LoginClient$Request");
        Class<?> resultType = Class.forName("com.facebook.login.LoginClient$Result");
        Constructor<?> request = requestType.getDeclaredConstructor(LoginBehavior.class, Set.class, DefaultAudience.class,
                String.class, String.class, String.class);
        request.setAccessible(true);
        Method tokenResult = resultType.getDeclaredMethod("createTokenResult", requestType, AccessToken.class);
        tokenResult.setAccessible(true);
        AccessToken accessToken = new AccessToken(token, "app1", "fb1", permissions, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null);
        Object result = tokenResult.invoke(null, request.newInstance(LoginBehavior.NATIVE_WITH_FALLBACK, permissions,
                DefaultAudience.FRIENDS, "rerequest", "app1", "auth1"), accessToken);
        // Put under the extra key that the SDK's login callback reads for the Login request code
        // used in the test.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result);
    }

    @Test
    public void registerWithEmail() {
        String email = unique() + "@example.com";
        EmailLoginActivity login = open(EmailLoginActivity.class);
        // Two passes with identical input. The first registers and, a second after the
        // confirmation text, the email login screen is started again. The second pass uses the
        // same email and must be refused as an existing account.
        for (int attempt = 0; attempt < 2; attempt++) {
            type(login, R.id.emailRegister_name, "Ana Anić");
            type(login, R.id.emailRegister_email, email);
            type(login, R.id.emailRegister_pass, "secret1");
            type(login, R.id.emailRegister_confirmPass, "secret1");
            click(login, R.id.emailRegister_registerButton);
            if (attempt == 0) {
                assertShows(login, R.string.email_register_verification_code_sent);
                later(1000);
                login = open(EmailLoginActivity.class, started(EmailLoginActivity.class));
            }
        }
        assertShows(login, R.string.email_register_account_exists);
        // Registering never leaves a user signed in. The later manual sign-in shows the name was
        // saved and the email verified.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        FirebaseUser user = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").getResult().getUser();
        assertEquals("Ana Anić", user.getDisplayName());
        assertTrue(user.isEmailVerified());
    }

    /**
     * Built with a controller, not open(), so each case can destroy the screen right after
     * clicking.
     */
    private static ActivityController<EmailLoginActivity> emailScreen() {
        return Robolectric.buildActivity(EmailLoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EmailLoginActivity.class)).setup();
    }

    @Test
    public void leavingTheEmailScreenWhileARequestRunsEndsItWithoutTheScreen() {
        String email = signIn().getEmail();
        FirebaseAuth.getInstance().signOut();
        String unverified = unverifiedAccount(unique() + "@example.com").getEmail();
        // A wrong password, an unverified account and a sign-in that goes through.
        for (String[] login : new String[][]{{email, "wrong1", null}, {unverified, "secret1", null}, {email, "secret1", email}}) {
            ActivityController<EmailLoginActivity> screen = emailScreen();
            type(screen.get(), R.id.emailLogin_email, login[0]);
            type(screen.get(), R.id.emailLogin_pass, login[1]);
            screen.get().findViewById(R.id.emailLogin_confirmButton).performClick();
            screen.pause().stop().destroy();
            idle();
            // The destroyed screen must not start anything, whatever the outcome of its request.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            assertEquals(login[2], user == null ? null : user.getEmail());
        }
        FirebaseAuth.getInstance().signOut();

        // Registering: left at once, left within the second after the mail was sent, and with an
        // email already in use.
        String[] emails = {unique() + "@example.com", unique() + "@example.com", email};
        for (int i = 0; i < emails.length; i++) {
            ActivityController<EmailLoginActivity> screen = emailScreen();
            type(screen.get(), R.id.emailRegister_name, "Ana Anić");
            type(screen.get(), R.id.emailRegister_email, emails[i]);
            type(screen.get(), R.id.emailRegister_pass, "secret1");
            type(screen.get(), R.id.emailRegister_confirmPass, "secret1");
            screen.get().findViewById(R.id.emailRegister_registerButton).performClick();
            // Only the second case idles before leaving, so its request has completed when the
            // screen is destroyed.
            if (i == 1) {
                idle();
            }
            screen.pause().stop().destroy();
            later(1000);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }
        // The first registration still finishes after its screen is gone: the account exists with
        // its name and is verified.
        FirebaseUser user = FirebaseAuth.getInstance().signInWithEmailAndPassword(emails[0], "secret1").getResult().getUser();
        assertEquals("Ana Anić", user.getDisplayName());
        assertTrue(user.isEmailVerified());
    }

    @Test
    public void formsRejectBadInput() {
        EmailLoginActivity login = open(EmailLoginActivity.class);
        type(login, R.id.emailRegister_name, "Ana");
        // The domain has no dot and is rejected. The next step, with a valid address, shows a
        // 5-character password "12345" rejected, while "123456" passes on to the match check.
        type(login, R.id.emailRegister_email, "ana@example");
        click(login, R.id.emailRegister_registerButton);
        assertShows(login, R.string.edit_profile_email_not_valid);
        type(login, R.id.emailRegister_email, "ana@example.com");
        type(login, R.id.emailRegister_pass, "12345");
        click(login, R.id.emailRegister_registerButton);
        assertShows(login, R.string.email_register_password_not_valid);
        type(login, R.id.emailRegister_pass, "123456");
        type(login, R.id.emailRegister_confirmPass, "123457");
        click(login, R.id.emailRegister_registerButton);
        assertShows(login, R.string.email_register_passwords_not_matching);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        SmsLoginActivity sms = open(SmsLoginActivity.class);
        // Sending with an empty phone field shows its own error and sends no code.
        click(sms, R.id.smsLogin_confirmPhone);
        assertShows(sms, R.string.sms_phone_number_empty);
    }

    @Test
    public void signInWithEmailWritesTheUserAndOpensTheMainScreen() {
        String email = signIn().getEmail();
        FirebaseAuth.getInstance().signOut();
        String unverified = unverifiedAccount(unique() + "@example.com").getEmail();

        EmailLoginActivity login = open(EmailLoginActivity.class);
        type(login, R.id.emailLogin_email, unverified);
        type(login, R.id.emailLogin_pass, "secret1");
        // An unverified account is refused with the verify-email message and is not left signed
        // in.
        click(login, R.id.emailLogin_confirmButton);
        assertShows(login, R.string.email_login_verify_email_message);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        type(login, R.id.emailLogin_email, email);
        type(login, R.id.emailLogin_pass, "wrong1");
        click(login, R.id.emailLogin_confirmButton);
        assertShows(login, R.string.email_login_error_occurred);

        type(login, R.id.emailLogin_pass, "secret1");
        click(login, R.id.emailLogin_confirmButton);
        // A successful login starts the landing page, and opening it goes on to the main screen.
        open(LandingPageActivity.class, started(LandingPageActivity.class));
        assertNotNull(started(MainActivity.class));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(email, value("users/" + uid + "/email"));
        // After login the user record has the email, loginVerificationNeeded 1 and 10 invites
        // under systemSettings/invites.
        assertEquals(1, number("users/" + uid + "/loginVerificationNeeded"));
        assertEquals(10, number("systemSettings/invites/users/" + uid + "/numberOfInvites"));
    }

    @Test
    public void resetPasswordAndResendVerification() {
        String email = signIn().getEmail();
        FirebaseAuth.getInstance().signOut();
        ResetPasswordActivity reset = open(ResetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class).putExtra("type", "reset"));
        type(reset, R.id.resetPassword_email, email);
        click(reset, R.id.resetPassword_confirm);
        assertShows(reset, R.string.reset_password_success);
        later(1000);
        assertNotNull(started(EmailLoginActivity.class));

        FirebaseUser user = unverifiedAccount(unique() + "@example.com");
        ResetPasswordActivity resend = open(ResetPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class).putExtra("type", "verification"));
        type(resend, R.id.resetPassword_email, user.getEmail());
        type(resend, R.id.resetPassword_password, "wrong1");
        click(resend, R.id.resetPassword_confirm);
        assertShows(resend, R.string.reset_password_invalid);
        type(resend, R.id.resetPassword_password, "secret1");
        click(resend, R.id.resetPassword_confirm);
        assertShows(resend, R.string.email_register_verification_code_sent);
        // Resending verification ends with the email verified and nobody signed in, then the email
        // login screen follows a second later.
        assertTrue(user.isEmailVerified());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        later(1000);
        assertNotNull(started(EmailLoginActivity.class));
    }

    @Test
    public void phoneSignInOfANewUserAsksForANameThenAKnownUserGoesToTheLandingPage() {
        String phone = newPhoneNumber();
        SmsLoginActivity sms = open(SmsLoginActivity.class);
        String code = sendCode(sms, phone);
        // Confirming before typing a code gives the empty-code message.
        click(sms, R.id.smsLogin_confirmCode);
        assertShows(sms, R.string.sms_empty_code);
        confirmCode(sms, code);

        // A number not seen before leads to the new-user screen, which asks for a name.
        NewUserActivity newUser = open(NewUserActivity.class, started(NewUserActivity.class));
        type(newUser, R.id.newUser_name, "Mi");
        click(newUser, R.id.newUser_confirm);
        // "Mi" is refused as too short, and "Mirko" is accepted.
        assertShows(newUser, R.string.edit_profile_name_too_short);
        type(newUser, R.id.newUser_name, "Mirko");
        click(newUser, R.id.newUser_confirm);
        open(LandingPageActivity.class, started(LandingPageActivity.class));
        assertNotNull(started(MainActivity.class));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Mirko", value("users/" + uid + "/firstName"));
        assertEquals(1, number("users/" + uid + "/loginVerificationNeeded"));

        FirebaseAuth.getInstance().signOut();
        sms = open(SmsLoginActivity.class);
        // The same number again signs in to the same uid and goes straight to the landing page,
        // with no name screen.
        confirmCode(sms, sendCode(sms, phone));
        assertNotNull(started(LandingPageActivity.class));
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void googleAndFacebookTokensSignInAndOpenTheMainScreen() throws Exception {
        LandingPageActivity landing = open(LandingPageActivity.class);
        // 9001 is the request code the landing page handles as a Google sign-in result.
        landing.onActivityResult(9001, Activity.RESULT_OK, googleResult(unique()));
        assertNotNull(started(MainActivity.class));
        String google = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(1, number("users/" + google + "/loginVerificationNeeded"));
        assertEquals(Arrays.asList("google.com"), FirebaseAuth.getInstance().getCurrentUser().getProviders());

        FirebaseAuth.getInstance().signOut();
        landing = open(LandingPageActivity.class);
        // A cancelled Facebook result must hide the loading layout again before the successful
        // result arrives.
        landing.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, landing.findViewById(R.id.loadingLayout).getVisibility());
        landing.onActivityResult(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), Activity.RESULT_OK, facebookResult(unique()));
        assertNotNull(started(MainActivity.class));
        String facebook = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Each provider signs in to its own account, and each user record gets
        // loginVerificationNeeded 1.
        assertFalse(google.equals(facebook));
        assertEquals(1, number("users/" + facebook + "/loginVerificationNeeded"));
        assertEquals(Arrays.asList("facebook.com"), FirebaseAuth.getInstance().getCurrentUser().getProviders());
    }

    @Test
    public void guestSignsInAnonymouslyWithoutAUserRecord() {
        LandingPageActivity landing = open(LandingPageActivity.class);
        click(landing, R.id.guestSignIn);
        // The negative button closes the dialog without signing in. Only the positive button signs
        // in anonymously.
        answerGuestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        click(landing, R.id.guestSignIn);
        answerGuestDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(started(MainActivity.class));
        FirebaseUser guest = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue(guest.isAnonymous());
        // A guest gets no users/ record at all.
        assertNull(value("users/" + guest.getUid()));
    }

    @Test
    public void inviteOnlyLoginTakesAnUnusedCodeOnce() throws Exception {
        // With limited login on, a new sign-in must redeem a one-time code. ABC12345 is active and
        // has an author.
        put("featureConfigs/globalAndroid/limitedLoginEnabled", "true");
        Map<String, Object> code = new HashMap<>();
        code.put("active", true);
        code.put("authorUid", "author1");
        put("loginCodes/oneTimeUse/ABC12345", code);
        LandingPageActivity landing = open(LandingPageActivity.class);
        landing.onActivityResult(9001, Activity.RESULT_OK, googleResult(unique()));
        InviteOnlyCodeActivity invite = open(InviteOnlyCodeActivity.class, started(InviteOnlyCodeActivity.class));
        // The landing page finishes and the invite screen opens. The user is marked with
        // loginVerificationNeeded 2, compared with 1 after a normal sign-in.
        assertTrue(landing.isFinishing());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(2, number("users/" + uid + "/loginVerificationNeeded"));

        type(invite, R.id.inviteOnlyCode_code, "NOPE999");
        click(invite, R.id.inviteOnlyCode_confirm);
        assertShows(invite, R.string.invite_code_invalid);
        type(invite, R.id.inviteOnlyCode_code, "ABC12345");
        click(invite, R.id.inviteOnlyCode_confirm);
        assertNotNull(started(MainActivity.class));
        // Redeeming the code sets active to false and lowers loginVerificationNeeded to 1.
        assertEquals(false, value("loginCodes/oneTimeUse/ABC12345/active"));
        assertEquals(1, number("users/" + uid + "/loginVerificationNeeded"));

        invite = open(InviteOnlyCodeActivity.class);
        type(invite, R.id.inviteOnlyCode_code, "ABC12345");
        click(invite, R.id.inviteOnlyCode_confirm);
        // A code already used is refused like an unknown one, and the screen stays open.
        assertShows(invite, R.string.invite_code_invalid);
        assertFalse(invite.isFinishing());

        assertShows(open(BlockedUserActivity.class), R.string.blocked_user_message);
    }

    @Test
    public void linkAnEmailAndAPhoneToAGuest() {
        FirebaseAuth.getInstance().signInAnonymously();
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        LinkAccountsActivity linking = open(LinkAccountsActivity.class);

        click(linking, R.id.linkAccounts_email);
        Intent request = started(LinkEmailActivity.class);
        LinkEmailActivity linkEmail = open(LinkEmailActivity.class, request);
        String email = unique() + "@example.com";
        type(linkEmail, R.id.linkEmail_email, email);
        type(linkEmail, R.id.linkEmail_password, "secret1");
        type(linkEmail, R.id.linkEmail_confirmPassword, "secret1");
        click(linkEmail, R.id.linkEmail_confirmPasswordButton);
        assertTrue(linkEmail.isFinishing());
        // The child screen's result is handed back to the linking screen by hand with
        // receiveResult, using its recorded result code and intent.
        shadowOf(linking).receiveResult(request, shadowOf(linkEmail).getResultCode(), shadowOf(linkEmail).getResultIntent());
        assertShows(linking, R.string.link_accounts_email_linked);

        click(linking, R.id.linkAccounts_phone);
        request = started(SmsLoginActivity.class);
        // The extra "link" tells the phone screen to link the number instead of signing in.
        assertEquals("link", request.getStringExtra("linkAccounts"));
        SmsLoginActivity sms = open(SmsLoginActivity.class, request);
        // An unused code runs out: the phone number can be sent again.
        sendCode(sms, newPhoneNumber());
        // 125 seconds pass with the first code unused. The phone number field shows again, and a
        // fresh number is sent and confirmed.
        later(125000);
        assertEquals(View.VISIBLE, sms.findViewById(R.id.smsLogin_phoneNumberWrap).getVisibility());
        confirmCode(sms, sendCode(sms, newPhoneNumber()));
        await(sms::isFinishing);
        shadowOf(linking).receiveResult(request, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
        assertShows(linking, R.string.link_accounts_phone_linked);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(uid, user.getUid());
        // Linking keeps the guest's uid and adds both providers and the email.
        assertEquals(Arrays.asList("password", "phone"), user.getProviders());
        assertEquals(email, user.getEmail());
    }

    @Test
    public void unverifiedEmailIsSentAgainOrChanged() {
        FirebaseUser user = unverifiedAccount(unique() + "@example.com");
        // Signed in with an unverified account, the link screen shows the verify section instead
        // of the main form.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(user.getEmail(), "secret1");
        String email = unique() + "@example.com";
        LinkAccountsActivity linking = open(LinkAccountsActivity.class);
        click(linking, R.id.linkAccounts_email);
        LinkEmailActivity linkEmail = open(LinkEmailActivity.class, started(LinkEmailActivity.class));
        assertEquals(View.VISIBLE, linkEmail.findViewById(R.id.linkEmail_verifyEmailWrap).getVisibility());
        assertEquals(View.GONE, linkEmail.findViewById(R.id.linkEmail_mainWrap).getVisibility());

        click(linkEmail, R.id.linkEmail_sendMail);
        assertShows(linkEmail, R.string.email_register_verification_code_sent);
        // The resend action ends with the same FirebaseUser object reporting a verified email.
        assertTrue(user.isEmailVerified());

        click(linkEmail, R.id.linkEmail_changeCredentials);
        assertEquals(View.VISIBLE, linkEmail.findViewById(R.id.linkEmail_emailWrap).getVisibility());
        type(linkEmail, R.id.linkEmail_email, email);
        type(linkEmail, R.id.linkEmail_password, "secret2");
        type(linkEmail, R.id.linkEmail_confirmPassword, "secret2");
        click(linkEmail, R.id.linkEmail_confirmPasswordButton);
        // The screen finishes only after the one-second delay. The account keeps its uid and can
        // sign in with the new email and password.
        later(1000);
        assertTrue(linkEmail.isFinishing());
        assertEquals(email, user.getEmail());
        FirebaseAuth.getInstance().signOut();
        assertEquals(user.getUid(), FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret2").getResult().getUser().getUid());
    }
}
