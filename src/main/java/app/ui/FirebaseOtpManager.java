/*
 * Runs phone-number OTP sign-in through Firebase Auth as a VerificationHandler. init creates the
 * single static fm with a FirebaseAuth handle and a MobileLoginInfo. showMessage asks Firebase to
 * send a code to a number, and its onCodeSent callback stores the verification id in auth.session.
 * onStatusChanged then pairs that id with the typed code to build a credential and sign in, with
 * completion going to a PhoneLoginListener. Outcomes reach the presenter through onRefresh,
 * onToggle and onAction, so showMessage must have delivered a code before onStatusChanged can
 * succeed.
 */
package app.ui;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class FirebaseOtpManager extends VerificationHandler {
  public static FirebaseOtpManager fm;
  public FirebaseAuth auth2;

  /**
   * Runs once; fm.auth is created on both paths, so only auth2 is left null when
   * FirebaseAuth.getInstance throws.
   */
  public static void init() {
    if (FirebaseOtpManager.fm == null) {
      FirebaseOtpManager.fm = new FirebaseOtpManager();
      try {
        fm.auth2 = FirebaseAuth.getInstance();
        Log.d("FirebaseManager", "Inistilized FirebaseManager:");
        fm.auth = new MobileLoginInfo((byte) 2);
      } catch (Exception e) {
        fm.auth = new MobileLoginInfo((byte) 2);
        e.printStackTrace();
      }
    }
  }

  /**
   * Any exception here, such as one from getCredential, is reported to the presenter twice: as a
   * toggle with its toast flag false and as an action.
   */
  @Override
  public void onStatusChanged(String otp) {
    try {
      Log.d("FirebaseManager", "Verifying otp........");
      PhoneAuthCredential credential = PhoneAuthProvider.getCredential(auth.session, otp);
      // Without a FirebaseAuth handle no sign-in is attempted and nothing is reported.
      if (auth2 != null & credential != null)
        auth2.signInWithCredential(credential).addOnCompleteListener(new PhoneLoginListener(this));
    } catch (Exception e) {
      e.printStackTrace();
      if (presenter != null) {
        presenter.onToggle(e.getMessage(), "ERROR_EXCEPTION", false);
        presenter.onAction(e.getMessage(), "ERROR_EXCEPTION");
      }
    }
  }

  @Override
  public void showMessage(String phoneNumber, Activity activity) {
    Log.d("FirebaseManager", "verifyPhoneNumber:phoneNumber:" + phoneNumber);
    auth.enteredMobileNumber = phoneNumber;
    // The code request times out after 60 seconds; the callbacks below handle automatic
    // verification, failure and a sent code.
    PhoneAuthProvider.getInstance().verifyPhoneNumber(phoneNumber, 60, TimeUnit.SECONDS, activity, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
      @Override
      public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
        // When Firebase verifies the number on its own, the credential arrives here and sign-in
        // goes ahead without a typed code.
        if (auth2 != null)
          auth2.signInWithCredential(phoneAuthCredential).addOnCompleteListener(new PhoneLoginListener(FirebaseOtpManager.this));
      }

      @Override
      public void onVerificationFailed(FirebaseException e) {
        Log.d("FirebaseManager", "onVerificationFailed:e:" + e.getMessage());
        if (presenter != null) {
          presenter.onToggle(e.getMessage(), "ERROR_EXCEPTION", false);
          presenter.onAction(e.getMessage(), "ERROR_EXCEPTION");
        }
      }

      @Override
      public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        // The verification id is replaced on every resend, so onStatusChanged uses the latest code
        // request; the presenter then hears that a code went out.
        auth.session = s;
        if (presenter != null)
          presenter.onRefresh();
      }
    });
  }
}
