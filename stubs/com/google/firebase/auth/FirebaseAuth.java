// Stand-in for Firebase Auth (not served here): accounts kept in memory for the life of the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Calls finish at once and return a completed Task; its listeners, like the auth state listeners,
 * run on the main thread.
 */
public class FirebaseAuth {

    private static final String TAG = "FirebaseAuth";
    private static final FirebaseAuth instance = new FirebaseAuth();

    static final List<FirebaseUser> accounts = new ArrayList<>();

    private final List<AuthStateListener> authStateListeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The listener is told the current state right away, then after every sign-in and sign-out. */
    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
        new Handler(Looper.getMainLooper()).post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        authStateListeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        notifyAuthStateListeners();
    }

    public Task<AuthResult> signInAnonymously() {
        // Always a new account here; Firebase hands back the current user if it is already
        // anonymous.
        return signIn(newAccount());
    }

    /** Creates the account and signs it in; an email already in use fails with a collision. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Any email and password pass here; Firebase rejects a malformed email or a password under
        // six characters.
        if (findByEmail(email) != null) {
            return Tasks.forException(new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        FirebaseUser user = newAccount();
        user.email = email;
        user.password = password;
        user.providers.put("password", email);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = findByEmail(email);
        if (user == null || user.password == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid."));
        }
        return signIn(user);
    }

    /**
     * Email credentials sign in like signInWithEmailAndPassword. A Google, Facebook or phone
     * identity signs in to the account it belongs to, or to a new account made for it.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if ("password".equals(credential.provider)) {
            return signInWithEmailAndPassword(credential.identity, credential.secret);
        }
        String identity = identityOf(credential);
        if (identity == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The supplied auth credential is invalid."));
        }
        FirebaseUser user = findByProvider(credential.provider, identity);
        if (user == null) {
            user = newAccount();
            user.addProvider(credential, identity);
        }
        return signIn(user);
    }

    /** No mail leaves the device: the request is logged. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (findByEmail(email) == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("There is no user record corresponding to this identifier."));
        }
        Log.i(TAG, "Password reset mail for " + email);
        return Tasks.forResult(null);
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        user.signedInAt = System.currentTimeMillis();
        currentUser = user;
        notifyAuthStateListeners();
        return Tasks.forResult(user.authResult());
    }

    private void notifyAuthStateListeners() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (AuthStateListener listener : new ArrayList<>(authStateListeners)) {
            mainHandler.post(() -> listener.onAuthStateChanged(this));
        }
    }

    private static FirebaseUser newAccount() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        accounts.add(user);
        return user;
    }

    /** The identity a credential proves (for a phone credential the number); null if its code is wrong or it has no token. */
    static String identityOf(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            return PhoneAuthProvider.verifiedNumber((PhoneAuthCredential) credential);
        }
        return credential.identity;
    }

    static FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    static FirebaseUser findByProvider(String provider, String identity) {
        for (FirebaseUser user : accounts) {
            if (identity.equals(user.providers.get(provider))) {
                return user;
            }
        }
        return null;
    }
}
