// Stand-in for Firebase Auth (not served here): base exception of failed auth calls.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthException extends FirebaseException {

    /**
     * No error code here, unlike Firebase, whose auth exceptions give one by getErrorCode.
     */
    public FirebaseAuthException(String message) {
        super(message);
    }
}
