/*
 * Shows a bottom-sheet dialog that previews the caller tunes of one media item and lets the user
 * act on them, switching to a price or limit message when use is capped. Most state is static:
 * getInstance reuses one fragment and sets the tune, and showDialog shows it only once through the
 * isShowing flag and a tag lookup. onCreateView binds the static views that disableFor and the
 * background tasks later change. Depending on access, onCreateView either refreshes the price text
 * at once or first fetches the remaining limit in RemainingTuneTask, while MsisdnFetchTask
 * refreshes the cached user's phone fields when no number is known. onDestroy clears the showing
 * flag and the tune, then stops playback.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public final class JioTuneDialogFragment extends DialogFragment {
    /**
     * Shared fragment handed out by getInstance; once set, every later call returns this same
     * object.
     */
    public static JioTuneDialogFragment instance;
    /**
     * Masked phone number of the cached user, set by showDialog; MsisdnFetchTask later replaces it
     * with the decrypted number, and it is empty when no user is cached.
     */
    public static String msisdn;
    /**
     * Tune being previewed. onCreateView reads it, so getInstance must run before the dialog is
     * shown; onDestroy sets it back to null.
     */
    public static MediaEntity currentTune;
    /**
     * Together with lastTuneId and rateLimitMillis, decides in onCreateView whether the action
     * text starts disabled: it does when a tune id is set, a play time is recorded and fewer than
     * rateLimitMillis ms have passed since then.
     */
    public static long lastPlayTime;
    public static String lastTuneId;
    public static String lastTuneName;
    /**
     * Length of the last disableFor window in ms; at 0 the elapsed-time check in onCreateView can
     * never pass, so the action text starts enabled.
     */
    public static int rateLimitMillis;
    /**
     * Static so disableFor and its delayed reset can reach the view without a fragment; it is
     * rebound each time onCreateView runs.
     */
    public static TextView actionText;
    public static View rootView;
    /**
     * Bound to the main looper, so the cooldown reset posted by disableFor runs on the UI thread.
     */
    public static Handler mainHandler;
    public static ImageButton playButton;
    public static ProgressBar progressBar;
    public static ProgressBar loadingBar;
    /**
     * Set just before show and cleared when show throws or in onDestroy, so a second showDialog
     * call while a dialog is up is refused; volatile so each thread sees the latest write.
     */
    public static volatile boolean isShowing;
    /**
     * When true, the browse button shows the browse label even outside the tune pages.
     */
    public boolean fromPlayer;
    public static String selectedVcode;
    public boolean pending;
    // The screen the dialog was opened from.
    public Fragment fragment;
    public RecyclerView recyclerView;
    public Activity activity;
    public JioTuneDialogAdapter adapter;
    /**
     * Tunes listed by the adapter, read from the current tune in onCreateView; null leaves the
     * list empty and may dismiss the dialog.
     */
    public List<ArtistItem> tunes;
    /**
     * Remaining-limit fetch; it is cancelled before a new one starts and again in onDestroy.
     */
    public RemainingTuneTask remainingTask;

    static {
        msisdn = "";
        lastTuneId = "";
        lastTuneName = "";
        rateLimitMillis = 0;
        mainHandler = new Handler(Looper.getMainLooper());
        isShowing = false;
    }

    public JioTuneDialogFragment() {
        super();
        this.fromPlayer = false;
        this.activity = null;
        this.tunes = new ArrayList<>();
    }

    /**
     * Returns the shared fragment, creating it on the first call, and records the tune to preview
     * and the screen it is opened from. A second call replaces the tune on the same instance.
     */
    public static JioTuneDialogFragment getInstance(MediaEntity entity) {
        JioTuneDialogFragment dialog = instance;
        if (dialog == null) {
            dialog = new JioTuneDialogFragment();
            instance = dialog;
        }
        currentTune = entity;
        dialog.fragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
        return dialog;
    }

    /**
     * Stretches the sheet container to the full display height in pixels and expands it, so it
     * opens fully instead of at a partial height. The fragment's context must be an Activity for
     * the display lookup; with no layout params the height is left as it was.
     */
    public static void expandBottomSheet(JioTuneDialogFragment fragment, BottomSheetDialog mBottomSheetDialog) {
        FrameLayout bottomSheet = mBottomSheetDialog.findViewById(R.id.bottomSheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) fragment.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceHeight = displayMetrics.heightPixels;
        if (params != null) {
            params.height = deviceHeight;
        }
        bottomSheet.setLayoutParams(params);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * With Plus access or a positive remaining limit, only the regular dialog view is logged.
     * Otherwise it writes the limit message, relabels the action text as the upgrade action and
     * logs the rate-cap modal view. It does nothing before onCreateView has inflated the root
     * view.
     */
    public final void refreshPrice() {
        if (rootView == null) {
            return;
        }
        if (SubscriptionManager.getInstance().hasPlusAccess() || JioTuneManager.remainingLimit > 0) {
            StringUtils2.isNotBlank(msisdn);

            sendModalEvent(false);
        } else {
            // Default price text, replaced by global_config.jiotune_dialog_price_str from the home
            // data when that is present and not blank; any error while reading it keeps the
            // default.
            String price = "Rs 49/month";
            try {

                boolean hasGlobalConfig = ApiClient.homeData != null && ApiClient.homeData.optJSONObject("global_config") != null;
                if (hasGlobalConfig && StringUtils2.isNotBlank(ApiClient.homeData.optJSONObject("global_config").optString("jiotune_dialog_price_str"))) {
                    price = ApiClient.homeData.optJSONObject("global_config").optString("jiotune_dialog_price_str");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String message;
            // A positive maxLimit builds a message from the limit and the price, for example 5 and
            // the default price; zero or less gives the generic limit-reached text instead.
            if (JioTuneManager.maxLimit > 0) {
                message = activity.getString(R.string.jioTuneLimitMessage, Integer.toString(JioTuneManager.maxLimit), price);
            } else {
                message = SaavnUtils.getStringResource(R.string.jioTuneLimitReached);
            }

            ((TextView) rootView.findViewById(R.id.limitMessage)).setText(message);
            ((TextView) rootView.findViewById(R.id.actionText)).setText(R.string.upgradeAction);
            sendModalEvent(true);
        }
    }

    /**
     * Both branches build an android:view event and pass it to setSource; isUpgrade only picks the
     * screen name, the rate-cap modal when true and the regular dialog screen when false.
     */
    public final void sendModalEvent(boolean isUpgrade) {
        AnalyticsEvent modal;
        if (isUpgrade) {
            modal = new AnalyticsEvent();
            modal.eventType = "android:view";
            modal.setScreen("jiotune_ratecap_modal");
            SaavnActionHelper.setSource(modal);
        } else {
            modal = new AnalyticsEvent();
            modal.eventType = "android:view";
            modal.setScreen("jio_tune_dialog_screen");
            SaavnActionHelper.setSource(modal);
        }
    }

    /**
     * Shows the given dialog unless one is already shown, and starts fetching the msisdn when it is missing.
     *
     * @param dialog Dialog to be displayed
     */
    public static void showDialog(JioTuneDialogFragment dialog) {
        if (SaavnActivity.currentActivity == null) {
            return;
        }
        // A missing cached user counts as an empty number. That logs a msisdn_missing event and
        // starts the background fetch, and the dialog is still shown afterwards.
        msisdn = JioTuneCacheManager.getInstance().user != null ? JioTuneCacheManager.getInstance().user.getMaskedPhoneNumber() : "";
        if ((msisdn == null) || msisdn.isEmpty()) {
            AnalyticsEvent msisdnMissingEvent = new AnalyticsEvent();
            msisdnMissingEvent.eventType = "android:jiotune_enhancement";
            msisdnMissingEvent.setEntity("msisdn_missing", "msisdn_missing", "", "", null);
            SaavnActionHelper.setSource(msisdnMissingEvent);
            new MsisdnFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        if (dialog != null) {
            try {
                // Shows only when no fragment with this tag is attached and the flag is clear. The
                // flag is set before show, so a second call made before the fragment attaches is
                // refused.
                if ((SaavnActivity.currentActivity != null) && !(((SaavnActivity) SaavnActivity.currentActivity).getSupportFragmentManager().findFragmentByTag("jioTuneDialogFragment") instanceof JioTuneDialogFragment) && !isShowing) {
                    isShowing = true;
                    dialog.show(((SaavnActivity) SaavnActivity.currentActivity).getSupportFragmentManager(), "jioTuneDialogFragment");
                }
            } catch (Exception ex) {
                // Clearing the flag lets a later call try again after a failed show.
                isShowing = false;
                ex.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = this.getActivity();
        // The static views are rebound here on every creation, so they always point at the most
        // recently created dialog.
        rootView = inflater.inflate(R.layout.jioTuneDialog, container, false);
        TextView tuneTitle = rootView.findViewById(R.id.tuneTitle);
        TextView movieTitle = rootView.findViewById(R.id.movieTitle);
        recyclerView = rootView.findViewById(R.id.tuneList);
        recyclerView.setLayoutManager(SaavnUtils.createLayoutManager(activity, RecyclerView.VERTICAL));
        recyclerView.setNestedScrollingEnabled(false);
        // The title line shows the tune's link, the subtitle line its subtitle, and the poster is
        // loaded from its title.
        tuneTitle.setText(currentTune.getLink());
        movieTitle.setText(currentTune.getSubtitle());
        ImageView poster = rootView.findViewById(R.id.tuneImage);
        SaavnUtils.loadImageWithModule(activity, currentTune.getTitle(), poster, "Random");
        actionText = rootView.findViewById(R.id.actionText);
        playButton = rootView.findViewById(R.id.playButton);
        playButton.setVisibility(View.VISIBLE);
        // The play button starts visible but dimmed and disabled, so its click listener gets no
        // taps until something enables it.
        playButton.setEnabled(false);
        playButton.setAlpha(0.3f);
        ProgressBar currentlyPlayingProgress = rootView.findViewById(R.id.playProgress);
        playButton.setOnClickListener(new ImageButtonClickListener(this));
        View cancel = rootView.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new JioTuneDialogCancelListener(this));
        loadingBar = rootView.findViewById(R.id.loadingBar);
        progressBar = rootView.findViewById(R.id.tuneProgress);
        // The tint is applied to the current drawable, which the next lines then replace with the
        // themed or the default drawable.
        progressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.progressTint), PorterDuff.Mode.SRC_ATOP);
        ThemeManager themeManager = ThemeManager.INSTANCE;
        if (themeManager.themeEnabled) {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.themedProgress));
        } else {
            progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.defaultProgress));
        }
        View browseButton = rootView.findViewById(R.id.browseButton);
        browseButton.setOnClickListener(new JioTuneDialogBrowseListener(this));
        Fragment f = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
        // Inside the tune list and search pages, or when opened from the player, the browse button
        // gets the browse label.
        if (f instanceof CallerTuneFragment || f instanceof TrendingJioTuneFragment2 || f instanceof JioTuneSearchFragment || this.fromPlayer) {
            ((TextView) rootView.findViewById(R.id.browseText)).setText(R.string.browseLabel);
        }
        // The limit fetch is skipped when the user has Plus access or a fetch has already set
        // tuneActive. Otherwise RemainingTuneTask fetches the limit and calls refreshPrice when it
        // finishes.
        if (SubscriptionManager.getInstance().hasPlusAccess() || JioTuneManager.tuneActive) {
            refreshPrice();
        } else {
            SaavnUtils.cancelTask(remainingTask);
            remainingTask = new RemainingTuneTask();
            remainingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        DebugLog2.info("abTestType", JioTuneManager.remainingLimit + ", " + SubscriptionManager.getInstance().hasPlusAccess());
        actionText.setOnClickListener(new JioTuneDialogActionListener(this));
        // Example: a 30000 ms window from disableFor and a play 10000 ms ago leave the action text
        // dimmed and unclickable until the posted reset runs.
        if (StringUtils2.isNotBlank(lastTuneId) && lastPlayTime != 0 && ((System.currentTimeMillis() - lastPlayTime) < rateLimitMillis)) {
            actionText.setAlpha(0.3f);
            actionText.setClickable(false);
        } else {
            actionText.setAlpha(1.0f);
            actionText.setClickable(true);
        }

        this.setHasOptionsMenu(true);
        // The tune is cast to Media to read its tune list, so a tune of any other type throws
        // here.
        this.tunes = ((Media) currentTune).getMultipleTunes();
        if (tunes != null) {
            adapter = new JioTuneDialogAdapter(this.activity, tunes, currentTune, instance);
            recyclerView.setAdapter(adapter);
        } else if (getDialog() != null && getDialog().isShowing()) {
            this.dismiss();
        }

        try {
            IntentFilter filter = new IntentFilter("pause_player");
            // Registered as not exported, so only broadcasts from this app reach it; a failure to
            // register is logged and the view is still returned.
            ContextCompat.registerReceiver(activity, pauseReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        SaavnUtils.hideKeyboard(activity);
        ThemeManager.INSTANCE.applyThemeRecursive(rootView);
        return rootView;
    }

    /**
     * Records the window for the check in onCreateView, dims and disables the action text, then
     * posts a reset on the main looper after duration ms. If the action text is not bound yet, the
     * error is caught and logged and no reset is posted.
     */
    public static void disableFor(int duration) {
        try {
            rateLimitMillis = duration;
            actionText.setAlpha(0.3f);
            actionText.setClickable(false);
            mainHandler.postDelayed(new Runnable() {
                public void run() {
                    // The static view is read again when the delay ends, so the reset applies to
                    // whichever view is bound at that moment.
                    if (actionText != null) {
                        actionText.setAlpha(1.0f);
                        actionText.setClickable(true);
                    }
                }
            }, duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dismisses only when the fragment has a dialog whose window is showing; otherwise the call
     * does nothing.
     */
    public static void dismissIfShowing(JioTuneDialogFragment currentDialog) {
        if (currentDialog.getDialog() == null || !currentDialog.getDialog().isShowing()) {
            return;
        }
        currentDialog.dismiss();
    }

    /**
     * Receives the pause_player broadcast registered in onCreateView and logs its action.
     */
    public final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DebugLog2.info("phonecall", "Action " + action);
            DebugLog2.info("phonecall", "in jioTunePhoneChangeListener jiotune");
            try {
                if (action.equals("pause_player")) {
                    ImageButton button = playButton;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        // The style must be set before super.onCreate, so the dialog is built with it.
        setStyle(STYLE_NORMAL, R.style.bottomSheetDialogStyle);
        super.onCreate(savedInstanceState);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Expansion waits until the dialog is shown, since the sheet container is looked up among
        // the dialog's views.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                try {
                    BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                    expandBottomSheet(JioTuneDialogFragment.this, d);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return dialog;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    /**
     * Cancels the limit fetch, then on the UI thread clears the showing flag so showDialog can
     * open a new dialog, drops the current tune, removes any pending hideTask from the progress
     * bar and stops playback.
     */
    public void onDestroy() {
        DebugLog2.debug("JioTunesPreview", "OnDestroy");
        SaavnUtils.cancelTask(remainingTask);
        super.onDestroy();
        Activity mainActivity = SaavnActivity.currentActivity;
        if (mainActivity != null) {
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    isShowing = false;
                    try {
                        currentTune = null;
                        if (progressBar != null) {
                            progressBar.removeCallbacks(hideTask);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    ApiClient.dataLock.stopPlayback(true, true);
                }
            });
        }
    }

    /**
     * Removed from the progress bar's queue in onDestroy; any error from the readiness check is
     * ignored.
     */
    public Runnable hideTask = new Runnable() {
        public void run() {
            try {
                JioSaavnSdk.isSignageReady();
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Unregisters the pause receiver registered in onCreateView, then lets the base class finish
     * the dismissal.
     */
    public void onDismiss(DialogInterface dialog) {
        DebugLog2.debug("JioTunesPreview", "OnDismiss");
        try {
            getActivity().unregisterReceiver(pauseReceiver);
            throw null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDismiss(dialog);
    }

    /**
     * Reports every menu item as handled.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = true;
        return eventConsumed;
    }

    public void onPause() {
        super.onPause();
    }

    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item from the options menu while this fragment is shown.
        menu.clear();
    }

    public void onResume() {

        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sizes the window each time the fragment starts, after the base class has created it; nothing
     * changes when there is no dialog.
     */
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;
        Window window = getDialog().getWindow();
        Point size = DisplayUtils.getDisplaySize(activity);
        // 90% of the display height
        double dialogHeight = size.y - size.y * 10 / 100;
        if (window != null) {
            // A width of -1 is MATCH_PARENT, so the window spans the full width and sits at the
            // bottom of the screen.
            window.setLayout((int) -1.0, (int) dialogHeight);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Fetches the remaining tune limit off the UI thread, then refreshes the price text on the UI
     * thread. tuneActive is set before the fetch, so later onCreateView calls skip starting
     * another fetch.
     */
    public class RemainingTuneTask extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            JioTuneManager.tuneActive = true;
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            ApiClient.fetchJioTuneLimit();
            return null;
        }

        protected void onPostExecute(Void result) {
            DebugLog2.info("jioTuneDialogFragment", "jiotune remaining result, " + result);
            refreshPrice();
        }
    }

    /**
     * Requests the Jio user details in the background and repeats the request once when the first
     * reply carries error code 1. On the UI thread it then copies the returned identity and phone
     * fields into the cached user and updates msisdn.
     */
    public static class MsisdnFetchTask extends AsyncTask<String, String, JSONObject> {
        protected JSONObject doInBackground(String... args) {
            JSONObject result = ApiClient.updateJioUser(JioSaavnSdk.getNonUiAppContext());
            boolean errorResult= false;
            try {
                // A null reply throws here; the catch logs it and the null reply is returned
                // unchanged.
                if (result.optJSONObject("error") != null) {
                    JSONObject error = result.optJSONObject("error");
                    int errorCode = error.optInt("code");
                    String errorMsg = error.optString("msg");
                    if (errorCode == 1) {
                        errorResult = true;
                        DebugLog2.debug("jioTuneDialogFragment", "parseDetailedJioUserData; Token expired,  " + errorMsg);
                        StatsTracker.sendContextEvent("android:failure;", "jiotune_msisdn_fetch", "", "errorCode:" + errorCode + "errorMsg:" + errorMsg);

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorResult = false;
            }

            // an expired token (error code 1) is retried once
            return errorResult ? ApiClient.updateJioUser(JioSaavnSdk.getNonUiAppContext()) : result;
        }

        protected void onPostExecute(JSONObject result) {
            // A null reply changes nothing, and msisdn keeps its old value.
            if (result != null) {
                Cipher cipher = JioTuneManager.cipher;
                DebugLog2.debug("JioDataUtils", "parseDetailedJioUserData");
                // An error reply, whether from the first request or the retry, is only reported,
                // and the cached user stays as it was.
                if (result.optJSONObject("error") != null) {
                    JSONObject error = result.optJSONObject("error");
                    int errorCode = error.optInt("code");
                    String errorMsg = error.optString("msg");
                    if (errorCode == 1) {
                        DebugLog2.debug("jiotune", "parseDetailedJioUserData; Token expired again!, " + errorMsg);
                    }
                    StatsTracker.sendContextEvent("android:failure;", "jiotune_msisdn_fetch", "", "errorCode:" + errorCode + " errorMsg:" + errorMsg);
                } else {
                    JSONObject userData = result.optJSONObject("jio_user_data");
                    if (userData != null && JioTuneCacheManager.getInstance().user != null) {
                        String profileId = userData.optString("profileId");
                        String uid = userData.optString("uid");
                        String unique = userData.optString("unique");
                        String phoneNumber = userData.optString("phone_number");
                        String maskedPhoneNumber = userData.optString("masked_phone_number");
                        // Copies the token and session fields from the cached user and swaps in
                        // the returned identity and phone fields. Skipped when no user is cached.
                        AccountInfo user = new AccountInfo(JioTuneCacheManager.getInstance().user.ssoToken,
                                JioTuneCacheManager.getInstance().user.subscriberId,
                                JioTuneCacheManager.getInstance().user.jToken,
                                JioTuneCacheManager.getInstance().user.deviceInfo,
                                JioTuneCacheManager.getInstance().user.lbCookie,
                                JioTuneCacheManager.getInstance().user.commonName,
                                unique, uid, profileId, phoneNumber, maskedPhoneNumber);
                        DebugLog2.info("TAG", "in JioDataUtils/parse");
                        JioTuneCacheManager.getInstance().storeUser(user);
                        StatsTracker.sendContextEvent("android:success;", "jiotune_msisdn_fetch", user.decryptPhone(), "");
                    }
                }
                // This runs after both branches, so msisdn becomes the decrypted number of
                // whatever user is cached, even when the fetch returned an error.
                if (JioTuneCacheManager.getInstance().user != null) {
                    msisdn = JioTuneCacheManager.getInstance().user.decryptPhone();
                }
            }
        }
    }
}
