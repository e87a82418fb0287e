// Stand-in for Firebase Auth's FirebaseUser: a signed-in user (never made here).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public abstract class FirebaseUser {
    public abstract Task<GetTokenResult> getIdToken(boolean forceRefresh);

    public abstract String getPhoneNumber();
}
