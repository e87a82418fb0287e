/*
 * Static entry point through which a host app sets the SDK up, logs users in, starts playback from
 * links or from downloaded songs, and opens SDK screens. init stores the contexts and listener,
 * then builds the single private instance, whose constructor does first-launch work guarded by
 * appLaunched. Later calls check appLaunched (isInitialized) and AppPlayerController.initialized
 * (isSdkEnabled), and many branches depend on isSignageDevice, which tests the non-UI context's
 * package name. Logins run on background threads, hold loginInProgress while they run, store
 * values in the ADVANCED_ZLA_DATA_KEY preferences and finish with refreshSession. All state lives
 * in static fields shared by the UI thread and these worker threads.
 */
package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.offline.DownloadService;
import com.galsavik.media.androidsdk.SDKActivity;
import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.offline.SaavnDownloadService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import app.ui.PlayerActions;
import app.ui.OfflineUtil;
import app.ui.AccountInfo;
import app.ui.ThemeManager;
import app.ui.ResourceTables;
import app.ui.SubscriptionManager;
import app.ui.PlayerQueue;
import app.ui.AdAudioPlayer;
import app.ui.UserSessionManager;
import app.ui.MediaEntity;
import app.ui.AppPlayerController;
import app.ui.MiniPlayer;
import app.ui.SaavnUtils;
import app.ui.StringConcat;
import app.ui.JioTuneCacheManager;
import app.ui.DownloadTracker;
import app.ui.AdManager;
import app.ui.AdvancedZlaFetcher;
import app.ui.MapUtils2;
import app.ui.HomeSections;
import app.ui.StatsTracker;
import app.ui.Media;
import app.ui.ViewMoreItem;
import app.ui.SaavnActionExecutor;
import app.ui.SharedPrefsHelper;
import app.ui.JioTuneManager;
import app.ui.SdkConfig;
import app.ui.SdkHelper;
import app.ui.ApiClient;
import app.ui.DebugLog2;
import app.ui.AnalyticsEvent;
import app.ui.HomeFragment;

import org.json.JSONException;
import org.json.JSONObject;

import w2.SdkListener;
import com.galsavik.digitalsignageTv.R;
import app.ui.AppLocale;
import app.ui.LocalizedContextWrapper;

public class JioSaavnSdk {
    /**
     * Host callback set by init; playCache2 reports "no connection and empty cache" through it.
     */
    public static SdkListener listener = null;
    /**
     * Read through getAccessToken and passed into the AccountInfo built for a jio_login.
     */
    public static String accessToken = null;
    /**
     * Application context from init, which most calls go through; cleared by cleanOnAppSwipe, and
     * setNonUiContext only fills it while it is null.
     */
    public static Context nonUiAppContext;
    /**
     * The Activity passed to init; cleared by cleanOnAppSwipe and onSignageDestroy.
     */
    public static Context appContext;
    /**
     * Set true at the end of the constructor and returned by isInitialized; onSignageDestroy
     * resets it so the next construction repeats the launch work.
     */
    public static boolean appLaunched = false;
    public static volatile boolean initialized = false;
    /**
     * True while a login is being decided or run; each early return and failure path of
     * handleJioLogin clears it, as does the jio_login thread's finally block.
     */
    public static volatile boolean loginInProgress = false;
    public static boolean signageEnabled = false;
    /**
     * Weak, so the home fragment can be collected; getFragment builds a new one once the referent
     * is gone.
     */
    public static WeakReference<HomeFragment> fragmentRef = null;
    /**
     * Replaced by initWithParams and written into init's log line.
     */
    public static JSONObject parentAppInfo = new JSONObject();

    /**
     * Preference group holding the stored login values and the login_source marker.
     */
    private static final String ADVANCED_ZLA_DATA_KEY = "advanced_zla_data_for_sdk";
    public static JioSaavnSdk instance = null;
    public static final Object lock = new Object();

