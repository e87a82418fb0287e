/*
 * Shows the OTP step of phone login in two modes set by the static autoDetectActive flag. In
 * auto-detect mode a progress bar counts down about 33 seconds while otpReceiver waits for a code
 * broadcast; when time runs out, or the user taps enter-manually, the screen switches to a text
 * field and submit button. Codes go to the VerificationHandler from LoginProviderFactory, which
 * holds this fragment as presenter and calls back onRefresh, onToggle, onAction, onError and
 * onItemSelected2. onCreateView binds views and registers a receiver and a keyboard layout
 * listener; onDestroyView and onDestroy undo these, and onPause and onResume stop and restart the
 * countdown.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galsavik.media.androidsdk.SaavnActivity;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class LoginOtpFragment extends BaseFragment implements ActionListener {
  public EditText otpInput;
  public ProgressBar progressBar;
  public View loginButton;
  public TextView editNumberLabel;
  public TextView codeHint;
  public View buttonContainer;
  public RelativeLayout phoneLayout;
  /**
   * Static, so it carries over between instances; onCreateView sets it true, while the
   * JioPhoneLoginManager path, the enter-manually button and the countdown's end set it false.
   */
  public static boolean autoDetectActive;
  /**
   * Handed back to otpManager as presenter in onDestroy when the user is not logged in.
   */
  public ActionListener previousListener;
  /**
   * -1 means not yet measured; the layout listener records the button container's starting bottom
   * padding here once.
   */
  public int originalPadding = -1;
  /**
   * -1 or 0 means unmeasured; the first layout pass stores the visible window height, taken as the
   * height with no keyboard.
   */
  public int fullViewHeight = -1;
  public TextView submitButton;
  /**
   * Logs the button text as the analytics entity, submits, then stops the countdown; any
   * exception, such as v not being a TextView, is ignored and skips the remaining steps.
   */
  public View.OnClickListener submitClick = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity((((TextView) (v))).getText().toString(), StringUtils2.toSlug(((TextView) (v)).getText().toString()), "button", "", null);
        event.setScreen(screenName);
        SaavnActionHelper.setSource(event);
        submitOtp();
        cancelCountdown();
      } catch (Exception e) {
      }
    }
  };

  /**
   * Receives a login result and always hides the keyboard; a PhoneLoginTask runs on the thread
   * pool only when the result has an id token or correlation id and requestCode is 0, 98 or 99,
   * otherwise nothing more happens.
   */
  @Override
  public void onItemSelected2(MobileLoginInfo login) {
    DebugLog2.debug("onLogin", "otp screen requestCode: " + requestCode);
    int apiVersion = SaavnUtils.sdkVersion;
    SaavnUtils.hideKeyboard(activity5);
    if (StringUtils2.isNotBlank(login.idToken)
        || StringUtils2.isNotBlank(login.correlationId)) {
      switch (requestCode) {
        case 0:
        case 98:
          new PhoneLoginTask(login).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          break;
        case 99:
          new PhoneLoginTask(login).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
          break;
      }
    }
  }

  /**
   * Asks the provider to send a code again to the number stored on its auth object, then shows a
   * progress message unless suppressed; onRefresh hides it once the code is sent. Errors are
   * printed and ignored.
   */
  public View.OnClickListener resendClick = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      AnalyticsEvent event = new AnalyticsEvent();
      event.setEntity((((TextView) v)).getText().toString(), StringUtils2.toSlug(((TextView) v).getText().toString()), "button", "", null);
      event.setScreen(screenName);
      SaavnActionHelper.setSource(event);
      try {
        otpManager.showMessage(otpManager.getAuth().enteredMobileNumber, activity5);
        SaavnActivity act = (SaavnActivity) activity5;
        if (!act.progressSuppressed)
          act.progressHelper.show("Resending OTP. Just a moment. . ..");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  public TextView resendLabel;
  /**
   * Used as the analytics screen and compared in otpReceiver; updateScreenState replaces it with
   * the name of the active mode.
   */
  public String screenName = " mobile_otp_input_screen";
  /**
   * Any editor action on the field submits the code; returning true marks the action handled.
   */
  public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      AnalyticsEvent eventop = new AnalyticsEvent();
      eventop.setEntity("editor action", StringUtils2.toSlug("editor_action"), "button", "", null);
      eventop.setScreen(screenName);
      SaavnActionHelper.setSource(eventop);
      submitOtp();
      return true;
    }
  };
  /**
   * Reacts only to the OTP broadcast action and only while the auto-detect screen is active; the
   * code is read from the "opt" extra and verified as if typed.
   */
  public BroadcastReceiver otpReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String intentAction = intent.getAction();
      Log.d("LoginOTPFragmentDialog", "otpReceiverBcast:actionReceived:" + intentAction);
      if (intentAction.equals("com.galsavik.media.jiobeats.notif.otpphlogin")) {
        try {
          // After a switch to manual entry, broadcast codes are ignored.
          if (screenName.equalsIgnoreCase("firebase_phone_autodetect_otp")) {
            String otpCode = intent.getStringExtra("opt");
            Log.d("LoginOTPFragmentDialog", "otpReceiverBcast:otpCode received");
            SaavnActivity act = (SaavnActivity) SaavnActivity.currentActivity;
            if (!act.progressSuppressed)
              act.progressHelper.show("Verifying OTP. please wait");
            otpManager.onStatusChanged(otpCode);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  };
  /**
   * Each run takes one second off and lets tickCountdown draw progress and reschedule.
   */
  public Runnable countdownTask = new Runnable() {
    @Override
    public void run() {
      secondsLeft--;
      tickCountdown();
    }
  };
  public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
  public int requestCode;
  /**
   * Created without a looper argument, so it uses the looper of the thread that loads this class;
   * the countdown posts on it.
   */
  public static Handler handler = new Handler();
  /**
   * Static and reset to 32 in onCreateView, which also makes it the progress bar's maximum;
   * pausing keeps the value so resuming continues from it.
   */
  public static int secondsLeft = 32;
  public VerificationHandler otpManager;
  public Activity activity5;
  public boolean signInFailed = false;

  /**
   * Only a "SIGNIN_FAILED" error, in any letter case, changes the screen. Without a network a
   * toast is shown and the layout stays; otherwise the retry layout replaces the others and the
   * input, submit and resend fields are rebound to its views.
   */
  @Override
  public void onError(String error) {
    ((SaavnActivity) activity5).progressHelper.hide();
    if (error.equalsIgnoreCase("SIGNIN_FAILED")) {
      if (!SaavnUtils.isNetworkConnected(JioSaavnSdk.getNonUiAppContext())) {
        SaavnUtils.showToast("No Network", "Please check your connection.", 0, 0);
        return;
      }
      // Stops updateScreenState from bringing back the manual layout over the retry one.
      signInFailed = true;
      StatsTracker.sendContextEvent("android:failure;", screenName, error + "", "");
      // Reassigning otpInput makes submitOtp read the retry field from now on.
      otpInput = rootView.findViewById(R.id.otpInputRetry);
      otpInput.requestFocus();
      otpInput.setOnEditorActionListener(editorActionListener);
      submitButton = ((TextView) rootView.findViewById(R.id.submitButtonRetry));
      submitButton.setBackgroundResource(R.drawable.buttonBackground);
      submitButton.setOnClickListener(submitClick);
      editNumberLabel = ((TextView) rootView.findViewById(R.id.resendButtonRetry));
      editNumberLabel.setOnClickListener(resendClick);
      rootView.findViewById(R.id.autoDetectLayout).setVisibility(View.GONE);
      rootView.findViewById(R.id.manualEntryLayout).setVisibility(View.GONE);
      rootView.findViewById(R.id.retryLayout).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Only sends an analytics failure event; nothing on screen changes.
   */
  @Override
  public void onAction(String msg, String action) {
    try {
      StatsTracker.sendContextEvent("android:failure;", screenName, action, SaavnUtils.errorMessage(msg));
    } catch (Exception e) {
    }
  }

  /**
   * Always hides progress and logs; a toast appears only when isToggle is true and message is not
   * null, so errors from FirebaseOtpManager, which pass false, show none.
   */
  @Override
  public void onToggle(String message, String eventName, boolean isToggle) {
    StatsTracker.sendContextEvent("android:failure;", screenName, eventName, "err_msg:" + SaavnUtils.errorMessage(message));
    ((SaavnActivity) activity5).progressHelper.hide();
    DebugLog2.info("LoginOTPFragmentDialog", "Firebase:onError" + message);
    if (message != null && isToggle) {
      SaavnUtils.showToast("", message, 1, 0);
    }
  }

  /**
   * Accepts six or more characters: "12345" gets the invalid-code toast, while "123456" shows
   * progress and goes to otpManager for verification.
   */
  public void submitOtp() {
    String otp = otpInput.getText().toString();
    if (otp != null && otp.length() >= 6) {
      SaavnActivity act = (SaavnActivity) SaavnActivity.currentActivity;
      if (!act.progressSuppressed)
        act.progressHelper.show("Verifying OTP. please wait");
      otpManager.onStatusChanged(otp);
    } else {
      SaavnUtils.showToast("", "Please enter a valid 6 digit code to login", 0, 0);
    }
  }

  /**
   * Auto-detect is turned on and the countdown reset before views are bound, and updateScreenState
   * runs only after phoneLayout, submitButton, codeHint and progressBar are found, since it uses
   * all of them.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    setAutoDetect(true);
    rootView = inflater.inflate(R.layout.loginOtpFragment, container, false);
    super.onCreateView(inflater, container, savedInstanceState);
    secondsLeft = 32;
    buttonContainer = rootView.findViewById(R.id.loginButtonsContainer);
    progressBar = rootView.findViewById(R.id.otpProgressBar);
    // The countdown length doubles as the bar's maximum, so progress is seconds elapsed.
    progressBar.setMax(secondsLeft);
    otpInput = rootView.findViewById(R.id.otpInput);
    otpInput.requestFocus();
    otpInput.setOnEditorActionListener(editorActionListener);
    loginButton = rootView.findViewById(R.id.enterManuallyButton);
    loginButton.setBackgroundResource(R.drawable.buttonBackground);
    loginButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity((((TextView) (v))).getText().toString(), (((TextView) (v))).getText().toString(), "button", "", null);
        event.setScreen(screenName);
        SaavnActionHelper.setSource(event);
        setAutoDetect(false);
        updateScreenState();
      }
    });
    rootView.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity((((TextView) (v))).getText().toString(), (((TextView) (v))).getText().toString(), "button", "", null);
        event.setScreen(screenName);
        SaavnActionHelper.setSource(event);
        BackStackHelper.getInstance().handleBack(true);
      }
    });
    rootView.findViewById(R.id.codeHint);
    phoneLayout = rootView.findViewById(R.id.phoneLayout);
    rootView.findViewById(R.id.leftLayout);
    rootView.findViewById(R.id.manualEntryLayout);
    submitButton = ((TextView) rootView.findViewById(R.id.submitButton));
    submitButton.setBackgroundResource(R.drawable.buttonBackground);
    submitButton.setOnClickListener(submitClick);
    codeHint = rootView.findViewById(R.id.codeHint);
    resendLabel = ((TextView) rootView.findViewById(R.id.resendText));
    editNumberLabel = ((TextView) rootView.findViewById(R.id.resendButton));
    resendLabel.setOnClickListener(resendClick);
    editNumberLabel.setOnClickListener(resendClick);
    IntentFilter intentFilter = new IntentFilter("com.galsavik.media.jiobeats.notif.otpphlogin");
    // Not exported, so broadcasts from other apps do not reach it; it is unregistered in
    // onDestroy, not onDestroyView.
    ContextCompat.registerReceiver(getActivity(), otpReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    otpManager = LoginProviderFactory.getLoginProvider();
    otpManager.getAuth();
    otpManager.presenter = this;
    TextView smsText;
    int textIndex;
    // With JioPhoneLoginManager auto-detect is turned off and the feature-phone hint shown; both
    // text views get the same hint.
    if (otpManager instanceof JioPhoneLoginManager) {
      autoDetectActive = false;
      smsText = rootView.findViewById(R.id.smsText);
      textIndex = R.string.featurePhoneOtpHint;
    } else {
      smsText = rootView.findViewById(R.id.smsText);
      textIndex = R.string.otpSmsHint;
    }
    smsText.setText(textIndex);
    TextView otpMessage = rootView.findViewById(R.id.otpMessage);
    otpMessage.setText(textIndex);
    smsText.setMovementMethod(LinkMovementMethod.getInstance());
    otpMessage.setMovementMethod(LinkMovementMethod.getInstance());
    otpMessage.setMovementMethod(LinkMovementMethod.getInstance());
    updateScreenState();
    if (otpManager != null)
      otpManager.presenter = this;
    setHasOptionsMenu(true);
    View decorView = getActivity().getWindow().getDecorView();
    // Pads the button container by the keyboard's height so the buttons stay above it. Example: a
    // stored full height of 1920 and a visible height of 1200 give a bottom padding of 720; back
    // at 1920 the original padding returns.
    layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      Rect mVisibleRect = new Rect();
      @Override
      public void onGlobalLayout() {
        decorView.getWindowVisibleDisplayFrame(mVisibleRect);
        int visibleDecorViewHeight = mVisibleRect.height();
        // Captured on the first pass only, before any keyboard padding is applied.
        if (originalPadding == -1) originalPadding = buttonContainer.getPaddingBottom();
        DebugLog2.debug("LoginOTPFragmentDialog", "fullViewHeight: " + fullViewHeight + " ** originalPaddingOfLoginButtons: " + originalPadding + "  ** visibleDecorViewHeight: " + visibleDecorViewHeight);
        if (fullViewHeight != -1 && fullViewHeight != 0) {
          if (visibleDecorViewHeight == fullViewHeight) {
            DebugLog2.debug("LoginOTPFragmentDialog", "onKeyboardHidden");
            buttonContainer.setPadding(buttonContainer.getPaddingLeft(), buttonContainer.getPaddingTop(), buttonContainer.getPaddingRight(), originalPadding);
          } else {
            // A visible height larger than the stored one gives a negative value and leaves
            // padding unchanged.
            int bottomPadding = fullViewHeight - visibleDecorViewHeight;
            if (bottomPadding > 0) {
              buttonContainer.setPadding(buttonContainer.getPaddingLeft(), buttonContainer.getPaddingTop(), buttonContainer.getPaddingRight(), bottomPadding);
            }
          }
        } else {
          fullViewHeight = visibleDecorViewHeight;
        }
      }
    };
    decorView.getViewTreeObserver()
        .addOnGlobalLayoutListener(layoutListener);
    return rootView;
  }

  /**
   * The listener sits on the activity's decor view, which outlives this fragment's view, so it is
   * removed here.
   */
  @Override
  public void onDestroyView() {
    getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    super.onDestroyView();
  }

  /**
   * If logged in, presenter is cleared only when it is still this fragment; otherwise the previous
   * presenter is restored. Exceptions, such as from unregistering a receiver that is not
   * registered, are ignored.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    try {
      getActivity().unregisterReceiver(otpReceiver);
      if (SaavnUtils.isLoggedIn()) {
        if (this == otpManager.presenter)
          otpManager.presenter = null;
      } else otpManager.presenter = previousListener;
    } catch (Exception e) {
    }
  }

  /**
   * Called once the provider reports a code was sent; hides the progress shown by resend.
   */
  @Override
  public void onRefresh() {
    DebugLog2.info("LoginOTPFragmentDialog", "Firebase:onResponse");
    ((SaavnActivity) activity5).progressHelper.hide();
    SaavnUtils.showToast("", "New validation OTP has been sent.", 1, 0);
  }

  /**
   * Returns the value it was given.
   */
  public static boolean setAutoDetect(boolean isAutoDetect) {
    autoDetectActive = isAutoDetect;
    return isAutoDetect;
  }

  @Override
  public String getScreenName() {
    return screenName;
  }

  /**
   * Auto mode hides the phone input and submit button and shows the countdown; manual mode stops
   * the countdown first and then, unless sign-in failed, shows the entry layout.
   */
  public void updateScreenState() {
    if (autoDetectActive) {
      screenName = "firebase_phone_autodetect_otp";
      phoneLayout.setVisibility(View.GONE);
      submitButton.setVisibility(View.GONE);
      codeHint.setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.autoDetectLayout).setVisibility(View.VISIBLE);
      rootView.findViewById(R.id.manualEntryLayout).setVisibility(View.GONE);
      progressBar.setVisibility(View.VISIBLE);
    } else {
      cancelCountdown();
      if (signInFailed) {
        return;
      }
      screenName = "mobile_otp_input_screen";
      phoneLayout.setVisibility(View.VISIBLE);
      submitButton.setVisibility(View.VISIBLE);
      codeHint.setVisibility(View.GONE);
      progressBar.setVisibility(View.GONE);
      rootView.findViewById(R.id.autoDetectLayout).setVisibility(View.GONE);
      rootView.findViewById(R.id.manualEntryLayout).setVisibility(View.VISIBLE);
    }
  }

  public void cancelCountdown() {
    try {
      handler.removeCallbacks(countdownTask);
    } catch (Exception e) {
    }
  }

  /**
   * Trace from 32: progress 0, one second later 31 and progress 1, and so on to 0 and progress 32;
   * the next run reaches -1 and ends auto-detect, about 33 seconds after the start.
   */
  public void tickCountdown() {
    if (secondsLeft >= 0) {
      progressBar.setProgress(progressBar.getMax() - secondsLeft);
      handler.postDelayed(countdownTask, 1000);
    } else {//finish countdown will be executed once
      autoDetectActive = false;
      updateScreenState();
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    activity5 = getActivity();
  }

  /**
   * Stops the countdown but keeps secondsLeft, so onResume picks up where it stopped.
   */
  @Override
  public void onPause() {
    super.onPause();
    cancelCountdown();
  }

  /**
   * Clears the menu items, makes the action bar background fully transparent and hides the
   * activity toolbar; setHasOptionsMenu in onCreateView makes this run.
   */
  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    ActionBar actionBar = ((SaavnActivity) activity5).getSupportActionBar();
    super.onPrepareOptionsMenu(menu);
    if (actionBar != null) {
      ColorDrawable d = new ColorDrawable(0xff202020);
      d.setAlpha(0);
      actionBar.setBackgroundDrawable(d);
    }
    menu.clear();
    DebugLog2.debug("LoginOTPFragmentDialog", "onPrepareOptionsMenu");
    if (SaavnActivity.currentActivity != null) {
      SaavnActivity.currentActivity.<Toolbar>findViewById(R.id.toolbar).setVisibility(View.GONE);
    }
  }

  /**
   * Restarts the countdown only while auto-detect is on.
   */
  @Override
  public void onResume() {
    super.onResume();
    if (autoDetectActive) {
      tickCountdown();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
  }

}
