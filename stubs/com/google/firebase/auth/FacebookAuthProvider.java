// Stand-in for Firebase Auth (not served here): makes Facebook credentials; the token is the identity.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken, null);
    }
}