    /**
     * Overwrites the six stored login values with empty strings instead of removing them;
     * login_source is left as it was.
     */
    public static void clearLoginData() {
        SharedPrefsHelper.putPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "subscriberId", "");
        SharedPrefsHelper.putPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "lbCookie", "");
        SharedPrefsHelper.putPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "ssoToken", "");
        SharedPrefsHelper.putPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "jToken", "");
        SharedPrefsHelper.putPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "phoneNumber", "");
        SharedPrefsHelper.putPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "token", "");
    }
    /**
     * The first construction (appLaunched false) does launch work; a later one, after
     * cleanOnAppSwipe, only makes sure the player controller exists.
     */
    private JioSaavnSdk() {
        if (!appLaunched) {
            SdkConfig.applyPackageName(nonUiAppContext);
            // Package names are resolved and receivers registered before the launch event and
            // player init below, which run in the same pass.
            PlayerActions.resolvePackageNames(nonUiAppContext);
            SdkHelper.INSTANCE.critWorkOnBgThread(nonUiAppContext);
            SaavnUtils.registerReceivers(nonUiAppContext);
        }
        if (!appLaunched) {
            SaavnUtils.fetchAdvertisingId(nonUiAppContext);
            SdkHelper.INSTANCE.parseCachedLaunchData(nonUiAppContext);

            JSONObject props = new JSONObject();
            // Signage launches add the free memory to the launch event; other launches send an
            // empty JSON object.
            if (isSignageDevice()) {
                try {
                    props.put("free_memory", SaavnUtils.getFreeMemory());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                DebugLog2.debug(StringConcat.concat("JioSaavn", "-ddeebbuugg"), "Params on app launch for signage: " + props);
            }
            StatsTracker.sendEvent(nonUiAppContext, "android:app_launch", props.toString(), "");

            // Only non-signage launches report install/update and fetch launch data here.
            if (!isSignageDevice()) {
                SdkHelper.INSTANCE.fireUpdateOrInstallEvent(nonUiAppContext);
                SaavnUtils.fetchLaunchData(getNonUiAppContext(), false, "onLaunch");
            }
            AppPlayerController appPlayerController = AppPlayerController.getInstance();
            final MiniPlayer miniPlayer = MiniPlayer.getInstance();

            // The player controller is initialised with the mini player's listener so playback
            // changes reach the mini player.
            appPlayerController.init(nonUiAppContext, miniPlayer.getListener());

        } else {
            // Relaunch path: the controller is fetched again when its media service binder is
            // gone.
            if (AppPlayerController.mediaServiceBinder == null) {
                AppPlayerController.getInstance();
            }
        }
        // Set after the work so every later construction takes the relaunch branch.
        appLaunched = true;
    }

    /**
     * Silently does nothing unless the player controller is initialised and the device is signage;
     * throws if the launch work hasn't run or there is no application id.
     */
    public static void playMedia(String url, Bundle extras) {
        if (!isSdkEnabled() || !isSignageDevice()) {
            return;
        }
        if (!isInitialized() || SaavnUtils.getApplicationId() == null) {
            // sneakyThrow lets this checked Exception escape although the method declares no
            // throws clause.
            throw sneakyThrow(new Exception("SDK not Initialized!"));
        }
        // Without a network the downloaded songs are played; with one, download ids are synced on
        // a worker thread while the URL is resolved through DeepLinkHandler with a priority-10
        // analytics event.
        if (!SaavnUtils.isNetworkAvailable()) {
            // offline cache play
            triggerPlayCache();
        } else {
            OfflineUtil.released = false;
            new Thread(JioSaavnSdk::clearPlayQueue).start();
            AnalyticsEvent ae = new AnalyticsEvent();
            ae.priority = 10;
            DeepLinkHandler.matchUrl(url, ae, Boolean.FALSE);
        }
    }

    /**
     * Tracks the player controller's own init flag, which is separate from isInitialized (the
     * constructor's appLaunched flag).
     */
    public static boolean isSdkEnabled() {
        return AppPlayerController.initialized;
    }

    public static boolean isInitialized() {
        return appLaunched;
    }

    /**
     * Runs only on a launched signage device: clears the queue, drops the instance and appLaunched
     * so the next init reruns the launch work, stops the download service and forgets the
     * Activity; nonUiAppContext is kept.
     */
    public static void onSignageDestroy() {
        if (isSignageDevice() && isInitialized()) {
            DebugLog2.info("JioSaavn", "Signage onDestroy");
            PlayerQueue.getInstance().clearQueue();
            instance = null;
            appLaunched = false;
            if (getNonUiAppContext() != null) {
                getNonUiAppContext().stopService(new Intent(getNonUiAppContext(), SaavnDownloadService.class));
            }
            appContext = null;
        }
    }
    /**
     * playCache2 runs on a new thread; the catch only covers starting that thread, not failures
     * inside playCache2.
     */
    public static void triggerPlayCache() {
        DebugLog2.debug("JioSaavn", "Trigerred playCache()");
        try {
            new Thread(JioSaavnSdk::playCache2).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loginInProgress is set here only when the user is not logged in, and is never cleared in
     * this method, even when a fetch is already running.
     */
    public static void fetchAdvanceZla() {
        if (!SaavnUtils.isLoggedIn()) {
            loginInProgress = true;
            AdvancedZlaFetcher advancedZLAFetcher = new AdvancedZlaFetcher();
            DebugLog2.debug("AdvancedZLAFetcher", "makeAdvanceZLAAsync: isLoginZLAInProgress is " + AdvancedZlaFetcher.loginZlaInProgress);
            // A login fetch already running is not started twice.
            if (AdvancedZlaFetcher.loginZlaInProgress) {
                DebugLog2.debug("AdvancedZLAFetcher", "Return From Adv ZLA Call");
            } else {
                advancedZLAFetcher.new ZlaFetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }

    /**
     * Only the first context is kept; later calls are ignored until cleanOnAppSwipe clears it,
     * while init overwrites it directly.
     */
    public static void setNonUiContext(Context context) {
        if (nonUiAppContext == null) {
            DebugLog2.debug("JioSaavn", "Set the nonUiAppContext: ");
            nonUiAppContext = context;
        }
    }

    public static void setSignageParams(HashMap<String, String> paramsMap) {
        SdkHelper.INSTANCE.login(paramsMap);
    }

    /**
     * Decides whether the stored session can stay. Already logged in through jio_login with the
     * same subscriberId: refresh and return. Different or missing subscriberId, or an earlier
     * phone_number_login: log out and log in again. Any other login_source: keep the session. Not
     * logged in: set the free state and log in. loginInProgress stays true when handleLogin is
     * reached, for the login thread to clear.
     */
    public static void handleJioLogin(HashMap<String, String> paramsMap) {
        try {
            loginInProgress = true;
            if (SaavnUtils.isLoggedIn()) {
                String str = SharedPrefsHelper.getPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "login_source", "");
                if (str.equals("jio_login")) {
                    // The stored subscriberId is saved encrypted, so it is decrypted before
                    // comparing with the incoming one.
                    String subscriberId = SaavnUtils.decryptAesWithKey(SharedPrefsHelper.getPrefString(getNonUiAppContext(), ADVANCED_ZLA_DATA_KEY, "subscriberId", ""), "YOUR_AES_KEY_16B");
                    if (paramsMap.get("subscriberId") == null || !paramsMap.get("subscriberId").equals(subscriberId)) {
                        SaavnUtils.logout(getNonUiAppContext(), "new_subscriber_id");
                    } else {
                        refreshSession();
                        UserSessionManager.getInstance();
                        loginInProgress = false;
                        return;
                    }
                } else if (str.equals("phone_number_login")) {
                    SaavnUtils.logout(getNonUiAppContext(), "new_phone_number");
                } else {
                    loginInProgress = false;
                    return;
                }
            } else {
                SubscriptionManager.getInstance().setFreeState(getNonUiAppContext());
            }
            // Old stored values are wiped before the new login writes its own.
            clearLoginData();
            handleLogin("jio_login", paramsMap);
        } catch (Exception e) {
            e.printStackTrace();
            loginInProgress = false;
            DebugLog2.info("JioLogin", "Something is wrong with the parameters" + (paramsMap == null ? null : paramsMap.keySet()));
        }
    }

    /**
     * Handles "jio_login" and "phone_number_login"; any other type does nothing. The network work
     * runs on a new thread, so this returns before the login finishes, and only the jio_login
     * thread clears loginInProgress.
     */
    public static void handleLogin(final String loginType, final HashMap<String, String> paramsMap) {
        if (loginType.equals("jio_login")) {
            try {
                final String subscriberId = paramsMap.get("subscriberId");
                final String lbCookie = paramsMap.get("lbCookie");
                final String ssoToken = paramsMap.get("ssoToken");
                final String jToken = paramsMap.get("jToken");
                String str5 = "";
                try {
                    str5 = paramsMap.get("deviceInfo");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing deviceInfo entry comes back null and is replaced by an empty string.
                if (str5 == null) {
                    str5 = "";
                }
                AccountInfo user = new AccountInfo(ssoToken, subscriberId, jToken, str5, lbCookie, getAccessToken(), "", "", "", "", "");
                DebugLog2.info("TAG", "in JioSaavn");
                // The user is cached before the call so refreshSsoToken, on a retry, works on this
                // user and the retry can read its refreshed lbCookie and ssoToken.
                JioTuneCacheManager.getInstance().storeUser(user);
                final String str6 = str5;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject authenticateJioUser = ApiClient.authenticateJioUser(JioSaavnSdk.nonUiAppContext, "user.jiologin", subscriberId, lbCookie, ssoToken, jToken);
                            // Retries only when the response has an error object whose code is
                            // exactly 1; code 0, any other code, no error object or a null
                            // response skip the retry. With code 1 the SSO token is refreshed and
                            // the call repeated with the refreshed cookie and token.
                            if (!(authenticateJioUser == null || authenticateJioUser.optJSONObject("error") == null || authenticateJioUser.optJSONObject("error").optInt("code") == 0 || authenticateJioUser.optJSONObject("error").optInt("code") != 1)) {
                                JioTuneCacheManager.getInstance().refreshSsoToken(JioSaavnSdk.nonUiAppContext);
                                AccountInfo refreshedUser = JioTuneCacheManager.getInstance().user;
                                authenticateJioUser = ApiClient.authenticateJioUser(JioSaavnSdk.nonUiAppContext, "user.jiologin", subscriberId, refreshedUser.lbCookie, refreshedUser.ssoToken, jToken);
                            }
                            // A response without a data object counts as failure; with one, the
                            // login source is recorded and the response handed to handleUserData.
                            if (authenticateJioUser == null || authenticateJioUser.optJSONObject("data") == null) {
                                JioSaavnSdk.loginInProgress = false;
                            } else {
                                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "login_source", "jio_login");
                                JioTuneManager.handleUserData(authenticateJioUser, subscriberId, lbCookie, ssoToken, jToken, str6);
                            }
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            DebugLog2.info("JioLogin", "Login failed, login data:  " + (paramsMap == null ? null : paramsMap.keySet()));
                        } finally {
                            // Runs after success, failure or an exception: the login_done
                            // broadcast goes out, launch data is refetched and loginInProgress
                            // cleared.
                            try {
                                Intent intent = new Intent();
                                intent.setAction("com.galsavik.media.androidsdk.login_done");
                                JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            JioSaavnSdk.refreshSession();
                            JioSaavnSdk.loginInProgress = false;
                        }
                    }
                }).start();
            } catch (Exception e5) {
                e5.printStackTrace();
                DebugLog2.info("JioLogin", "Data required for login is incomplete: " + (paramsMap == null ? null : paramsMap.keySet()));
            }
        } else if (loginType.equals("phone_number_login")) {
            try {
                final String phoneNumber = paramsMap.get("phoneNumber");
                final String token = paramsMap.get("token");
                // Sends a user.nonJioSDKLogin call with the device's android_id; only a response
                // with data and no error stores the encrypted phone number and login source, and
                // launch data is refetched either way.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        JSONObject jSONObject = null;
                        HashMap<String, String> mapOf = MapUtils2.of("phoneNumber", phoneNumber, "token", token);
                        mapOf.put("platform", "android");
                        mapOf.put("device_identifier_name", "android_id");
                        mapOf.put("device_identifier_value", Settings.Secure.getString(JioSaavnSdk.nonUiAppContext.getContentResolver(), "android_id"));
                        mapOf.put("__call", "user.nonJioSDKLogin");
                        try {
                            // A failed call or unparsable reply leaves jSONObject null, which the
                            // check below treats as a failed login.
                            jSONObject = new JSONObject(ApiClient.executeApiCall(JioSaavnSdk.nonUiAppContext, mapOf, 2, true));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!(jSONObject == null || jSONObject.optJSONObject("error") != null || jSONObject.optJSONObject("data") == null)) {
                            String encryptAes = SaavnUtils.encryptAes(phoneNumber, "YOUR_AES_KEY_16B");
                            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "phoneNumber", encryptAes);
                            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "login_source", "phone_number_login");
                        }
                        JioSaavnSdk.refreshSession();
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog2.info("PhoneNumberLogin", "Data required for login is incomplete: " + (paramsMap == null ? null : paramsMap.keySet()));
            }
        }
    }

    /**
     * Refetches launch data with "refreshOnTime" as the reason; used after each login attempt.
     */
    public static void refreshSession() {
        SaavnUtils.fetchLaunchData(getNonUiAppContext(), false, "refreshOnTime");
    }

    /**
     * Needs both a cached subscriber and the utility's logged-in state.
     */
    public static boolean isLoggedIn() {
        return JioTuneCacheManager.getInstance().hasSubscriber() && SaavnUtils.isLoggedIn();
    }

    /**
     * Signage only. When launched, playback is paused first; otherwise the download service is
     * started so the remove-all request below has a service to reach. All downloads are then
     * removed.
     */
    public static void clearSignageCache() {
        if (!isSignageDevice()) {
            return;
        }

        if (isInitialized()) {
            DebugLog2.info("JioSaavn", "Signage clearCache: SDK is initialised");

            AppPlayerController playerController = AppPlayerController.getInstance();
            if (playerController.isPlaying2()) {
                playerController.pause();
            }
        } else {
            DebugLog2.info("JioSaavn", "Signage clearCache: SDK is non initialised");
            if (getNonUiAppContext() == null) {
                return;
            }
            nonUiAppContext.startService(new Intent(nonUiAppContext, SaavnDownloadService.class));
        }
        DownloadService.sendRemoveAllDownloads(getNonUiAppContext(), SaavnDownloadService.class, false);
    }

    /**
     * appLaunched is left set, so the next construction takes the constructor's relaunch branch
     * rather than redoing launch work.
     */
    public static void cleanOnAppSwipe() {
        DebugLog2.info("JioSaavn", "Cleaning context/data on App Swipe");
        appContext = null;
        nonUiAppContext = null;
        instance = null;
    }

    /**
     * Contexts are stored first because isSignageDevice and the constructor read nonUiAppContext.
     * The instance is built only once; repeated calls update contexts and listener and reattach
     * the mini player. Non-signage hosts also get the device locale, resource tables and an
     * AdManager; the download service is started every time.
     */
    public static JioSaavnSdk init(Activity activity, SdkListener sdkListener) {
        appContext = activity;
        nonUiAppContext = activity.getApplicationContext();
        initialized = true;
        listener = sdkListener;
        Log.i("__JioSaavnSDK init__", "Initializing the SDK version __" + nonUiAppContext.getString(R.string.sdk_version) + "__ and extra params: " + parentAppInfo);

        if (!isSignageDevice()) {
            getAppContext();
            SaavnUtils.setAppLocale(getAppContext().getResources().getConfiguration().locale);
        }
        if (instance == null) {
            instance = new JioSaavnSdk();
        }
        MiniPlayer.getInstance().attach(getAppContext());
        if (!isSignageDevice()) {
            ResourceTables.initAll();
            if (AdManager.instance == null) {
                AdManager.instance = new AdManager(activity);
            }
        }
        nonUiAppContext.startService(new Intent(nonUiAppContext, SaavnDownloadService.class));
        return instance;
    }

    /**
     * Theme flag is set before validation, so it changes even when the check throws. parentAppInfo
     * is stored before init so init's log shows it. free_memory is multiplied by 1024 into the
     * cache size: "512000" gives 524288000; a non-numeric value keeps the previous size.
     */
    public static JioSaavnSdk initWithParams(Activity activity, SdkListener sdkListener, boolean isThemeColorhexEnabled, JSONObject extraParams) throws Exception {
        ThemeManager.INSTANCE.themeEnabled = isThemeColorhexEnabled;

        if (!extraParams.has("free_memory") || !extraParams.has("customer_name")) {
            throw new Exception("One or more of the following parameters are missing from parentAppInfo payload: customer_name, free_memory\n You passed: " + extraParams);
        }
        parentAppInfo = extraParams;
        JioSaavnSdk sdkInstance = init(activity, sdkListener);
        String cacheSize = "free_memory";
        long value;
        try {
            value = Long.parseLong(parentAppInfo.getString(cacheSize)) * 1024L;
        } catch (Exception e) {
            value = OfflineUtil.cacheSizeBytes;
        }
        OfflineUtil.cacheSizeBytes = value;
        return sdkInstance;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /**
     * Unlike getFragment, never creates a fragment; null when none was made or it has been
     * collected.
     */
    public static HomeFragment getFragmentIfCreated() {
        if (fragmentRef != null) {
            return fragmentRef.get();
        }
        return null;
    }
    /**
     * True only while the player controller is playing.
     */
    public boolean isSdkActive() {
        if (AppPlayerController.getInstance() != null) {
            return AppPlayerController.getInstance().isPlaying2();
        }
        return false;
    }
    /**
     * When no fragment is held, home sections are reordered from the cached home data (if any)
     * before a new HomeFragment is made. Only a weak reference is kept, so the caller must hold
     * the returned fragment.
     */
    public static Fragment getFragment() {
        if (fragmentRef == null || fragmentRef.get() == null) {
            try {
                if (!(ApiClient.homeData == null || ApiClient.homeData.length() <= 0)) {
                    HomeSections.getInstance().reorderSections(ApiClient.homeData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fragmentRef = new WeakReference<>(new HomeFragment());
        }
        return fragmentRef.get();
    }

    public static SdkListener getListener() {
        return listener;
    }

    /**
     * Fallback order: the stored non-UI context, then the current SDK activity while it isn't
     * finishing, then the Activity from init, which may be null.
     */
    public static Context getNonUiAppContext() {
        DebugLog2.debug("JioSaavn", "getNonUIAppContext: " + SaavnUtils.getCallerLocation());
        if (nonUiAppContext != null) {
            return nonUiAppContext;
        }
        if (SaavnActivity.currentActivity == null || SaavnActivity.currentActivity.isFinishing()) {
            return (getAppContext() != null) ? getAppContext() : null;
        }
        return SaavnActivity.currentActivity;
    }

    public static String getAdvancedZlaDataKey() {
        return ADVANCED_ZLA_DATA_KEY;
    }

    /**
     * Null, with a warning, before init or after the Activity was cleared.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            DebugLog2.warning("JioSaavn", "JioSaavnSDK is not yet initialized");
            return null;
        } else {
            return appContext;
        }
    }

    /**
     * True only when the player controller is initialised, the launch work has run and something
     * is playing.
     */
    public static boolean isSignageReady() {
        if (!isSdkEnabled()) {
            return false;
        }
        if (!isInitialized()) {
            return false;
        }
        return AppPlayerController.getInstance().isPlaying2();
    }

    /**
     * False when no context is available; otherwise true for exactly two package names.
     */
    public static boolean isSignageDevice() {
        return getNonUiAppContext() == null ? false : getNonUiAppContext().getPackageName().equals("com.galsavik.digitalsignageTv") || getNonUiAppContext().getPackageName().equals("com.galsavik.media.sdktester");
    }

    /**
     * When a tracker already exists its download ids are synced first. The downloaded songs are
     * then read; none gives a 404 error to the listener, otherwise all of them play from the first
     * one, on the UI thread.
     */
    public static void playCache2() {
        Context context;
        DownloadTracker tracker;
        if (OfflineUtil.downloadTracker != null) {
            DownloadTracker tracker2;
            context = getNonUiAppContext();
            // initDownloadManager runs under the OfflineUtil class lock so the tracker is set
            // before it is read; the same pattern repeats below.
            synchronized (OfflineUtil.class) {
                OfflineUtil.initDownloadManager(context);
                tracker2 = OfflineUtil.downloadTracker;
            }
            tracker2.syncDownloadIds();
        }
        context = getNonUiAppContext();
        synchronized (OfflineUtil.class) {
            OfflineUtil.initDownloadManager(context);
            tracker = OfflineUtil.downloadTracker;
        }
        ArrayList<Media> tracks = tracker.getDownloadedSongs();
        if (tracks.size() == 0) {
            getListener().onError("404", "No internet Connection and No songs in cache! Please cache songs first.");
            return;
        }
        SaavnUtils.runOnUiThread2(() -> {
            new SaavnActionExecutor(null).playTracks(tracks, getNonUiAppContext(), false, false, tracks.get(0));
        });
        // The queue size is read on this thread, possibly before the posted playTracks has run.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Queue Size: ").append(PlayerQueue.getInstance().getSongCount());
        stringBuilder.append(" Total downloaded Songs: ");
        context = getNonUiAppContext();
        synchronized (OfflineUtil.class) {
            OfflineUtil.initDownloadManager(context);
            tracker = OfflineUtil.downloadTracker;
        }
        DebugLog2.debug("ddeebbuugg", stringBuilder.append(tracker.getCompletedCount()).toString());
    }
    /**
     * Only syncs the tracker's download ids, and only when a tracker already exists; the player
     * queue is not touched here.
     */
    public static void clearPlayQueue() {
        if (OfflineUtil.downloadTracker != null) {
            DownloadTracker tracker;
            Context context = getNonUiAppContext();
            synchronized (OfflineUtil.class) {
                OfflineUtil.initDownloadManager(context);
                tracker = OfflineUtil.downloadTracker;
            }
            tracker.syncDownloadIds();
        }
    }

    /**
     * Returns null on a signage device with a queue but no current song. Otherwise title, subtitle
     * and image start from defaults, switch to ad strings (with the current song's image) while an
     * ad plays, or take the current song's values when one exists.
     */
    public static JSONObject getPlayerInfo() {
        try {
            if (!(!isSignageDevice() || PlayerQueue.getInstance() == null || PlayerQueue.getInstance().getCurrentSong() != null)) {
                return null;
            }
            JSONObject jSONObject = new JSONObject();
            String title = SaavnUtils.getStringResource(R.string.jiosaavn);
            String subtitle = "JioSaavn";
            String image = "";
            if (AdAudioPlayer.adPlaying) {
                title = SaavnUtils.getStringResource(R.string.miniplayer_ad);
                subtitle = SaavnUtils.getStringResource(R.string.ad) + " " + SaavnUtils.getStringResource(R.string.advt);
                image = PlayerQueue.getInstance().getCurrentSong().getImage();
            } else if (!(PlayerQueue.getInstance() == null || PlayerQueue.getInstance().getCurrentSong() == null)) {
                title = PlayerQueue.getInstance().getCurrentSong().getTitle2();
                subtitle = PlayerQueue.getInstance().getCurrentSong().getSubtitle();
                image = PlayerQueue.getInstance().getCurrentSong().getImage();
            }
            jSONObject.putOpt("title", title);
            jSONObject.putOpt("subtitle", subtitle);
            jSONObject.putOpt("image", image);
            return jSONObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Does nothing on signage. Without a current SDK activity it starts SDKActivity with the
     * deeplink as launchSource; otherwise the running activity handles it through DeepLinkHandler.
     */
    public static void openSdkActivity(String deeplink) {
        if (isSignageDevice()) {
            return;
        }
        try {
            if (SaavnActivity.currentActivity == null) {
                Intent startSdkIntent = new Intent(getAppContext(), SDKActivity.class);
                startSdkIntent.putExtra("launchSource", deeplink);
                startSdkIntent.addFlags(537001984);
                getAppContext().startActivity(startSdkIntent);
                return;
            }
            DeepLinkHandler.handleLaunchSource(deeplink, "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-signage only; a finishing activity counts as absent. A ViewMoreItem is parked in
     * ApiClient.activeSocket because the intent carries only "view_more", while other entities
     * travel as type and id extras.
     */
    public static void openMediaEntity(String mediaEntityType, MediaEntity mediaEntity) {
        if (!isSignageDevice()) {
            String id = mediaEntity.getId();
            if (SaavnActivity.currentActivity == null || SaavnActivity.currentActivity.isFinishing()) {
                Intent startSdkIntent;
                if (mediaEntity instanceof ViewMoreItem) {
                    ApiClient.activeSocket = (ViewMoreItem) mediaEntity;
                    startSdkIntent = new Intent(getAppContext(), SDKActivity.class);
                    startSdkIntent.putExtra("launchSource", "view_more");
                    startSdkIntent.addFlags(537001984);
                    getAppContext().startActivity(startSdkIntent);
                } else {
                    startSdkIntent = new Intent(getAppContext(), SDKActivity.class);
                    startSdkIntent.putExtra("launchSource", "mediaEntity");
                    startSdkIntent.putExtra("mediaEntityType", mediaEntityType);
                    startSdkIntent.putExtra("mediaEntityId", id);
                    DebugLog2.info("LinksHandler", "media_id: " + id);
                    startSdkIntent.addFlags(537001984);
                    getAppContext().startActivity(startSdkIntent);
                }
                return;
            }
            DeepLinkHandler.handleLaunchSource("mediaEntity", mediaEntityType, id);
        }
    }

    /**
     * Preference file name for the SDK's saved app state.
     */
    public static String getPrefsName() {
        return "sdk_app_state";
    }

    /**
     * A context whose resources use the SDK's language (AppLocale), for strings shown outside an
     * SDK activity; before a language is set it is the plain non-UI context.
     */
    public static Context getLocalizedContext() {
        if (AppLocale.locale == null) {
            return getNonUiAppContext();
        }
        return LocalizedContextWrapper.wrapWithLocale(getNonUiAppContext(), AppLocale.locale);
    }

    /**
     * No language set counts as English; otherwise the language code is compared with "en"
     * ignoring case.
     */
    public static boolean isEnglish() {
        return AppLocale.locale == null || AppLocale.locale.getLanguage().equalsIgnoreCase("en");
    }

    /**
     * A looping queue (signage queues always loop) that holds one song repeats that song.
     */
    public static boolean isRepeatOneForced() {
        PlayerQueue queue = PlayerQueue.getInstance();
        return queue.isLoopAll() && queue.getSongCount() == 1;
    }

    /**
     * Sets the SDK up again (with its player controller) when it was torn down, before songs are
     * queued.
     */
    public static void prepare() {
        // Rebuilds only when the instance was cleared and a context is still held; the
        // constructor's appLaunched check picks full launch or relaunch work.
        if (instance == null && nonUiAppContext != null) {
            instance = new JioSaavnSdk();
        }
    }

    /**
     * Runs on the UI thread once the last download is gone: without a network the cache is played
     * again, and with no song left in it the host is told there is nothing to play.
     */
    public static void refreshOfflineState() {
        if (!SaavnUtils.isNetworkAvailable()) {
            triggerPlayCache();
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception passes through; the RuntimeException
        // return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
