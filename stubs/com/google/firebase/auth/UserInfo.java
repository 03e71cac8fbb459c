// Stand-in for Firebase Auth (not served here): one sign-in provider linked to an account.
package com.google.firebase.auth;

/**
 * Only the provider id is offered here. The real interface also gives the uid, email and display
 * name.
 */
public interface UserInfo {

    /** "password", "phone", "google.com" or "facebook.com". */
    String getProviderId();
}
