// Stand-in for Firebase Auth's GetTokenResult: a user's ID token.
package com.google.firebase.auth;

public abstract class GetTokenResult {
    public abstract String getToken();
}
