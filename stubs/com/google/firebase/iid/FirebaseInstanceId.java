// Stand-in for Firebase Instance ID (not served here): one fixed local token, no token server.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /** Fixed, and usable as a database key. */
    public String getToken() {
        return "local-device-token";
    }
}
