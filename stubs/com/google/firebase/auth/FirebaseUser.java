// Stand-in for Firebase Auth (not served here): one in-memory account.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseUser {

    private static final String TAG = "FirebaseUser";
    /** Email and password changes need a sign-in younger than this. */
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    private final String uid;
    String email;
    String password;
    private String displayName;
    private Uri photoUrl;
    private boolean emailVerified;
    long signedInAt;
    /** Linked providers: provider id -> identity (email, token or phone number). */
    final Map<String, String> providers = new LinkedHashMap<>();

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** An account is anonymous until some provider is linked to it. */
    public boolean isAnonymous() {
        return providers.isEmpty();
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    public List<String> getProviders() {
        return new ArrayList<>(providers.keySet());
    }

    public List<? extends UserInfo> getProviderData() {
        // Holds one entry per linked provider only, while Firebase's list also holds an entry
        // whose provider id is "firebase" for the account itself.
        List<UserInfo> providerData = new ArrayList<>();
        for (String providerId : providers.keySet()) {
            providerData.add(() -> providerId);
        }
        return providerData;
    }

    /** No mail leaves the device: the mail is logged and the address counts as verified. */
    public Task<Void> sendEmailVerification() {
        if (email == null) {
            return Tasks.forException(new FirebaseAuthException("The user has no email address."));
        }
        Log.i(TAG, "Verification mail for " + email + "; the address is now verified");
        emailVerified = true;
        return Tasks.forResult(null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request built without setDisplayName clears the name here, while Firebase leaves any
        // field the request did not set unchanged.
        displayName = request.displayName;
        return Tasks.forResult(null);
    }

    /**
     * Takes any string, null included, with no format check, while Firebase rejects a malformed
     * address with FirebaseAuthInvalidCredentialsException.
     */
    public Task<Void> updateEmail(String newEmail) {
        FirebaseUser owner = FirebaseAuth.findByEmail(newEmail);
        if (owner != null && owner != this) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        if (!signedInRecently()) {
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("This operation requires a recent sign-in."));
        }
        email = newEmail;
        emailVerified = false;
        if (providers.containsKey("password")) {
            providers.put("password", newEmail);
        }
        return Tasks.forResult(null);
    }

    /**
     * Takes any password, while Firebase rejects one shorter than six characters with
     * FirebaseAuthWeakPasswordException.
     */
    public Task<Void> updatePassword(String newPassword) {
        if (!signedInRecently()) {
            return Tasks.forException(new FirebaseAuthRecentLoginRequiredException("This operation requires a recent sign-in."));
        }
        password = newPassword;
        if (email != null) {
            providers.put("password", email);
        }
        return Tasks.forResult(null);
    }

    /**
     * Adds the credential's provider to this account, keeping the uid. Fails if the provider is
     * already linked, or if the email or identity belongs to another account.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        String identity = FirebaseAuth.identityOf(credential);
        if (identity == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The supplied auth credential is invalid."));
        }
        if (providers.containsKey(credential.provider)) {
            return Tasks.forException(new FirebaseAuthException("User has already been linked to the given provider."));
        }
        FirebaseUser owner = "password".equals(credential.provider)
                ? FirebaseAuth.findByEmail(identity)
                : FirebaseAuth.findByProvider(credential.provider, identity);
        if (owner != null && owner != this) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("This credential is already associated with a different user account."));
        }
        addProvider(credential, identity);
        return Tasks.forResult(authResult());
    }

    void addProvider(AuthCredential credential, String identity) {
        providers.put(credential.provider, identity);
        if ("password".equals(credential.provider)) {
            email = identity;
            password = credential.secret;
        }
    }

    AuthResult authResult() {
        return () -> this;
    }

    private boolean signedInRecently() {
        return System.currentTimeMillis() - signedInAt < RECENT_LOGIN_MILLIS;
    }
}
