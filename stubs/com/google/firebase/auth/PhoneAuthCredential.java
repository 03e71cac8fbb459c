// Stand-in for Firebase Auth (not served here): a verification id with the SMS code typed for it.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        super("phone", null, null);
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
