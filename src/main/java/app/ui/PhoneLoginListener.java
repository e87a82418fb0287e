/*
 * Handles the end of a Firebase phone sign-in. On success it asks for a freshly refreshed ID
 * token; the token callback dismisses the loader, stores the token in manager.auth and passes that
 * auth to the presenter. A token failure reports "ERROR_IN_GETTING_TOKEN" through onToggle and
 * onAction, and a failed sign-in reports "SIGNIN_FAILED" through onError. Every presenter call is
 * skipped when manager.presenter is null.
 */
package app.ui;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.galsavik.media.androidsdk.SaavnActivity;

public class PhoneLoginListener implements OnCompleteListener<AuthResult> {
    public final FirebaseOtpManager manager;

    public PhoneLoginListener(FirebaseOtpManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onComplete(Task<AuthResult> task) {
        try {
            if (task.isSuccessful()) {
                FirebaseUser user = task.getResult().getUser();

                // getIdToken(true) forces a token refresh rather than using a cached token. Its
                // listeners run later, after this method has stored the phone number.
                user.getIdToken(true)
                        .addOnSuccessListener(
                                new OnSuccessListener<GetTokenResult>() {
                                    @Override
                                    public void onSuccess(GetTokenResult result) {
                                        try {
                                            ((SaavnActivity) SaavnActivity.currentActivity).loader.dismiss();
                                            String idToken = result.getToken();
                                            manager.auth.idToken = idToken;


                                            if (manager.presenter != null) {
                                                manager.presenter.onItemSelected2(manager.auth);
                                            }
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                            if (manager.presenter != null) {
                                                manager.presenter.onToggle(null, "ERROR_IN_GETTING_TOKEN", false);
                                                manager.presenter.onAction(null, "ERROR_IN_GETTING_TOKEN");
                                            }
                                        }
                                    }
                                })
                        .addOnFailureListener(
                                new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        e.printStackTrace();
                                        // A failure to dismiss the loader is caught on its own, so
                                        // the presenter is still told about the token error.
                                        try {
                                            ((SaavnActivity) SaavnActivity.currentActivity).loader.dismiss();
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                        }
                                        if (manager.presenter != null) {
                                            manager.presenter.onToggle(null, "ERROR_IN_GETTING_TOKEN", false);
                                            manager.presenter.onAction(null, "ERROR_IN_GETTING_TOKEN");
                                        }
                                    }
                                });

                // Stored as soon as the listeners are registered, without waiting for the token.
                String noPhoneNumber = user.getPhoneNumber();
                manager.auth.firebaseResMobileNumber = noPhoneNumber;
            } else {
                Log.d("FirebaseManager", "loginWithPhone:failed");
                if (manager.presenter != null) {
                    manager.presenter.onError("SIGNIN_FAILED");
                }
            }
        } catch (Exception ex) {
            // Exceptions that reach this point are only logged, and the presenter is not notified.
            ex.printStackTrace();
            Log.d("FirebaseManager", "loginWithPhone:failed : " + ex.getMessage());
        }
    }
}
