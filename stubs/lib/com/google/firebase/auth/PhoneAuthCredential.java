// Stand-in for Firebase Auth's PhoneAuthCredential: a verification id and the code typed for it;
// with no sign-in service here, nothing reads them.
package com.google.firebase.auth;

public final class PhoneAuthCredential {
    PhoneAuthCredential() {
    }
}
