// Stand-in for Firebase Auth (not served here): a provider identity to sign in with or link.
package com.google.firebase.auth;

public class AuthCredential {

    /** "password", "phone", "google.com" or "facebook.com". */
    final String provider;
    /** Email for "password", the token for Google and Facebook; a phone credential resolves its own. */
    final String identity;
    /** Password for "password", otherwise null. */
    final String secret;

    AuthCredential(String provider, String identity, String secret) {
        this.provider = provider;
        this.identity = identity;
        this.secret = secret;
    }
}
