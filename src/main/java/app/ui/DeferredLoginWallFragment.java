/*
 * Runs a full-screen login wall with a main screen of swiping pages, rotating banner images and
 * login option buttons, plus three forms for email login, email sign-up and phone number entry.
 * Each form slides in over dimmed banners and records itself in currentScreen, and going back
 * slides it out before resetToMainScreen restores the main screen. A phone number is checked, an
 * OTP provider is picked from server config by dial code, and the number goes to loginProvider,
 * whose callbacks open the OTP fragment or start the phone login task. Email login and sign-up run
 * background tasks against ApiClient and finish the host activity on success. onCreate must read
 * the arguments before onCreateView builds the pager and buttons from them, and onDestroyView
 * undoes the window flag, layout listener, receiver and provider link that onCreateView and the
 * phone screen set up.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.core.content.ContextCompat;


import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;

/**
 * Also acts as the banners' animation listener and as the presenter that loginProvider calls back
 * through onRefresh, onToggle, onError, onItemSelected2 and onAction.
 */
public class DeferredLoginWallFragment extends BaseFragment implements Animation.AnimationListener, ActionListener {

    /**
     * Paired by index with bannerImagesAlt; both hold four entries, and every index into them is
     * reduced modulo their length.
     */
    public static final int[] bannerImages = new int[]{R.drawable.bannerOne, R.drawable.bannerTwo,
            R.drawable.bannerThree, R.drawable.bannerFour};
    public static final int[] bannerImagesAlt = new int[]{R.drawable.bannerAltOne, R.drawable.bannerAltTwo,
            R.drawable.bannerAltThree, R.drawable.bannerAltFour};
    /**
     * Static, so the last submitted phone number survives this fragment instance; it is set only
     * after the number passes the first validation step.
     */
    public static volatile String enteredPhone = null;
    /**
     * Cleared in onDestroyView; it is not assigned in this class.
     */
    public static DeferredLoginWallFragment instance;
    /**
     * Static, so the banner rotation continues from the same image when a new instance is created.
     */
    public static int slideIndex;
    public Spinner countrySpinner;
    public Activity activity3;
    /**
     * 1 is the main screen, 2 email login, 3 email sign-up and 4 phone entry; getScreenName, the
     * keyboard padding logic and switchToSignUp all branch on it.
     */
    public int currentScreen = 1;
    public TextView titleView;
    public TextView phoneOptionLabel;
    public TextView emailOptionLabel;
    public TextView primaryButton;
    public TextView switchButton;
    public TextView headerButton;
    public ImageView leftBannerView;
    public ImageView rightBannerView;
    public Animation fadeInAnim;
    public Animation fadeOutAnim;
    public Animation slideAnim;
    /**
     * Number of pager pages; readArguments replaces it with "num_pages" when that is non-zero and
     * otherwise keeps 3.
     */
    public int pageCount = 3;
    public Runnable slideForwardTask;
    public Runnable slideBackTask;
    public boolean bannersPaused = false;
    public EditText usernameInput;
    public EditText passwordInput;
    /**
     * getScreenName tests flags 1 and 2 on this value; readArguments resets it to 2.
     */
    public int loginMode = 2;
    public RelativeLayout loginLayout;
    public RelativeLayout signupLayout;
    public RelativeLayout altLoginContainer;
    public RelativeLayout phoneLayout;
    public RelativeLayout phoneOptionContainer;
    public RelativeLayout emailOptionContainer;
    public EditText phoneInput;
    public EditText phoneHintField;
    /**
     * Entries have the form "code:dial", for example a code before the colon and a value such as
     * "+91" after it; index 1 is read after splitting on ':'.
     */
    public String[] countryItems;
    public String[] countryList;
    /**
     * Passed to the login provider's auth object and to the OTP fragment, and checked against 0,
     * 98 and 99 in onItemSelected2.
     */
    public int requestCode = 0;
    /**
     * -1 until the first layout pass, which copies the login form's bottom padding here;
     * restoreLayoutPadding applies that one value to all three forms.
     */
    public int originalPadding = -1;
    /**
     * -1 or 0 means no baseline yet; the first layout pass stores the full visible height, and
     * later passes compare against it to detect the soft keyboard.
     */
    public int fullViewHeight = -1;
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public CtaConfig ctaConfig;
    public boolean usingAltLogin;
    /**
     * Set from the background network check in ConfigCheckTask; it switches the main screen to the
     * carrier layout and changes the screen names sent to analytics.
     */
    public boolean isCarrierUser = false;
    public View contentView;
    public ArrayList<Bitmap> leftBitmaps = new ArrayList<>();
    public ArrayList<Bitmap> rightBitmaps = new ArrayList<>();
    public LandingInfo landingInfo;
    public ContentPagerAdapter pagerAdapter;
    public Bundle arguments;
    public TextView altLoginLabel;
    public TextView altLoginSubtitle;
    public ViewPager viewPager;
    public VerificationHandler loginProvider;
    /**
     * 5 opens the email login form, 6 the sign-up form and 7 the phone form right after the view
     * is built; any other value stays on the main screen.
     */
    public int initialScreen = 1;
    /**
     * Registered in onCreateView as not exported, so only broadcasts from inside the app reach it;
     * the login-done action finishes the host activity.
     */
    public BroadcastReceiver loginDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog.logInfo("DeferredLoginWallFragment", "loginFinished : " + action);
            // Returns early on a null action, so the equals call below never throws.
            if (action == null) {
                return;
            }
            if (action.equals("com.galsavik.media.androidsdk.login_done") && activity3 != null) {
                activity3.finish();
            }
        }
    };
    /**
     * Kept so onDestroyView can cancel the check if the view goes away before it finishes.
     */
    public ConfigCheckTask configTask = null;

    /**
     * Runs when a form's slide-out animation ends: it hides all three forms and the back buttons,
     * shows the pager and indicators again, puts the banners back to full opacity, and restarts
     * rotation after clearing bannersPaused. Clearing the flag first matters, because the rotation
     * runnable does nothing while it is set. It also logs a screen-view event, which reads
     * "mandatory_login" or "generic_login" (or the carrier forms) since currentScreen is now 1.
     */
    public static void resetToMainScreen(DeferredLoginWallFragment fragment) {
        fragment.currentScreen = 1;
        fragment.usingAltLogin = false;
        fragment.headerButton.setText("Create Account");
        if (fragment.loginLayout != null) fragment.loginLayout.setVisibility(View.GONE);
        if (fragment.signupLayout != null) fragment.signupLayout.setVisibility(View.GONE);
        if (fragment.phoneLayout != null) fragment.phoneLayout.setVisibility(View.GONE);
        fragment.primaryButton.setVisibility(View.GONE);
        fragment.switchButton.setVisibility(View.GONE);
        fragment.contentView.findViewById(R.id.mainContent).setVisibility(View.VISIBLE);
        fragment.contentView.findViewById(R.id.dotsLayout).setVisibility(View.VISIBLE);
        fragment.contentView.findViewById(R.id.pagerIndicator).setVisibility(View.VISIBLE);
        fragment.contentView.findViewById(R.id.rightBanner).setAlpha(1f);
        fragment.contentView.findViewById(R.id.leftBanner).setAlpha(1f);
        fragment.bannersPaused = false;
        fragment.startBannerAnimation();
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:view";
        DebugLog2.info("ScreenView", fragment.getScreenName());
        event.setScreen(fragment.getScreenName());
        SaavnActionHelper.setSource(event);
    }

    /**
     * Dispatches a main-screen option by its string: one shows the activity loader (unless
     * suppressed) and starts the SDK's fetchAdvanceZla, "phone" opens the phone form and "email"
     * the email login form. Any other string does nothing. The cast assumes the host activity is a
     * SaavnActivity.
     */
    public static void handleLoginOption(DeferredLoginWallFragment fragment, String item) {
        if (item.equals("jiologin")) {
            SaavnActivity actView = (SaavnActivity) fragment.activity3;
            if (!actView.suppressLoader) {
                actView.loader.show("Please wait while we log you in...");
            }
            JioSaavnSdk.fetchAdvanceZla();
        } else if (item.equals("phone")) {
            fragment.usingAltLogin = true;
            fragment.showPhoneScreen();
        } else if (item.equals("email")) {
            fragment.usingAltLogin = true;
            fragment.showLoginScreen();
        }
    }

    /**
     * Checks the number in two stages before handing it to the provider. First, with dial code
     * "+91" the trimmed input must be exactly 10 characters (for example "9000000000" passes and
     * "900000000" with 9 fails); any other code only needs non-blank input, and every input must
     * also pass isGlobalPhoneNumber. Failing this shows a toast. Second, the dial code is
     * prefixed, for example "+91" + "9000000000" gives "+919000000000", and that string must pass
     * again. Only then is the provider called; otherwise the field shows an inline error.
     */
    public static void submitPhoneNumber(DeferredLoginWallFragment fragment) {
        String countryCode = null;
        try {
            // If the spinner or country list is not set up, or an entry has no colon, the
            // exception is caught and countryCode stays null, which sends validation to the
            // non-"+91" branch.
            int pos = fragment.countrySpinner.getSelectedItemPosition();
            countryCode = fragment.countryItems[pos].split(":")[1].trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.phoneInput.setError(null);
        String inputPhone = fragment.phoneInput.getText().toString();
        boolean phoneError;
        if (StringUtils2.isNotBlank(countryCode) && countryCode.equalsIgnoreCase("+91")) {
            phoneError = !(StringUtils2.isNotBlank(inputPhone) && inputPhone.trim().length() != 0
                    && inputPhone.trim().length() >= 10 && inputPhone.trim().length() <= 10);
        } else {
            phoneError = !(StringUtils2.isNotBlank(inputPhone) && inputPhone.trim().length() != 0);
        }
        if (phoneError || TextUtils.isEmpty(inputPhone) || !PhoneNumberUtils.isGlobalPhoneNumber(inputPhone)) {
            SaavnUtils.showToast("", "Please enter a valid phone number", 0, 0);
            return;
        }
        enteredPhone = fragment.phoneInput.getText().toString();
        // Needs more than two characters and at least one digit before the dialled form is built;
        // failing either skips straight to the inline error.
        if (enteredPhone.length() > 2 && fragment.containsDigit(enteredPhone)) {
            int spinnerPos = fragment.countrySpinner.getSelectedItemPosition();
            // Unlike the first lookup this one is not guarded, so an entry without a colon throws
            // here.
            String[] cc = fragment.countryItems[spinnerPos].split(":");
            String ccStr = cc[1].trim();
            if (PhoneNumberUtils.isGlobalPhoneNumber(ccStr + enteredPhone)) {
                boolean autoDetect = LoginOtpFragment.autoDetectActive;
                fragment.loginProvider.getAuth().enteredMobileNumber = ccStr + enteredPhone;
                // Registers this fragment as presenter before showMessage so the provider's result
                // comes back through onRefresh or the error callbacks.
                fragment.loginProvider.presenter = fragment;
                fragment.loginProvider.showMessage(ccStr + enteredPhone, fragment.activity3);
                SaavnActivity actView = (SaavnActivity) fragment.activity3;
                if (!actView.suppressLoader) {
                    // The loader stays up until one of the presenter callbacks hides it.
                    actView.loader.show("Just a moment. . .");
                }
                // The return skips the inline error below, which is reached only when the number
                // fails.
                return;
            }
        }
        fragment.phoneInput.setError(fragment.getString(R.string.invalidPhoneError));
        fragment.phoneInput.requestFocus();
    }

    /**
     * Puts the bottom padding saved in originalPadding back on all three forms, cancelling the
     * lift applied while the soft keyboard was open. It needs the layout listener to have run at
     * least once, or -1 is applied as padding.
     */
    public static void restoreLayoutPadding(DeferredLoginWallFragment fragment) {
        DebugLog2.debug("DeferredLoginWallFragment", "onKeyboardHidden");
        fragment.loginLayout.setPadding(fragment.loginLayout.getPaddingLeft(),
                fragment.loginLayout.getPaddingTop(), fragment.loginLayout.getPaddingRight(), fragment.originalPadding);
        fragment.signupLayout.setPadding(fragment.signupLayout.getPaddingLeft(),
                fragment.signupLayout.getPaddingTop(), fragment.signupLayout.getPaddingRight(), fragment.originalPadding);
        fragment.phoneLayout.setPadding(fragment.phoneLayout.getPaddingLeft(),
                fragment.phoneLayout.getPaddingTop(), fragment.phoneLayout.getPaddingRight(), fragment.originalPadding);
    }

    /**
     * Rebuilds loginProvider for the dial code currently selected in the spinner. The old provider
     * is detached first so it can no longer call this fragment. The code is looked up in
     * ApiClient.homeData under "global_config" then "phn_otp_providers"; three provider names,
     * matched without case, set SaavnUtils.encodingMode to 3, 2 or 1, a missing or blank entry
     * sets 2, and an unknown non-blank name leaves the mode unchanged. The factory is then called,
     * and the terms text depends on which provider class comes back.
     */
    public void updateProviderForCountry() {
        try {
            if (loginProvider != null) {
                loginProvider.presenter = null;
                loginProvider = null;
            }
            int spinnerPos = countrySpinner.getSelectedItemPosition();
            String[] countryParts = countryItems[spinnerPos].split(":");
            String ccCode = countryParts[1].trim();
            String providerName = null;
            if (StringUtils2.isNotBlank(ccCode)) {
                JSONObject providerMap = null;
                try {
                    // A missing config object or key throws, which this inner catch turns into a
                    // null map and so into mode 2.
                    providerMap = ApiClient.homeData.getJSONObject("global_config").getJSONObject("phn_otp_providers");
                } catch (Exception ex) {
                    providerMap = null;
                }
                if (providerMap != null && providerMap.has(ccCode)) {
                    providerName = providerMap.getString(ccCode);
                }
                DebugLog2.info("DeferredLoginWallFragment", "server providerName:" + providerName);
                if (StringUtils2.isNotBlank(providerName)) {
                    if (providerName.equalsIgnoreCase("jio")) {
                        SaavnUtils.encodingMode = 3;
                    } else if (providerName.equalsIgnoreCase("firebase")) {
                        SaavnUtils.encodingMode = 2;
                    } else if (providerName.equalsIgnoreCase("accountkit")) {
                        SaavnUtils.encodingMode = 1;
                    }
                } else {
                    SaavnUtils.encodingMode = 2;
                }
            } else {
                SaavnUtils.encodingMode = 2;
            }
            // Called only after encodingMode has been set above, so the mode chosen for this dial
            // code is in place when the provider is built.
            loginProvider = LoginProviderFactory.getLoginProvider();
            loginProvider.presenter = this;
            // Copies the fragment's request code into the provider's auth object.
            loginProvider.getAuth().requestCode = requestCode;
            TextView termsText;
            if (loginProvider instanceof JioPhoneLoginManager) {
                termsText = (TextView) contentView.findViewById(R.id.termsText);
                termsText.setText(R.string.carrierLoginNote);
            } else {
                termsText = (TextView) contentView.findViewById(R.id.termsText);
                termsText.setText(R.string.defaultLoginNote);
            }
            // Lets links inside the terms text respond to taps.
            termsText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            SaavnUtils.encodingMode = 2;
            loginProvider = LoginProviderFactory.getLoginProvider();
            loginProvider.presenter = this;
        }
    }

    @Override
    public void onRefresh() {
        DebugLog2.info("DeferredLoginWallFrament", "Firebase:onResponse");
        ((SaavnActivity) activity3).loader.hide();
        SaavnUtils.hideKeyboard(activity3);
        Activity _activity = activity3;
        int _requestCode = requestCode;
        boolean mAutoDetect = LoginOtpFragment.autoDetectActive;
        new Bundle();
        LoginOtpFragment loginOtpFragment = new LoginOtpFragment();
        loginOtpFragment.activity5 = _activity;
        loginOtpFragment.requestCode = _requestCode;
        loginOtpFragment.previousListener = this;
        BackStackHelper.getInstance().showFragment(loginOtpFragment);
    }

    @Override
    public void onToggle(String requestCode, String userId, boolean onBackStack) {
        ((SaavnActivity) activity3).loader.hide();
        DebugLog2.info("DeferredLoginWallFragment", "Firebase:onError" + requestCode);
        if (onBackStack) {
            SaavnUtils.showToast("", requestCode, 1, 0);
        }
    }

    @Override
    public void onError(String errorCode) {
        ((SaavnActivity) activity3).loader.hide();
        if (errorCode.equalsIgnoreCase("SIGNIN_FAILED")) {
            if (SaavnUtils.isNetworkConnected(JioSaavnSdk.getNonUiAppContext())) {
                SaavnUtils.showToast("", "Oops, something went wrong. Please try again later.", 1, 0);
            } else {
                SaavnUtils.showToast("No Network", "Please check your connection.", 0, 0);
            }
        }
    }

    @Override
    public void onItemSelected2(MobileLoginInfo loginInfo) {
        SaavnUtils.hideKeyboard(activity3);
        LogHelper.logWithValue(new StringBuilder("onLogin:requestCode"), requestCode, "deferred_login_signup_tag");
        if (StringUtils2.isNotBlank(loginInfo.idToken)) {
            if (requestCode == 0 || requestCode == 98) {
                new PhoneLoginTask(loginInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                return;
            }
            if (requestCode == 99) {
                new PhoneLoginTask(loginInfo).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    @Override
    public void onAction(String statusCode, String errorMessage) {
        try {
            String eventMessage = SaavnUtils.errorMessage(statusCode);
            String eventName = "android:failure;";
            StatsTracker.sendContextEvent(eventName, "deferred_login_freagment", errorMessage, eventMessage);
        } catch (Exception ex) {
        }
    }

    @Override
    public String getScreenName() {
        int screen = currentScreen;
        if (screen == 1) {
            if (BitUtils.hasFlag(loginMode, 1)) {
                if (isCarrierUser) {
                    return "mandatory_login_jio";
                }
                return "mandatory_login";
            }
            if (BitUtils.hasFlag(loginMode, 2)) {
                if (isCarrierUser) {
                    return "generic_login_jio";
                }
                return "generic_login";
            }
        } else {
            if (screen == 4) {
                return "phone_login";
            }
            if (screen == 2) {
                return "email_login";
            }
            if (screen == 3) {
                return "email_signup";
            }
        }
        return "deffered_login";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.deferredLoginLayout, container, false);
        activity3 = getActivity();
        // Full-screen mode is cleared again in onDestroyView.
        activity3.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentScreen = 1;
        leftBannerView = (ImageView) contentView.findViewById(R.id.leftBanner);
        rightBannerView = (ImageView) contentView.findViewById(R.id.rightBanner);
        usernameInput = (EditText) contentView.findViewById(R.id.usernameInput);
        passwordInput = (EditText) contentView.findViewById(R.id.passwordInput);
        EditText confirmInput = (EditText) contentView.findViewById(R.id.confirmPasswordInput);
        primaryButton = (TextView) contentView.findViewById(R.id.primaryButton);
        switchButton = (TextView) contentView.findViewById(R.id.switchButton);
        headerButton = (TextView) contentView.findViewById(R.id.headerButton);
        loginLayout = (RelativeLayout) contentView.findViewById(R.id.loginLayout);
        signupLayout = (RelativeLayout) contentView.findViewById(R.id.signupLayout);
        phoneLayout = (RelativeLayout) contentView.findViewById(R.id.phoneLayout);
        loginLayout.setVisibility(View.GONE);
        signupLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
        // Replaced by each form's own handler when that form opens; here it is only a starting
        // value.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSignUp();
            }
        });
        // Called after the fields are set and before the pager is built; the returned view is
        // ignored and contentView is returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        if (landingInfo == null) {
            pagerAdapter = new ContentPagerAdapter(getChildFragmentManager(), false,
                    loginMode, pageCount, "", "", false);
        } else {
            pagerAdapter = new ContentPagerAdapter(getChildFragmentManager(), false,
                    loginMode, pageCount, landingInfo.title, landingInfo.subtitle, false);
        }
        viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        setupMainButtons();
        startBannerAnimation();
        // Touches on the left banner are passed to ViewContext, and the same handler is
        // reinstalled when the phone form goes back to the main screen.
        leftBannerView.setOnTouchListener(new ViewContext(this, activity3));
        // Starts a ListResetRunnable for this fragment on a new plain thread, not on the UI
        // thread.
        new Thread((new ListResetRunnable(this))).start();
        DisplayUtils.configureWindow(activity3);
        setHasOptionsMenu(false);
        final View decorView = getActivity().getWindow().getDecorView();
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        ThemeManager.INSTANCE.applyThemeRecursive(contentView);
        // Detects the soft keyboard from changes in the window's visible height. The first pass
        // stores the full height; later, an equal height restores the saved padding, and a smaller
        // one pads the active form by the difference. For example, a full height of 1920 and a
        // visible height of 1100 give 820 of bottom padding to the login form on screen 2, or to
        // both the sign-up and phone forms otherwise.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Reused on every layout pass so no Rect is allocated per call.
            private final Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int visibleHeight = visibleFrame.height();
                // Captured only once, from the login form, before any keyboard padding has been
                // applied.
                if (originalPadding == -1) {
                    originalPadding = loginLayout.getPaddingBottom();
                }
                DebugLog2.debug("DeferredLoginWallFragment", "fullViewHeight: " + fullViewHeight
                        + " ** originalPaddingOfLoginButtons: "
                        + originalPadding + "  ** visibleDecorViewHeight: " + visibleHeight);
                if (fullViewHeight == -1 || fullViewHeight == 0) {
                    fullViewHeight = visibleHeight;
                } else {
                    if (visibleHeight == fullViewHeight) {
                        restoreLayoutPadding(DeferredLoginWallFragment.this);
                    } else {
                        // Lift the visible form above the soft keyboard
                        int padding = fullViewHeight - visibleHeight;
                        // Only a positive difference is applied; a visible height larger than the
                        // baseline leaves the padding as it is.
                        if (padding > 0) {
                            if (currentScreen == 2) {
                                loginLayout.setPadding(loginLayout.getPaddingLeft(),
                                        loginLayout.getPaddingTop(), loginLayout.getPaddingRight(), padding);
                            } else {
                                signupLayout.setPadding(signupLayout.getPaddingLeft(),
                                        signupLayout.getPaddingTop(), signupLayout.getPaddingRight(), padding);
                                phoneLayout.setPadding(phoneLayout.getPaddingLeft(),
                                        phoneLayout.getPaddingTop(), phoneLayout.getPaddingRight(), padding);
                            }
                        }
                    }
                }
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        int screen = initialScreen;
        // Each case hides the two other forms before opening the requested one, so only that form
        // is visible.
        switch (screen) {
            case 7:
                if (signupLayout != null)
                    signupLayout.setVisibility(View.GONE);
                if (loginLayout != null)
                    loginLayout.setVisibility(View.GONE);
                showPhoneScreen();
                break;
            case 6:
                if (loginLayout != null)
                    loginLayout.setVisibility(View.GONE);
                if (phoneLayout != null)
                    phoneLayout.setVisibility(View.GONE);
                showSignUpScreen();
                break;
            case 5:
                if (signupLayout != null)
                    signupLayout.setVisibility(View.GONE);
                if (phoneLayout != null)
                    phoneLayout.setVisibility(View.GONE);
                showLoginScreen();
                break;
            default:
                break;
        }
        // The carrier check runs in the background and rebuilds the main buttons when it finishes;
        // on connection type 1 it is skipped, and isCarrierUser stays false.
        if (SaavnUtils.getConnectionType(JioSaavnSdk.getNonUiAppContext()) != 1) {
            configTask = new ConfigCheckTask();
            configTask.execute();
        }
        IntentFilter intentFilter = new IntentFilter("com.galsavik.media.androidsdk.login_done");
        // Must be matched by the unregister in onDestroyView, which uses the same activity.
        ContextCompat.registerReceiver(activity3, loginDoneReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        Window window = getActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (layoutListener != null) {
            final View decorView = window.getDecorView();
            // Without this removal, the listener would keep calling into a view tree that has been
            // destroyed.
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        super.onDestroyView();
        DeferredLoginLauncher.shown = false;
        DeferredLoginWallFragment.instance = null;
        if (configTask != null) {
            configTask.cancel(true);
        }
        if (loginProvider != null) {
            // Stops late provider callbacks from reaching a fragment whose views are gone.
            loginProvider.presenter = null;
        }
        try {
            if (activity3 != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the empty catch absorbs.
                activity3.unregisterReceiver(loginDoneReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the sign-up form's fields by searching inside signupLayout, so the same ids in the
     * login form are not picked up. Only the username is trimmed. Every field must be non-empty
     * and both passwords equal, or a dialog explains the problem. The username is passed as both
     * the username and the email to CreateAccountTask.
     */
    public void submitSignUp() {
        RelativeLayout signUpLayout = (RelativeLayout) contentView.findViewById(R.id.signupLayout);
        String usernameText = ((TextView) signUpLayout.findViewById(R.id.usernameInput)).getText().toString().trim();
        String passwordText = ((TextView) signUpLayout.findViewById(R.id.passwordInput)).getText().toString();
        String confirmPasswordText = ((TextView) signUpLayout.findViewById(R.id.confirmPasswordInput)).getText().toString();
        if (!usernameText.contentEquals("") && !passwordText.contentEquals("") && !confirmPasswordText.contentEquals("")) {
            if (!passwordText.contentEquals(confirmPasswordText)) {
                DialogHelper.DialogConfig passConfig = new DialogHelper.DialogConfig(
                        R.layout.dialogLayout,
                        "Passwords do not match!",
                        null, null);
                ActionCallback errorCallback = new ModalCallbackAdapter(this);
                passConfig.listener = errorCallback;
                passConfig.prefix = "Ok";
                SaavnActivity actView = (SaavnActivity) getActivity();
                actView.showDialog(passConfig);
                return;
            }
            // Hides the keyboard before the task shows its loader.
            hideKeyboard((EditText) signUpLayout.findViewById(R.id.confirmPasswordInput));
            new CreateAccountTask().execute(new String[]{usernameText, passwordText, usernameText});
        } else {
            DialogHelper.DialogConfig fieldConfig = new DialogHelper.DialogConfig(
                    R.layout.dialogLayout,
                    "Please fill in all fields.",
                    null, null);
            ActionCallback modalCallback = new NoOpCallback2(this);
            fieldConfig.listener = modalCallback;
            fieldConfig.prefix = "Ok";
            SaavnActivity actView = (SaavnActivity) getActivity();
            actView.showDialog(fieldConfig);
        }
    }

    /**
     * Opens the email login form as screen 2. It logs the screen view, wires the submit button and
     * the keyboard action on the password field to submitLogin, and focuses the first empty field.
     * It sets up the back and switch buttons, then slides the form in while pausing and dimming
     * the banners to 0.05 opacity. Every call replaces the click and editor listeners, so calling
     * it repeatedly does not add handlers.
     */
    public void showLoginScreen() {
        currentScreen = 2;
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:view";
        DebugLog2.info("ScreenView", this.getScreenName());
        event.setScreen(this.getScreenName());
        SaavnActionHelper.setSource(event);
        TextView loginButton = (TextView) loginLayout.findViewById(R.id.submitButton);
        loginButton.setBackgroundResource(R.drawable.buttonBackground);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity(loginButton.getText().toString(), StringUtils2.toSlug(loginButton.getText().toString()), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                submitLogin();
            }
        });
        final EditText passInput = (EditText) loginLayout.findViewById(R.id.passwordInput);
        passInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView param1, int param2, KeyEvent param3) {
                // Action ids 2, 6 and 0 are IME_ACTION_GO, IME_ACTION_DONE and the unspecified
                // action or Enter key; any other action is consumed without submitting.
                if (param2 != 2 && param2 != 6 && param2 != 0) {
                    return true;
                }
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity("editor action", StringUtils2.toSlug("editor_action"), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                submitLogin();
                return true;
            }
        });
        EditText usernameInputLocal = (EditText) loginLayout.findViewById(R.id.usernameInput);
        usernameInputLocal.requestFocus();
        SaavnUtils.showKeyboard(usernameInputLocal, activity3);
        // Focuses the username field if it is empty, otherwise the password field if that one is
        // empty; the window switches to resize mode only when one of those focus requests
        // succeeds.
        if (usernameInputLocal.length() == 0 ? usernameInputLocal.requestFocus()
                : usernameInputLocal.length() > 0 && passInput.length() == 0 && passInput.requestFocus()) {
            activity3.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        headerButton.setVisibility(View.VISIBLE);
        headerButton.setText("Log In");
        primaryButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setText("Create Account");
        // Switching to sign-up first closes the keyboard and restores the padding if a login field
        // has focus, so the padding lift does not carry over to the other form.
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View param1) {
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity(switchButton.getText().toString(), StringUtils2.toSlug(switchButton.getText().toString()), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                if (loginLayout.findViewById(R.id.usernameInput).hasFocus()) {
                    hideKeyboard((EditText) loginLayout.findViewById(R.id.usernameInput));
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                if (passInput.hasFocus()) {
                    hideKeyboard(passInput);
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                loginLayout.setVisibility(View.GONE);
                showSignUpScreen();
            }
        });
        // The back button does the same keyboard cleanup, hides the form, then animates back to
        // the main screen.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginLayout.findViewById(R.id.usernameInput).hasFocus()) {
                    hideKeyboard((EditText) loginLayout.findViewById(R.id.usernameInput));
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                if (passInput.hasFocus()) {
                    hideKeyboard(passwordInput);
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                loginLayout.setVisibility(View.GONE);
                switchToSignUp();
            }
        });
        final TextView forgotLink = (TextView) loginLayout.findViewById(R.id.forgotPasswordLink);
        forgotLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://www.music.example/login.php?action=forgot";
                // Opens the password reset page in whatever app handles ACTION_VIEW for that
                // address.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity(forgotLink.getText().toString(), StringUtils2.toSlug(forgotLink.getText().toString()), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
            }
        });
        contentView.findViewById(R.id.mainContent).setVisibility(View.INVISIBLE);
        loginLayout.setVisibility(View.VISIBLE);
        if (phoneLayout != null)
            phoneLayout.setVisibility(View.GONE);
        // The bottom margin is set to 0 on the params object here, but it takes effect only when
        // setLayoutParams is called after the animation starts.
        RelativeLayout.LayoutParams layoutReset = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
        layoutReset.bottomMargin = 0;
        // Shows the cached banner bitmaps for the current index before rotation stops, so the
        // dimmed background matches the last shown image.
        updateBannerBitmaps();
        slideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slideIn);
        loginLayout.clearAnimation();
        loginLayout.setAnimation(slideAnim);
        loginLayout.startAnimation(slideAnim);
        // Sets bannersPaused, so a rotation runnable that is already posted does nothing and does
        // not post itself again.
        stopBannerAnimation();
        loginLayout.setLayoutParams(layoutReset);
        contentView.findViewById(R.id.dotsLayout).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.pagerIndicator).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.rightBanner).setAlpha(0.05f);
        contentView.findViewById(R.id.leftBanner).setAlpha(0.05f);
    }

    /**
     * Opens the sign-up form as screen 3, with the same structure as the login form. The submit
     * button and the confirm field's keyboard action call submitSignUp, and "next" on the password
     * field moves focus to the confirm field. Both the switch and back buttons close the keyboard
     * for any of the three focused fields, and the form slides in over paused, dimmed banners.
     */
    public void showSignUpScreen() {
        currentScreen = 3;
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:view";
        DebugLog2.info("ScreenView", this.getScreenName());
        event.setScreen(this.getScreenName());
        SaavnActionHelper.setSource(event);
        TextView signupButton = (TextView) signupLayout.findViewById(R.id.submitButton);
        signupButton.setBackgroundResource(R.drawable.buttonBackground);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity(signupButton.getText().toString(), StringUtils2.toSlug(signupButton.getText().toString()), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                submitSignUp();
            }
        });
        final EditText confirmPassInput = (EditText) signupLayout.findViewById(R.id.confirmPasswordInput);
        final EditText passInput = (EditText) signupLayout.findViewById(R.id.passwordInput);
        passInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Action id 5 is IME_ACTION_NEXT; every action is consumed, so the default focus
                // move does not also run.
                if (actionId == 5) {
                    confirmPassInput.requestFocus();
                }
                return true;
            }
        });
        confirmPassInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView param1, int param2, KeyEvent param3) {
                if (param2 != 2 && param2 != 6 && param2 != 0) {
                    return true;
                }
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity("editor action", StringUtils2.toSlug("editor_action"), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                submitSignUp();
                return true;
            }
        });
        EditText usernameInputLocal = (EditText) signupLayout.findViewById(R.id.usernameInput);
        usernameInputLocal.requestFocus();
        SaavnUtils.showKeyboard(usernameInputLocal, activity3);
        // Uses the same focus rule as the login form: the empty username first, then the empty
        // password, and resize mode only when a focus request succeeds.
        if (usernameInputLocal.length() == 0 ? usernameInputLocal.requestFocus()
                : usernameInputLocal.length() > 0 && passInput.length() == 0 && passInput.requestFocus()) {
            activity3.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        headerButton.setVisibility(View.VISIBLE);
        headerButton.setText("Sign Up");
        primaryButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setText("Log In");
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity(switchButton.getText().toString(), StringUtils2.toSlug(switchButton.getText().toString()), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                if (signupLayout.findViewById(R.id.usernameInput).hasFocus()) {
                    hideKeyboard((EditText) signupLayout.findViewById(R.id.usernameInput));
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                if (passInput.hasFocus()) {
                    hideKeyboard(passInput);
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                if (confirmPassInput.hasFocus()) {
                    hideKeyboard(confirmPassInput);
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                // Hiding the sign-up form before showLoginScreen keeps both forms from being
                // visible while the login form slides in.
                signupLayout.setVisibility(View.GONE);
                showLoginScreen();
            }
        });
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signupLayout.findViewById(R.id.usernameInput).hasFocus()) {
                    hideKeyboard((EditText) signupLayout.findViewById(R.id.usernameInput));
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                if (passInput.hasFocus()) {
                    hideKeyboard(passInput);
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                if (confirmPassInput.hasFocus()) {
                    hideKeyboard(confirmPassInput);
                    restoreLayoutPadding(DeferredLoginWallFragment.this);
                }
                // Unlike the login form's back button, this one does not hide the form first;
                // switchToSignUp slides it out and resetToMainScreen hides it.
                switchToSignUp();
            }
        });
        contentView.findViewById(R.id.mainContent).setVisibility(View.INVISIBLE);
        signupLayout.setVisibility(View.VISIBLE);
        if (phoneLayout != null)
            phoneLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutReset = (RelativeLayout.LayoutParams) signupLayout.getLayoutParams();
        layoutReset.bottomMargin = 0;
        updateBannerBitmaps();
        slideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slideIn);
        signupLayout.clearAnimation();
        signupLayout.setAnimation(slideAnim);
        signupLayout.startAnimation(slideAnim);
        stopBannerAnimation();
        signupLayout.setLayoutParams(layoutReset);
        contentView.findViewById(R.id.dotsLayout).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.pagerIndicator).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.rightBanner).setAlpha(0.05f);
        contentView.findViewById(R.id.leftBanner).setAlpha(0.05f);
    }

    /**
     * Sets up the main screen's buttons for the current carrier state. For carrier users the
     * carrier option, its label and subtitle are shown and the divider is hidden. Otherwise those
     * three are hidden and the label fields are set to null, and ctaConfig, when present, replaces
     * the title and option texts. Click listeners are attached only to views that were found, and
     * ConfigCheckTask calls this again after the carrier state changes.
     */
    public final void setupMainButtons() {
        TextView titleText = (TextView) contentView.findViewById(R.id.titleText);
        titleView = titleText;
        if (isCarrierUser) {
            titleView.setText("Log In with Jio");
            altLoginLabel = (TextView) contentView.findViewById(R.id.altLoginLabel);
            altLoginContainer = (RelativeLayout) contentView.findViewById(R.id.altLoginContainer);
            altLoginContainer.setVisibility(View.VISIBLE);
            altLoginLabel.setVisibility(View.VISIBLE);
            altLoginSubtitle = (TextView) contentView.findViewById(R.id.altLoginSubtitle);
            altLoginSubtitle.setVisibility(View.VISIBLE);
            phoneOptionLabel = (TextView) contentView.findViewById(R.id.phoneOptionLabel);
            phoneOptionContainer = (RelativeLayout) contentView.findViewById(R.id.phoneOptionContainer);
            emailOptionLabel = (TextView) contentView.findViewById(R.id.emailOptionLabel);
            emailOptionContainer = (RelativeLayout) contentView.findViewById(R.id.emailOptionContainer);
            contentView.findViewById(R.id.orDivider).setVisibility(View.GONE);
        } else {
            titleView.setText("Sign up or Log in");
            altLoginLabel = (TextView) contentView.findViewById(R.id.altLoginLabel);
            altLoginContainer = (RelativeLayout) contentView.findViewById(R.id.altLoginContainer);
            altLoginSubtitle = (TextView) contentView.findViewById(R.id.altLoginSubtitle);
            altLoginLabel.setVisibility(View.GONE);
            altLoginContainer.setVisibility(View.GONE);
            altLoginSubtitle.setVisibility(View.GONE);
            // Nulling these fields means code elsewhere cannot change the hidden carrier labels;
            // the container field stays set and still gets a click listener.
            altLoginLabel = null;
            altLoginSubtitle = null;
            phoneOptionLabel = (TextView) contentView.findViewById(R.id.phoneOptionLabel);
            phoneOptionContainer = (RelativeLayout) contentView.findViewById(R.id.phoneOptionContainer);
            emailOptionLabel = (TextView) contentView.findViewById(R.id.emailOptionLabel);
            emailOptionContainer = (RelativeLayout) contentView.findViewById(R.id.emailOptionContainer);
            if (ctaConfig != null) {
                titleView.setText(ctaConfig.primaryText);
                phoneOptionLabel.setText(ctaConfig.cta1Text);
                emailOptionLabel.setText(ctaConfig.cta2Text);
            }
            contentView.findViewById(R.id.orDivider).setVisibility(View.VISIBLE);
            RelativeLayout orDivider = (RelativeLayout) contentView.findViewById(R.id.orDivider);
            orDivider.setBackgroundResource(R.drawable.buttonBackground);
        }
        if (titleView != null) titleView.setOnClickListener(new SubmitClickListener(this));
        if (altLoginContainer != null) altLoginContainer.setOnClickListener(new CarrierLoginClickListener(this));
        if (phoneOptionContainer != null) phoneOptionContainer.setOnClickListener(new SecondaryCtaClickListener(this));
        if (emailOptionContainer != null) emailOptionContainer.setOnClickListener(new TertiaryCtaClickListener(this));
    }

    /**
     * Reads the fields found by id on the whole content view. If both are non-empty it sets the
     * session cookies and starts LoginTask, otherwise it shows a "fill in all fields" dialog whose
     * callback does nothing.
     */
    public void submitLogin() {
        String usernameText = usernameInput.getText().toString();
        String passwordText = passwordInput.getText().toString();
        if (!usernameText.contentEquals("") && !passwordText.contentEquals("")) {
            // Session cookies are set before the login request is built in the background task.
            SaavnUtils.setSessionCookies(JioSaavnSdk.getNonUiAppContext());
            hideKeyboard(passwordInput);
            new LoginTask().execute(new String[]{usernameText, passwordText});
        } else {
            DialogHelper.DialogConfig loginConfig = new DialogHelper.DialogConfig(
                    R.layout.dialogLayout,
                    "Please fill in all fields.",
                    null, null);
            ActionCallback loginCallback = new ActionCallback() {
                @Override
                public void onDone() {
                }
            };
            loginConfig.listener = loginCallback;
            loginConfig.prefix = "Ok";
            SaavnActivity actView = (SaavnActivity) getActivity();
            actView.showDialog(loginConfig);
        }
    }

    /**
     * Opens the phone form as screen 4. It focuses the number field with the keyboard, sends both
     * the keyboard action and the send button to submitPhoneNumber, and fills the country spinner
     * from the code list. It selects the "IN" entry or index 0 when none matches, and shows that
     * entry's dial code as a hint. It then picks the provider for that country and slides the form
     * in over paused, dimmed banners.
     */
    public void showPhoneScreen() {
        currentScreen = 4;
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:view";
        DebugLog2.info("ScreenView", this.getScreenName());
        event.setScreen(this.getScreenName());
        SaavnActionHelper.setSource(event);
        countryList = getResources().getStringArray(R.array.countryCodesArray);
        phoneInput = (EditText) phoneLayout.findViewById(R.id.phoneInputField);
        phoneInput.requestFocus();
        SaavnUtils.showKeyboard(phoneInput, activity3);
        phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView param1, int param2, KeyEvent param3) {
                if (param2 != 2 && param2 != 6 && param2 != 0) {
                    // Returns false for other action ids so the system handles them normally,
                    // unlike the email forms, which consume every action.
                    return false;
                }
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity("editor action", StringUtils2.toSlug("editor_action"), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                submitPhoneNumber(DeferredLoginWallFragment.this);
                return true;
            }
        });
        TextView sendButton = (TextView) phoneLayout.findViewById(R.id.submitButton);
        sendButton.setBackgroundResource(R.drawable.buttonBackground);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsEvent event = new AnalyticsEvent();
                event.setEntity(sendButton.getText().toString(), StringUtils2.toSlug(sendButton.getText().toString()), "button", "", null);
                event.setScreen(getScreenName());
                SaavnActionHelper.setSource(event);
                submitPhoneNumber(DeferredLoginWallFragment.this);
            }
        });
        phoneHintField = (EditText) phoneLayout.findViewById(R.id.phoneHintField);
        phoneHintField.setEnabled(false);
        countryItems = getResources().getStringArray(R.array.countryCodesArray);
        countrySpinner = (Spinner) phoneLayout.findViewById(R.id.countrySpinner);
        // The adapter is built with the application context, not the activity context.
        CountryCodeAdapter adapter = new CountryCodeAdapter(JioSaavnSdk.getAppContext(), countryItems);
        adapter.setDropDownViewResource(R.layout.countryDropdownItem);
        countrySpinner.setAdapter(adapter);
        int defaultPosition = 0;
        TelephonyManager telManager = (TelephonyManager) activity3.getSystemService(Context.TELEPHONY_SERVICE);
        // Both branches choose the same default, the first entry whose code is "IN", and
        // defaultPosition stays 0 when no entry matches.
        if (telManager != null) {
            String countryCode = telManager.getSimCountryIso().toUpperCase();
            for (int index = 0; index < countryList.length; index++) {
                String code = countryList[index].split(":")[0].trim();
                if (code.equals("IN")) {
                    defaultPosition = index;
                    break;
                }
            }
        } else {
            for (int index = 0; index < countryList.length; index++) {
                String code = countryList[index].split(":")[0].trim();
                if (code.equals("IN")) {
                    defaultPosition = index;
                    break;
                }
            }
        }
        // The hint is set directly here because the selection listener is attached only after
        // setSelection.
        countrySpinner.setSelection(defaultPosition);
        String pos = countryList[defaultPosition];
        String[] dial = pos.split(":");
        phoneHintField.setHint(dial[1].trim());
        // Changing the country updates the dial-code hint and rebuilds loginProvider through
        // updateProviderForCountry.
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                String selection = countryList[position];
                String[] code = selection.split(":");
                phoneHintField.setHint(code[1].trim());
                updateProviderForCountry();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        headerButton.setText("Log In");
        headerButton.setVisibility(View.VISIBLE);
        primaryButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        // Goes back to the main screen at once, without a slide-out animation. It rebuilds the
        // main buttons, resets currentScreen to 1, clears bannersPaused before restarting
        // rotation, and reinstalls the banner touch handler and the reset runnable.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneInput.hasFocus()) {
                    hideKeyboard(phoneInput);
                }
                phoneLayout.setVisibility(View.GONE);
                headerButton.setVisibility(View.GONE);
                primaryButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.GONE);
                contentView.findViewById(R.id.mainContent).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.dotsLayout).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.pagerIndicator).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.rightBanner).setAlpha(1f);
                contentView.findViewById(R.id.leftBanner).setAlpha(1f);
                setupMainButtons();
                currentScreen = 1;
                bannersPaused = false;
                startBannerAnimation();
                leftBannerView.setOnTouchListener(new ViewContext(DeferredLoginWallFragment.this, activity3));
                new Thread((new ListResetRunnable(DeferredLoginWallFragment.this))).start();
            }
        });
        // Runs once here so a provider exists for the default country before the user changes the
        // selection.
        updateProviderForCountry();
        contentView.findViewById(R.id.mainContent).setVisibility(View.INVISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
        if (loginLayout != null)
            loginLayout.setVisibility(View.GONE);
        if (signupLayout != null)
            signupLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutReset = (RelativeLayout.LayoutParams) phoneLayout.getLayoutParams();
        layoutReset.bottomMargin = 0;
        updateBannerBitmaps();
        slideAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slideIn);
        phoneLayout.clearAnimation();
        phoneLayout.setAnimation(slideAnim);
        phoneLayout.startAnimation(slideAnim);
        stopBannerAnimation();
        phoneLayout.setLayoutParams(layoutReset);
        contentView.findViewById(R.id.dotsLayout).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.pagerIndicator).setVisibility(View.INVISIBLE);
        contentView.findViewById(R.id.rightBanner).setAlpha(0.05f);
        contentView.findViewById(R.id.leftBanner).setAlpha(0.05f);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(fadeInAnim)) {
            leftBannerView.setImageResource(bannerImages[slideIndex % bannerImages.length]);
            leftBannerView.clearAnimation();
            leftBannerView.setAnimation(fadeOutAnim);
            leftBannerView.startAnimation(fadeOutAnim);
        }
    }

    /**
     * Slides the open form out and then returns to the main screen. It logs the primary button
     * click, hides the keyboard, and starts the slide-out on the form chosen by checking
     * currentScreen against 2, then 4, then 3 with BitUtils.hasFlag. Each form's animation end
     * calls resetToMainScreen. If no check matches, no animation starts and the screen does not
     * change.
     */
    public final void switchToSignUp() {
        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity(primaryButton.getText().toString(), StringUtils2.toSlug(primaryButton.getText().toString()), "button", "", null);
        event.setScreen(this.getScreenName());
        SaavnActionHelper.setSource(event);
        // A new animation is loaded on each call so the listener set below belongs only to this
        // transition.
        slideAnim = AnimationUtils.loadAnimation(activity3, R.anim.slideOut);
        SaavnUtils.hideKeyboard(activity3);
        if (BitUtils.hasFlag(currentScreen, 2)) {
            loginLayout.clearAnimation();
            slideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    resetToMainScreen(DeferredLoginWallFragment.this);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            loginLayout.setAnimation(slideAnim);
            loginLayout.startAnimation(slideAnim);
        } else if (BitUtils.hasFlag(currentScreen, 4)) {
            phoneLayout.clearAnimation();
            slideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    resetToMainScreen(DeferredLoginWallFragment.this);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            phoneLayout.setAnimation(slideAnim);
            phoneLayout.startAnimation(slideAnim);
        } else if (BitUtils.hasFlag(currentScreen, 3)) {
            signupLayout.clearAnimation();
            slideAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    resetToMainScreen(DeferredLoginWallFragment.this);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            signupLayout.setAnimation(slideAnim);
            signupLayout.startAnimation(slideAnim);
        }
        // This is set whether or not an animation started, and resetToMainScreen sets it back to
        // false when the animation ends.
        usingAltLogin = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Returns false for null or empty input and stops at the first character for which
     * Character.isDigit is true.
     */
    public final boolean containsDigit(String inputStr) {
        boolean found = false;
        if (inputStr != null && !inputStr.isEmpty()) {
            for (char currentChar : inputStr.toCharArray()) {
                if (Character.isDigit(currentChar)) {
                    found = true;
                    break;
                }
            }
        }
        return found;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        arguments = this.getArguments();
        readArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog2.debug("fbSharing", "OnActivityResult1: ");
        DebugLog2.debug("requestCode", Integer.toString(requestCode) + " " + Integer.toString(resultCode));
        int shareRequestCode = ShareConfig.requestCode;
    }

    /**
     * Loads both banner animations, with this fragment as their listener, and shows the images for
     * the current slideIndex. It then posts slideForwardTask after 2600 ms. Removing the callback
     * before posting keeps repeated calls from stacking up extra rotation loops.
     */
    public final void startBannerAnimation() {
        fadeInAnim = AnimationUtils.loadAnimation(activity3, R.anim.bannerFadeIn);
        fadeInAnim.setAnimationListener(this);
        fadeOutAnim = AnimationUtils.loadAnimation(activity3, R.anim.bannerSlideIn);
        // Overshoot, then mirror anything past 1 back down so the banner bounces in place
        fadeOutAnim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float s) {
                OvershootInterpolator ov = new OvershootInterpolator();
                float res = ov.getInterpolation(s);
                return res > 1f ? 2f - res : res;
            }
        });
        fadeOutAnim.setAnimationListener(this);
        leftBannerView.setImageResource(bannerImages[slideIndex % bannerImages.length]);
        rightBannerView.setImageResource(bannerImagesAlt[slideIndex % bannerImagesAlt.length]);
        // Each run while not paused starts the fade-in, shows the images for slideIndex, advances
        // the index modulo 4 (3 goes to 0), and posts itself again after 2600 ms. Once
        // bannersPaused is set, the run does nothing and the loop ends until startBannerAnimation
        // posts it again.
        slideForwardTask = new Runnable() {
            @Override
            public void run() {
                if (!bannersPaused) {
                    leftBannerView.clearAnimation();
                    leftBannerView.setAnimation(fadeInAnim);
                    leftBannerView.startAnimation(fadeInAnim);
                    showBannerImage(slideIndex);
                    slideIndex = (slideIndex + 1) % bannerImages.length;
                    leftBannerView.removeCallbacks(this);
                    leftBannerView.postDelayed(this, 2600);
                }
            }
        };
        // Steps backwards, with 0 going to 3, then restarts the forward loop after 2600 ms instead
        // of posting itself.
        slideBackTask = new Runnable() {
            @Override
            public void run() {
                if (!bannersPaused) {
                    leftBannerView.clearAnimation();
                    leftBannerView.setAnimation(fadeInAnim);
                    leftBannerView.startAnimation(fadeInAnim);
                    showBannerImage(slideIndex);
                    slideIndex = (slideIndex - 1 < 0) ? bannerImages.length - 1 : slideIndex - 1;
                    leftBannerView.removeCallbacks(slideForwardTask);
                    leftBannerView.postDelayed(slideForwardTask, 2600);
                }
            }
        };
        leftBannerView.removeCallbacks(slideForwardTask);
        leftBannerView.postDelayed(slideForwardTask, 2600);
    }

    /**
     * Removes only the pending forward task; the flag stops any run that is already queued,
     * including the backward task.
     */
    public final void stopBannerAnimation() {
        leftBannerView.removeCallbacks(slideForwardTask);
        leftBannerView.clearAnimation();
        rightBannerView.clearAnimation();
        bannersPaused = true;
    }

    /**
     * Shows the cached bitmaps for the current index only when that index is within leftBitmaps;
     * with an empty list nothing changes, and the same index is then read from rightBitmaps.
     */
    public void updateBannerBitmaps() {
        if (leftBitmaps != null) {
            if ((slideIndex % bannerImages.length) > -1 && (slideIndex % bannerImages.length) < leftBitmaps.size()) {
                Bitmap leftBitmap = leftBitmaps.get(slideIndex % bannerImages.length);
                Bitmap rightBitmap = rightBitmaps.get(slideIndex % bannerImagesAlt.length);
                leftBannerView.setImageBitmap(leftBitmap);
                rightBannerView.setImageBitmap(rightBitmap);
            }
        }
    }

    /**
     * The right banner shows the next image after the left one, for example left index 3 pairs
     * with right index 0.
     */
    public void showBannerImage(int index) {
        leftBannerView.setImageResource(bannerImages[index]);
        rightBannerView.setImageResource(bannerImagesAlt[(index + 1) % bannerImagesAlt.length]);
    }

    /**
     * Any failure, for example when the fragment has no activity, is swallowed so closing the
     * keyboard never throws.
     */
    public void hideKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Rebuilds settings from the fragment arguments and does nothing if there are none. A
     * "num_pages" of 0, which is also what Bundle.getInt returns when the key is missing, keeps 3
     * pages and no landing text. A CtaConfig is built only for non-carrier users and only when
     * "primaryCTA_text" is present; otherwise ctaConfig stays null because it is reset at the
     * start.
     */
    public final void readArguments() {
        if (arguments != null) {
            ctaConfig = null;
            loginMode = 2;
            if (arguments.getInt("num_pages") == 0) {
                pageCount = 3;
                landingInfo = null;
            } else {
                pageCount = arguments.getInt("num_pages");
                landingInfo = new LandingInfo(
                        arguments.getString("landing_title"),
                        arguments.getString("landing_subtitle"),
                        pageCount);
            }
            if (!isCarrierUser) {
                if (arguments.getString("primaryCTA_text") != null) {
                    String[] ctaTexts = {arguments.getString("primaryCTA_text"),
                            arguments.getString("CTA1_text"), arguments.getString("CTA2_text")};
                    String[] ctaUrls = {arguments.getString("primaryCTA_url"),
                            arguments.getString("CTA1_url"), arguments.getString("CTA2_url")};
                    ctaConfig = new CtaConfig(ctaTexts, ctaUrls);
                } else {
                    ctaConfig = null;
                }
            }
        }
    }

    /**
     * Holds a primary call-to-action and two more, each as text and URL; setupMainButtons reads
     * the three texts.
     */
    public static class CtaConfig {
        public String primaryText;
        public String primaryUrl;
        public String cta1Text;
        public String cta1Url;
        public String cta2Text;
        public String cta2Url;

        /**
         * Both arrays need at least three entries: index 0 is the primary one, 1 is the first
         * extra and 2 the second.
         */
        public CtaConfig(String[] texts, String[] urls) {
            primaryText = texts[0];
            primaryUrl = urls[0];
            cta1Text = texts[1];
            cta1Url = urls[1];
            cta2Text = texts[2];
            cta2Url = urls[2];
        }
    }

    public static class LandingInfo {
        public String title;
        public String subtitle;
        public int count;

        public LandingInfo(String pageTitle, String pageSubtitle, int pageCount) {
            title = pageTitle;
            subtitle = pageSubtitle;
            count = pageCount;
        }
    }

    /**
     * Checks in the background whether the carrier network is available, with any exception
     * counting as false. On the UI thread it then sets isCarrierUser, re-reads the arguments and
     * rebuilds the main buttons, so the main screen can switch layouts after it is first shown.
     */
    public class ConfigCheckTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            try {
                return JioTuneManager.isJioNetworkAvailable();
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        public void onPostExecute(Object result) {
            // The cast assumes doInBackground returned a Boolean, which both of its return paths
            // do.
            isCarrierUser = (Boolean) result ? true : false;
            readArguments();
            setupMainButtons();
        }

        @Override
        public void onPreExecute() {
        }
    }

    /**
     * Shows each "code:dial" entry by the part before the colon in the collapsed spinner, while
     * the drop-down rows use the default ArrayAdapter rendering.
     */
    public class CountryCodeAdapter extends ArrayAdapter<String> {
        public final Context context;
        public final String[] countries;

        public CountryCodeAdapter(Context ctx, String[] values) {
            super(ctx, R.layout.countryItemLayout, values);
            context = ctx;
            countries = values;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View item = super.getDropDownView(position, convertView, parent);
            return item;
        }

        @Override
        public View getView(int position, android.view.View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.countryItemLayout, parent, false);
            TextView textView = (TextView) rowView.findViewById(R.id.countryLabel);
            String[] items = countries[position].split(":");
            textView.setText(items[0].trim());
            String flagName = items[1].trim().toLowerCase();
            return rowView;
        }
    }

    /**
     * Creates an account in the background from username, password and email, and shows the
     * server's error message, a default error, or a success toast from the worker thread through
     * ApiClient. It then builds a result map with "result" and "error_msg". On success it
     * refreshes launch data and finishes the activity, and onPostExecute hides the loader and sets
     * RESULT_OK.
     */
    public class CreateAccountTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            JSONObject responseJson = null;
            Context ctx = JioSaavnSdk.getNonUiAppContext();
            String username = ((String[]) params)[0];
            String password = ((String[]) params)[1];
            String email = ((String[]) params)[2];
            boolean debug = ApiClient.firstLaunch;
            String apiCall = "user.createV2";
            HashMap paramsMap = MapUtils2.of("__call", apiCall, "username", username);
            paramsMap.put("email", email);
            paramsMap.put("password", password);
            try {
                String jsonStr = ApiClient.executeApiCall(ctx, paramsMap, 2, true);
                JSONObject parsedJson = new JSONObject((jsonStr));
                // A response without a "data" object is treated as failure, and responseJson stays
                // null.
                if (parsedJson.optJSONObject("data") == null) {
                    JSONObject error = parsedJson.optJSONObject("error");
                    String errorMsg;
                    if (error != null && StringUtils2.isNotBlank(errorMsg = error.getString("msg"))) {
                        ApiClient.showMessageDialog(SaavnActivity.currentActivity, errorMsg);
                    } else {
                        ApiClient.showMessageDialog(SaavnActivity.currentActivity, SaavnUtils.getStringResource(R.string.accountCreateError));
                    }
                } else {
                    ApiClient.showToastOnUiThread(SaavnActivity.currentActivity, SaavnUtils.getStringResource(R.string.accountCreatedMessage), SaavnUtils.toastDuration);
                    responseJson = parsedJson;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ApiClient.showMessageDialog(SaavnActivity.currentActivity, SaavnUtils.getStringResource(R.string.accountCreateError));
            }
            String loginUsername = ((String[]) params)[0];
            String loginPassword = ((String[]) params)[1];
            return performLogin(loginUsername, loginPassword, responseJson);
        }

        /**
         * Turns the create response into the result map. An "error" object or a missing "data"
         * object gives result false. When creation failed, jsonObj is null, the first lookup
         * throws, and the catch stores false with the exception text. Only a true result refreshes
         * launch data and finishes the activity.
         */
        private HashMap performLogin(String username, String password, JSONObject jsonObj) {
            HashMap resultMap = new HashMap();
            try {
                JSONObject obj = jsonObj;
                String errorMsg = "";
                JSONObject error = obj.optJSONObject("error");
                if (error != null) {
                    errorMsg = error.getString("msg");
                    resultMap.put("result", false);
                    resultMap.put("error_msg", errorMsg);
                } else if (obj.optJSONObject("data") == null) {
                    resultMap.put("result", false);
                    errorMsg = "User Object null";
                    resultMap.put("error_msg", errorMsg);
                } else {
                    resultMap.put("result", true);
                    resultMap.put("error_msg", errorMsg);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                resultMap.put("result", false);
                resultMap.put("error_msg", ex.toString());
            }
            boolean success = (Boolean) resultMap.get("result");
            if (success) {
                int version = SaavnUtils.sdkVersion;
                SaavnUtils.fetchLaunchData(JioSaavnSdk.getNonUiAppContext(), true, "DeferredLoginFragment");
                activity3.finish();
            }
            return resultMap;
        }

        @Override
        public void onPostExecute(Object result) {
            HashMap resultMap = (HashMap) result;
            super.onPostExecute(resultMap);
            Boolean success = (Boolean) resultMap.get("result");
            Activity act = activity3;
            if (act instanceof SaavnActivity) {
                SaavnActivity actView = (SaavnActivity) act;
                actView.loader.hide();
            }
            if (success == Boolean.TRUE) {
                // -1 is Activity.RESULT_OK, set only when the map's result is exactly
                // Boolean.TRUE.
                activity3.setResult(-1);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // The loader is shown only when the host is a SaavnActivity whose loader is not
            // suppressed, and onPostExecute hides it again.
            if (activity3 instanceof SaavnActivity) {
                SaavnActivity actView = (SaavnActivity) activity3;
                if (!actView.suppressLoader) {
                    actView.loader.show("Creating account. Please wait...");
                }
            }
        }
    }

    /**
     * Logs in with username and password in the background. It returns the response only when it
     * holds a non-empty "data" value; otherwise it returns null after showing the server's message
     * or a default failure dialog. On the UI thread a non-null result stores the user state, marks
     * the user logged in, updates the subscription, refreshes launch data and finishes the
     * activity.
     */
    public class LoginTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] params) {
            String username = ((String[]) params)[0];
            String password = ((String[]) params)[1];
            JSONObject loginResult = new JSONObject();
            Activity ctx = activity3;
            boolean debug = ApiClient.firstLaunch;
            JSONObject responseJson = null;
            String apiCall = "user.login";
            HashMap paramsMap = new HashMap();
            paramsMap.put("__call", apiCall);
            paramsMap.put("username", username);
            paramsMap.put("password", password);
            try {
                String jsonStr = ApiClient.executeApiCall(ctx, paramsMap, 2, true);
                responseJson = new JSONObject((jsonStr));
                if (responseJson.optJSONObject("data") == null) {
                    JSONObject error = responseJson.optJSONObject("error");
                    String errorMsg;
                    if (error != null && StringUtils2.isNotBlank(errorMsg = error.getString("msg"))) {
                        ApiClient.showMessageDialog(SaavnActivity.currentActivity, errorMsg);
                    } else {
                        ApiClient.showMessageDialog(SaavnActivity.currentActivity, SaavnUtils.getStringResource(R.string.loginFailedMessage));
                    }
                    // Nulling the response here makes the return check below yield null, so
                    // onPostExecute does nothing for a failed login.
                    responseJson = null;
                }
                loginResult = responseJson;
            } catch (Exception ex) {
                try {
                    ApiClient.showMessageDialog(ctx, SaavnUtils.getStringResource(R.string.loginFailedMessage));
                    loginResult = null;
                } catch (Exception ex2) {
                    loginResult = null;
                }
            }
            // optString gives "" for a missing key, so the empty-string test is what rejects a
            // response without data.
            return loginResult != null && loginResult.optString("data") != null && !loginResult.optString("data").equals(("")) ? loginResult : null;
        }

        @Override
        public void onPostExecute(Object result) {
            JSONObject resultObj = (JSONObject) result;
            super.onPostExecute(resultObj);
            if (resultObj != null) {
                Activity act = activity3;
                JSONObject resultData = resultObj.optJSONObject("data");
                if (resultData != null) {
                    // The parsed user state is replaced wholesale, and user_logged_in is then set
                    // to "1" on it.
                    ApiClient.userState = ApiClient.parseUserState(resultData);
                    int stateValue = 1;
                    ApiClient.userState.put("user_logged_in", Integer.toString(stateValue));
                    if (SaavnUtils.isLoggedIn()) {
                        // The subscription status inside "data" is preferred, and the top-level
                        // one is used only when that is missing; both apply only if
                        // SaavnUtils.isLoggedIn is true after the state update.
                        if (resultData.optJSONObject("prostatus") != null) {
                            SubscriptionManager.getInstance().updateFromJson(JioSaavnSdk.getNonUiAppContext(),
                                    resultData.optJSONObject("prostatus"));
                        } else if (resultObj.optJSONObject("prostatus") != null) {
                            SubscriptionManager.getInstance().updateFromJson(JioSaavnSdk.getNonUiAppContext(),
                                    resultObj.optJSONObject("prostatus"));
                        }
                    }
                    SaavnUtils.fetchLaunchData(JioSaavnSdk.getNonUiAppContext(), true, "DeferredLoginFragment");
                    act.finish();
                } else {
                    // Reached when the result has a "data" value that is not a JSON object.
                    SaavnUtils.showToast("", "Sorry! Unable to login. Please try again.", 0, 0);
                }
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
