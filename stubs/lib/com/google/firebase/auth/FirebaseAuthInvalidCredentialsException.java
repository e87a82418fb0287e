// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: a typed code or a
// credential that is wrong.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
