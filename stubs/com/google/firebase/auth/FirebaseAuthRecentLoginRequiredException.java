// Stand-in for Firebase Auth (not served here): a sensitive change needs a recent sign-in.
package com.google.firebase.auth;

public class FirebaseAuthRecentLoginRequiredException extends FirebaseAuthInvalidUserException {

    public FirebaseAuthRecentLoginRequiredException(String message) {
        super(message);
    }
}
