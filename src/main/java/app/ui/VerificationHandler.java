/*
 * Abstract base for phone-number verification callbacks that turns Firebase authentication
 * exceptions into user-facing messages sent to an ActionListener. Subclasses supply status and
 * message handling, and presenter must be set before showVerificationError is used.
 */
package app.ui;

import android.app.Activity;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;

public abstract class VerificationHandler {
    public MobileLoginInfo auth;
    public ActionListener presenter;

    // parses the JSON media type when the class is loaded
    static {
        okhttp3.MediaType.get("application/json; charset=utf-8");
    }

    public MobileLoginInfo getAuth() {
        return auth;
    }

    public abstract void onStatusChanged(String status);

    public abstract void showMessage(String msg, Activity activity);


    /**
     * Reports the raw exception message first under the VERIFICATION_FAILED action, then sends one
     * toggle message chosen by exception type, always with true as the last argument. Anything the
     * presenter throws, including a null presenter, is caught, so the caller never sees it.
     */
    public void showVerificationError(Exception e, String taskId) {
        try {
            presenter.onAction(e.getMessage(), "VERIFICATION_FAILED");
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                presenter.onToggle("Please enter a valid mobile number", taskId, true);
            } else if (e instanceof FirebaseTooManyRequestsException) {
                presenter.onToggle("Your account has been blocked temporarily due to unusual activity. Please try again later.", taskId, true);
            } else if (e instanceof FirebaseNetworkException) {
                presenter.onToggle("Please check your network connection and try again.", taskId, true);
            } else {
                presenter.onToggle("Something went wrong! Please try again later.", taskId, true);
            }
        } catch (Exception ex) {
            e.printStackTrace();
        }

    }
}
