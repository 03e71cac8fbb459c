// Stand-in for Firebase Auth (not served here): result of a sign-in, create or link call.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
