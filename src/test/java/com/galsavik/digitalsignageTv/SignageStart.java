package com.galsavik.digitalsignageTv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DownloadManager;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.galsavik.digitalsignageTv.ads.AdLoader;
import com.galsavik.digitalsignageTv.ads.Util;
import com.galsavik.digitalsignageTv.mvvm.data.ContentsDownloadStatus;
import com.galsavik.digitalsignageTv.ui.SplashScreenActivity;
import com.galsavik.digitalsignageTv.ui.ViewerActivity;
import app.logging.AdUtils;
import com.galsavik.jioads.adinterfaces.JioAds;
import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.player.SaavnAudioService;
import com.google.android.exoplayer2.offline.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import ad.controller.UidFetchController;
import app.logging.TargetingManager;
import adserver.AdServerStandIn;
import app.deeplink.JioSaavnSdk;
import app.ui.AdvancedZlaFetcher;
import app.ui.ApiClient;
import app.ui.AppPlayerController;
import app.ui.BackStackHelper;
import app.ui.JioTuneManager;
import app.ui.OfflineUtil;
import app.ui.PlayerQueue;
import app.ui.SaavnUtils;
import music.MusicStandIn;
import portal.PortalStandIn;

/**
 * The start: runs the app under Robolectric from its launcher, SplashScreenActivity, against the
 * portal stand-in started in-process, and prints what each screen shows. Robolectric plays the
 * device: it gives what a device and its user would (ANDROID_ID, the WebView package, the
 * permissions the app asks for), starts the activities and services the app starts, and drives
 * the main looper in step with real time so that the app's timers, network calls and LiveData
 * run, and its download service fetches what the app hands to DownloadManager. The ad server
 * stand-in starts too, and the run's settings point the app's ad code at it. Given a display id and password it opens the login screen's hidden settings as a user
 * would (seven taps on the welcome text), picks STANDALONE, types the stand-in's URLs and the
 * credentials, and presses Login; the app goes on by itself. Given -Dsignage.musicUrl (a media URL,
 * or a path on the music stand-in), the device is on the carrier's network as the stand-in's user
 * (-Dsignage.musicUser, listener1), and once the viewer runs the host hands the URL to the music SDK.
 * <pre>
 * mvn -q test-compile surefire:test -Dtest=SignageStart -Dsignage.displayId=1001 -Dsignage.password=signage1001
 * </pre>
 * Each screen is also drawn by Robolectric's native graphics (android-all's native runtime) into a
 * PNG in target/start/; a WebView draws nothing there, so the viewer's page is named by its URL.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class SignageStart {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    private final Set<Long> downloaded = new HashSet<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<ActivityManager.RunningServiceInfo> runningServices = new ArrayList<>();
    /** What the app asked other apps (the package installer, ...) to open. */
    protected final List<Intent> otherApps = new ArrayList<>();
    /** The app logs every HTTP body; on this host that goes to the console, which shows the screens instead. */
    private static final Logger HTTP_LOG = Logger.getLogger("okhttp3.OkHttpClient");
    /** The music stand-in of the runs in this JVM: the music SDK reads its server setting once a process. */
    private static MusicStandIn music;
    private boolean atHome;
    private Object lastToast;
    private Dialog lastDialog;
    private int shots;
    private int starts;

    @Test
    public void start() throws Exception {
        PortalStandIn portal = System.getProperty("signage.baseUrl") != null ? null
                : PortalStandIn.start(Integer.getInteger("signage.portalPort", 0));
        AdServerStandIn ads = AdServerStandIn.start(0);
        if (portal != null) {
            System.out.println("[start] portal stand-in at " + portal.baseUrl() + ", websocket " + portal.webSocketUrl()
                    + "; send it commands with: curl -d '<command>' " + portal.baseUrl() + "/stand-in/command");
        }
        try {
            pointAdsAt(ads);
            actAsDevice();
            String musicUrl = System.getProperty("signage.musicUrl", "");
            if (!musicUrl.isEmpty()) {
                withMusicOf(System.getProperty("signage.musicUser", "listener1"));
            }
            launch(new Intent(app, SplashScreenActivity.class));
            show();
            runUntil(10_000, () -> !(top() instanceof SplashScreenActivity));
            show();
            String displayId = System.getProperty("signage.displayId", "");
            if (!displayId.isEmpty()) {
                login(System.getProperty("signage.baseUrl", portal == null ? null : portal.baseUrl()),
                        System.getProperty("signage.wsHost", portal == null ? null : portal.webSocketUrl()),
                        displayId, System.getProperty("signage.password", ""));
                show();
                // until the viewer has its contents, or the login screen has taken its loader down after a refusal
                runUntil(60_000, () -> top() instanceof ViewerActivity
                        ? ((ViewerActivity) top()).getViewerModel().getContentsDownloadStatus().getValue() == ContentsDownloadStatus.SUCCESS
                        : top() != null && top().findViewById(R.id.rlLoaderContainer).getVisibility() != View.VISIBLE);
                run(1000);
                show();
                if (top() instanceof ViewerActivity && NCSignageApp.getInstance().displayPreference.isPlayAdWhenNoContent()) {
                    // a display with ads: its first slot plays the paid ads over the contents
                    runUntil(30_000, () -> top().findViewById(R.id.display_current_postion_tv) != null);
                    run(1000);
                    show();
                    runUntil(30_000, () -> top().findViewById(R.id.player_view) == null);
                    show();
                }
                if (!musicUrl.isEmpty()) {
                    playMusic(musicUrl.startsWith("/") ? music().serverUrl() + musicUrl : musicUrl);
                    show();
                }
                // the device keeps running for the portal's commands; each new screen is shown
                long end = System.currentTimeMillis() + 1000L * Integer.getInteger("signage.runFor", 0);
                if (Integer.getInteger("signage.homeAfter") != null) {
                    run(1000L * Integer.getInteger("signage.homeAfter"));
                    home();
                    System.out.println("== Home pressed: the app is in the background");
                }
                while (System.currentTimeMillis() < end) {
                    Activity shown = top();
                    if (runUntil(end - System.currentTimeMillis(), () -> top() != null && top() != shown)) {
                        run(1000);
                        show();
                    }
                }
            }
        } finally {
            shutDown();
            if (portal != null) {
                portal.stop();
            }
            ads.stop();
        }
    }

    /** The run's settings that point the app's ad code at the ad server stand-in on this machine. */
    protected static void pointAdsAt(AdServerStandIn ads) {
        AdLoader.Companion.setConfig_url(ads.baseUrl() + "/offline/ad_config.json");
        AdLoader.TrackerURLs.Companion.setIMPRESSION_EVENT_URL(ads.baseUrl() + "/delivery/mlg.php");
        AdLoader.TrackerURLs.Companion.setERROR_EVENT_URL(ads.baseUrl() + "/delivery/mer.php");
        AdLoader.TrackerURLs.Companion.setVIDEO_EVENTS_URL(ads.baseUrl() + "/delivery/mve.php");
        JioAds.Environment.PROD.setMasterConfigUrl(ads.baseUrl() + "/cfg/an/");
        JioAds.Environment.PROD.setMultiAdUrl(ads.baseUrl() + "/delivery/mapi.php");
        JioAds.Environment.PROD.setAdRequestUrl(ads.baseUrl() + "/delivery/api.php");
        AdUtils.setErrorLogUrl(ads.baseUrl() + "/err/<PACKAGE_NAME>/an_err.gif");
        UidFetchController.setUidUrl(ads.baseUrl() + "/v2/users/me");
        UidFetchController.setBeaconUrl(ads.baseUrl() + "/beacon/anb.gif");
        TargetingManager.setTargetingJsUrl(ads.baseUrl() + "/mdt/TargetingValidator.js");
        Util.probeHost = "127.0.0.1";
        Util.probePort = ads.port();
    }

    /**
     * The device's download service: fetches each file the app handed to DownloadManager into its
     * destination and broadcasts that the download is complete.
     */
    private void serveDownloads() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null || !downloaded.add(id)) {
                continue;
            }
            File file = new File(shadowOf(request).getDestination().getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (Exception e) {
                System.out.println("  download failed: " + e);
            }
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** What the device and its user give: its id, a WebView, the permissions asked for, a started process. */
    protected void actAsDevice() throws Exception {
        HTTP_LOG.setLevel(Level.WARNING);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.6099.230";
        ShadowWebView.setCurrentWebViewPackage(webView);
        PackageInfo self = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(self.requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        // its network: a carrier's mobile data (LTE), with the carrier's SIM
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(network, "mSubtypeName", "LTE");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        // a new process: androidx.startup's record of what it started in the last one is gone
        Field started = AppInitializer.class.getDeclaredField("sInstance");
        started.setAccessible(true);
        started.set(null, null);
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        DeviceKeyStore.install();
        pointMusicAt(music());
    }

    /** The music stand-in on this machine, started by the first run in this JVM. */
    protected static MusicStandIn music() throws Exception {
        if (music == null) {
            music = MusicStandIn.start(0);
        }
        return music;
    }

    /**
     * The run's settings that point the music SDK at the music stand-in on this machine: its server
     * and the carrier's network check and zero-login. The device is on no carrier's network until a
     * run says whose subscriber it is (MusicStandIn.carrierUser).
     */
    protected void pointMusicAt(MusicStandIn music) {
        music.configureClients();
        music.carrierUser = null;
        app.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).edit().putString("persistentServer", music.serverUrl()).commit();
        JioTuneManager.networkCheckUrl = music.serverUrl() + "/v1/network/check";
        AdvancedZlaFetcher.advanceUrl = music.serverUrl() + "/v2/users/me/advance";
        SaavnUtils.reachabilityHost = "127.0.0.1";
    }

    /**
     * The run's host part for the music SDK: once the SDK has logged in, it is handed a media URL of
     * the music stand-in to play (JioSaavnSdk.playMedia; nothing in the app calls it), and the run
     * goes on until the SDK plays.
     */
    protected boolean playMusic(String mediaUrl) {
        runUntil(30_000, JioSaavnSdk::isLoggedIn);
        JioSaavnSdk.playMedia(mediaUrl, null);
        return runUntil(60_000, () -> AppPlayerController.getInstance().isPlaying2());
    }

    /**
     * A run with music: the device is on the carrier's network as the subscriber of the music
     * stand-in's user, and the music SDK's player service is there for the app's binds (Robolectric
     * hands a bind only the binder it was given before, so the service is created first).
     */
    protected void withMusicOf(String user) throws Exception {
        music().carrierUser = user;
        ComponentName player = new ComponentName(app, SaavnAudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(player, service(new Intent().setComponent(player)).get().onBind(null));
    }

    /** Types into the login screen as a user would: hidden settings, STANDALONE, the stand-in's URLs, the credentials. */
    protected void login(PortalStandIn portal, String displayId, String password) {
        login(portal.baseUrl(), portal.webSocketUrl(), displayId, password);
    }

    protected void login(String baseUrl, String webSocketHost, String displayId, String password) {
        Activity login = top();
        for (int i = 0; i < 7; i++) {
            login.findViewById(R.id.tvWelcome).performClick();
            run(100);
        }
        Spinner environments = login.findViewById(R.id.spinnerEnv);
        environments.setSelection(AppConstants.ServerEnvironment.STANDALONE.ordinal());
        run(300);
        ((TextView) login.findViewById(R.id.etBaseUrl)).setText(baseUrl);
        ((TextView) login.findViewById(R.id.etWshost)).setText(webSocketHost);
        ((TextView) login.findViewById(R.id.etDeviceId)).setText(displayId);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        run(300);
    }

    protected Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    protected void run(long millis) {
        runUntil(millis, () -> false);
    }

    /** Drives the main looper in steps of about 50 ms, as much as real time passed, starting what the app starts, until done or timed out. */
    protected boolean runUntil(long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        for (long stepped = System.currentTimeMillis(); System.currentTimeMillis() < end; ) {
            long now = System.currentTimeMillis();
            settlePlayers();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - stepped)));
            stepped = now;
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                service(intent).withIntent(intent).startCommand(0, ++starts);
            }
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    launch(intent);
                } else {
                    System.out.println("  [device] another app is asked to open: " + intent);
                    otherApps.add(intent);
                }
            }
            settle();
            serveDownloads();
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top() == null ? null : top().getComponentName();
            shadowOf(app.getSystemService(ActivityManager.class)).setTasks(top() == null ? List.of() : List.of(task));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /**
     * Lets each player's playback thread handle the messages already due before the clock moves on.
     * The clock jumps by as much real time as passed while that thread runs freely, so a chain of the
     * player's messages could straddle a jump and find its next work step due before the messages it
     * posts itself: seen as a video ad that ended before it was ready (its period prepared, its
     * duration not yet known, no video decoder here). A device's clock never jumps like that.
     */
    private static void settlePlayers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().startsWith("ExoPlayer:Playback")) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException released) {
                    // the player was released meanwhile
                }
            }
        }
    }

    /** The app's service that intent names, created (and running) the first time. */
    private ServiceController<? extends Service> service(Intent intent) {
        ServiceController<? extends Service> service = services.get(intent.getComponent().getClassName());
        if (service == null) {
            service = Robolectric.buildService(SignageStart.<Service>componentClass(intent), intent).create();
            services.put(intent.getComponent().getClassName(), service);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = intent.getComponent();
            runningServices.add(running);
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(runningServices);
        }
        return service;
    }

    protected void launch(Intent intent) {
        ActivityController<? extends Activity> previous = controllerOf(top());
        if (previous != null && stopped.add(previous)) {
            previous.pause().stop();
        }
        atHome = false;
        activities.add(Robolectric.buildActivity(SignageStart.<Activity>componentClass(intent), intent).setup());
    }

    /** The user presses Home: the screen on top goes to the background. */
    protected void home() {
        ActivityController<? extends Activity> top = controllerOf(top());
        if (top != null && stopped.add(top)) {
            top.pause().stop();
        }
        atHome = true;
    }

    /** Ends the activities that finished and brings back the one below them, as Android does. */
    private void settle() {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                if (!stopped.remove(controller)) {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        ActivityController<? extends Activity> top = controllerOf(top());
        if (top != null && !atHome && stopped.remove(top)) {
            top.restart().resume();
        }
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> componentClass(Intent intent) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void shutDown() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = activities.get(i);
            if (!controller.get().isDestroyed()) {
                (stopped.remove(controller) ? controller : controller.pause().stop()).destroy();
            }
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // the process sees its last screen go (ProcessLifecycleOwner waits 700 ms for that)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the process ends, and with it FileProvider's roots (this run's files folders, which the next run's differ from)
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        endMusicProcess();
    }

    /** The music SDK's player service, as the app's player is bound to it. */
    static SaavnAudioService musicService() {
        return ((SaavnAudioService.LocalBinder) AppPlayerController.mediaServiceBinder.binder).service;
    }

    /**
     * The process ends, and with it the music SDK's players and the state it keeps for the process:
     * its queue, its download manager and the one ExoPlayer's
     * download service keeps (the next run in this JVM starts the SDK as a new process would).
     */
    private void endMusicProcess() {
        for (ServiceController<? extends Service> service : services.values()) {
            if (service.get() instanceof SaavnAudioService && ((SaavnAudioService) service.get()).playerController != null) {
                ((SaavnAudioService) service.get()).playerController.player.release();
            }
        }
        ApiClient.dataLock.stopPlayback(false, true);
        JioSaavnSdk.instance = null;
        JioSaavnSdk.appLaunched = false;
        JioSaavnSdk.nonUiAppContext = null;
        JioSaavnSdk.appContext = null;
        JioSaavnSdk.fragmentRef = null;
        SaavnActivity.currentActivity = SaavnActivity.D = SaavnActivity.current = SaavnActivity.instance = null;
        BackStackHelper.instance = null;
        AppPlayerController.instance = null;
        AppPlayerController.mediaServiceBinder = null;
        PlayerQueue.instance = null;
        if (OfflineUtil.downloadManager != null) {
            OfflineUtil.downloadManager.release();
            OfflineUtil.downloadCache.release();
        }
        OfflineUtil.downloadManager = null;
        OfflineUtil.downloadTracker = null;
        OfflineUtil.downloadCache = null;
        OfflineUtil.cacheDir = null;
        OfflineUtil.databaseProvider = null;
        OfflineUtil.activeIds.clear();
        OfflineUtil.released = false;
        OfflineUtil.encodedKey = "";
        ReflectionHelpers.<Map<?, ?>>getStaticField(DownloadService.class, "downloadManagerHelpers").clear();
    }

    /** Prints the texts of the visible views of the screen on top, its dialog and its last toast. */
    protected void show() {
        Activity activity = top();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        if (JioSaavnSdk.isSignageReady()) {
            System.out.println("  music SDK plays: " + JioSaavnSdk.getPlayerInfo());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) {
            lastDialog = dialog;
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        screenshot(activity);
    }

    private void print(View view) {
        if (!view.isShown()) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        if (view instanceof WebView) {
            String url = ((WebView) view).getUrl();
            System.out.println("  WebView " + id + url + pageTitle(url));
        } else if (view instanceof Spinner) {
            System.out.println("  Spinner " + id + ((Spinner) view).getSelectedItem());
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            if (text.getText().length() > 0 || text.getHint() != null) {
                System.out.println("  " + view.getClass().getSimpleName() + " " + id + shown.replace("\n", " | "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String pageTitle(String url) {
        try {
            Matcher title = Pattern.compile("<title>(.*)</title>").matcher(Files.readString(new File(url.substring("file://".length())).toPath()));
            return title.find() ? " (page \"" + title.group(1) + "\")" : "";
        } catch (Exception e) {
            return "";
        }
    }

    private void screenshot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/start/" + (++shots) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("  screenshot: " + file);
        } catch (Exception e) {
            System.out.println("  no screenshot: " + e);
        }
    }
}
