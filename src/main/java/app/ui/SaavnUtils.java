/*
 * Static helpers and process-wide state shared by the SDK's screens, player, networking and
 * analytics. The fields hold one notification builder with its actions and PendingIntents, the
 * broadcast receivers and phone listener, two handlers that drive once-a-second player ticks and
 * progress stats, the referrer and session strings, language settings and library counts; many
 * methods read and write them, mostly without locking. Network checks start from getConnectionType
 * (1, 2 or 3); isNetworkAvailable adds a blocking DNS lookup, and image loading, bitrate choice
 * and launch fetching branch on these results. Session cookies are built by setSessionCookies,
 * updateSession and logout from stored device ids and the referrers that initialize loads. Nested
 * AsyncTasks fetch launch config, JioTune limits and featured playlists and add or remove the
 * device, reporting back through static flags, toasts, dialogs and broadcasts.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.google.android.exoplayer2.ui.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.galsavik.media.androidsdk.SDKActivity;
import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.player.SaavnAudioService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIds;
import app.deeplink.ResourceIdsMain;
import android.content.pm.PackageManager;
import androidx.core.content.pm.PackageInfoCompat;

public class SaavnUtils {
    /**
     * Connection class from getConnectionType (1 for Wi-Fi or Ethernet, 2 for mobile, 3 for none),
     * captured each time registerReceivers runs.
     */
    public static int networkType;
    /**
     * DES cipher built on first use by decryptDes and then reused in decrypt mode for every later
     * call; decryptDes is synchronized because this one instance is shared by all callers.
     */
    public static Cipher desCipher;
    /**
     * Created on the first buildNotification call and kept for the process; each later call clears
     * its action list and re-adds actions, so buttons, text and style always reflect only the
     * latest call.
     */
    public static NotificationCompat.Builder notificationBuilder;
    /**
     * Broadcast and activity PendingIntents made once, together with the builder, in
     * buildNotification; the broadcast ones carry the PlayerActions strings that
     * notifControlReceiver turns into player controller calls.
     */
    public static PendingIntent playPauseIntent;
    public static PendingIntent nextIntent;
    public static PendingIntent previousIntent;
    public static PendingIntent stopIntent;
    public static PendingIntent secondaryPlayPauseIntent;
    public static PendingIntent openAppIntent;
    /**
     * Notification actions built once from the PendingIntents above; buildNotification picks pause
     * or play, and the primary or secondary set, from the playing flag and whether an audio ad is
     * showing.
     */
    public static NotificationCompat.Action previousAction;
    public static NotificationCompat.Action pauseAction;
    public static NotificationCompat.Action playAction;
    public static NotificationCompat.Action nextAction;
    public static NotificationCompat.Action setJioTuneAction;
    public static NotificationCompat.Action secondaryPauseAction;
    public static NotificationCompat.Action secondaryPlayAction;
    public static AddDeviceTask addDeviceTask;
    /**
     * Platform SDK_INT, recorded alongside networkType in registerReceivers.
     */
    public static int sdkVersion;
    /**
     * Receiver for the "CONNECTIVITY_ACTION_LOLLIPOP" broadcast, created once and registered again
     * on each registerReceivers call.
     */
    public static BroadcastReceiver connectivityReceiver;
    /**
     * Handler on the background HandlerThread that initAnalytics starts; progressRunnable re-posts
     * itself here once a second. volatile so that a handler created on one thread is seen by the
     * others.
     */
    public static volatile PlayerHandler playerHandler;
    public static RemoveDeviceTask removeDeviceTask;
    /**
     * Created by initAnalytics with the no-argument Handler constructor, so it binds to the looper
     * of whichever thread first calls initAnalytics; playerTickRunnable runs on that thread.
     */
    public static volatile Handler handler;
    /**
     * Background thread and its looper backing playerHandler; both are created once, the first
     * time initAnalytics finds playerHandler null.
     */
    public static HandlerThread handlerThread;
    public static volatile Looper looper;
    /**
     * Stats loop that, once a second on playerHandler, reads the player position and on every
     * 30-second mark of playback sends a progress event; built once by initAnalytics and cancelled
     * by stopPlayerProgressTask.
     */
    public static Runnable progressRunnable;
    /**
     * Tick loop on handler that polls the controller's position once a second; created once by
     * initAnalytics and stopped by stopPlayerProgressTask.
     */
    public static Runnable playerTickRunnable;
    /**
     * When true, updateSession writes sessionReferrer to the "session_referrer" preference each
     * time it issues new session cookies.
     */
    public static boolean sendSessionReferrer = true;
    public static boolean showUserStateToast;
    /**
     * Result of the last UserStateTask launch-config fetch, written on the main thread in its
     * onPostExecute.
     */
    public static boolean userStateRefreshed;
    public static AsyncTask userStateTask;
    public static BroadcastReceiver headsetReceiver;
    /**
     * Call-state listener created and registered once by registerReceivers, on devices with the
     * telephony feature; it pauses playback on ringing or off-hook and resumes it on idle.
     */
    public static PhoneStateListener phoneStateListener;
    /**
     * Last call state the listener saw, as TelephonyManager CALL_STATE values; the headset
     * receiver reads it to cancel a pending resume when headphones are pulled out during a call.
     */
    public static int callState;
    // Un-pause song after it ends call
    public static boolean resumeAfterCall;
    /**
     * Set when a call starts while the controller's shuffleEnabled flag is on and cleared when the
     * call returns to idle; within this class only the phone listener writes it.
     */
    public static boolean audioAdPausedByCall;
    /**
     * Empty until fetchAdvertisingId finishes; setSessionCookies sends whatever it holds at that
     * moment, so a call made before the fetch completes sends an empty advertising_id cookie.
     */
    public static String advertisingId = "";
    /**
     * Current network callback; registerReceivers tries to unregister the previous one before
     * registering a new instance, so repeated calls replace the callback rather than stacking them
     * when that unregister succeeds.
     */
    public static ConnectivityManager.NetworkCallback connectivityCallback;
    /**
     * Shared logger whose two flags initialize switches on; getServerUrl also returns its
     * appVersion, when set, ahead of every other server URL source.
     */
    public static volatile EventLogger eventLogger = new EventLogger();
    /**
     * Counts the session-cookie refreshes updateSession performs in this process; once it passes
     * 80 no further cookies are issued there, although the last-active time keeps being updated.
     */
    public static volatile int launchCount;
    /**
     * referrer is the URL-encoded install or default referrer that initialize resolves and that
     * the referrer_src events report; installReferrer and sessionReferrer are filled from
     * preferences only while empty.
     */
    public static String referrer;
    public static String installReferrer;
    public static String sessionReferrer;
    /**
     * persistentServer is read from preferences once per process, guarded by
     * persistentServerLoaded; the value "none" means no stored override, and getServerUrl then
     * uses the string resource.
     */
    public static boolean persistentServerLoaded;
    public static String persistentServer;
    /**
     * Intent extra and broadcast action names; buildNotification puts the first two as boolean
     * extras on the intents that open SDKActivity.
     */
    public static String expandPlayerAction;
    public static String showJioTuneAction;
    public static String refreshViewAction;
    public static String connectivityChangedAction;
    // 2 selects Android Base64 decoding for DES messages
    public static int encryptionMode;
    /**
     * Default toast duration, passed on by RemoveDeviceTask when it reports a removed device.
     */
    public static int toastDuration;
    /**
     * Large-icon art for the media notification; when null, buildNotification renders the bundled
     * notification drawable instead.
     */
    public static Bitmap notificationBitmap;
    public static byte encodingMode;
    /**
     * Receives the notification's broadcast buttons: next, previous and both play/pause actions go
     * straight to AppPlayerController, while stop is forwarded to SaavnAudioService as an explicit
     * start-service intent. registerReceivers registers it as not exported.
     */
    public static BroadcastReceiver notifControlReceiver;
    /**
     * Cap applied by errorMessage to the text that follows "err_msg:".
     */
    public static Integer maxErrorLength;
    /**
     * Per-type library counts, filled by loadLibraryCounts and read by getLibraryCount.
     */
    public static HashMap<String, Integer> mylibCounts;
    /**
     * deviceLimitNotify is overwritten by every AddDeviceTask and gates both the device-limit
     * dialog and RemoveDeviceTask's toasts; deviceLimitShown keeps that dialog to once per
     * process; purchaseSuccessNotify gates the purchase success broadcast.
     */
    public static boolean deviceLimitNotify;
    public static boolean deviceLimitShown;
    public static boolean purchaseSuccessNotify;
    /**
     * App language options: source holds the default selection and extras maps each display label
     * to its language key; loadAppLanguages refills both from launch data.
     */
    public static ParamsHolder languageSettings;

    static {
        new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        // Initial values for the shared state; the action strings and the notifControlReceiver
        // instance exist before any method runs, so registerReceivers can register the receiver
        // without creating it first.
        launchCount = 0;
        referrer = "";
        installReferrer = "";
        sessionReferrer = "";
        persistentServerLoaded = false;
        persistentServer = "none";
        expandPlayerAction = "com.galsavik.media.jiobeats.EXPAND_PLAYER";
        showJioTuneAction = "com.galsavik.media.jiobeats.SHOW_SETJIOTUNE";
        refreshViewAction = "com.galsavik.media.jiobeats.activity.refresh_view";
        connectivityChangedAction = "com.galsavik.media.jiobeats.connectivity.changed";
        encryptionMode = 1;
        toastDuration = Toast.LENGTH_LONG;
        notificationBitmap = null;
        encodingMode = 2;
        notifControlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Intents without an action are ignored before any comparison, so equals is never
                // called on null.
                if (action == null) {
                    return;
                }

                DebugLog2.debug("NotifControl", "Intent Received: " + action);
                DebugLog2.info("NotifControl", "Utils.notifPlayerControls BroadcastReceiver");
                // Each branch calls the singleton controller directly on the thread that delivers
                // the broadcast; ad and regular play/pause share one toggle.
                if (action.equals(PlayerActions.playNextAction)) {
                    AppPlayerController.getInstance().playNext();
                } else if (action.equals(PlayerActions.playPrevAction)) {
                    AppPlayerController.getInstance().playPrevious();
                } else if (action.equals(PlayerActions.playPauseAction) || action.equals(PlayerActions.adPlayPauseAction)) {
                    AppPlayerController.getInstance().togglePlayPause();
                } else if (action.equals(PlayerActions.stopAction)) {
                    // Stop is not handled in-process: the receiver starts the audio service with
                    // the notifyStopAction intent and leaves the teardown to the service.
                    Intent i = new Intent(PlayerActions.notifyStopAction);
                    i.setClass(context, SaavnAudioService.class);
                    context.startService(i);
                }
            }
        };
        maxErrorLength = 200;
        mylibCounts = new HashMap<>();
        deviceLimitNotify = true;
        deviceLimitShown = false;
        purchaseSuccessNotify = false;
        languageSettings = new ParamsHolder();
    }

    /**
     * this method fetches launch configuration from server and update the view with latest data.
     */
    public static void fetchLaunchData(Context context, boolean display, String launchSource) {
        DebugLog2.info("APICALL", "fetchLaunchDataUpdateUIAsync is being called : " + launchSource);
        LogWriter.appendLog("data.txt", "  DATA_URL_LOG fetchLaunchDataUpdateUIAsync  is being called launchSource" + launchSource + "\n");
        // No task is started when the connection type is 3; the check uses the SDK's non-UI
        // context, not the context argument.
        if (getConnectionType(JioSaavnSdk.getNonUiAppContext()) == 3) {
            return;
        }
        // Runs on THREAD_POOL_EXECUTOR so the fetch is not queued behind other AsyncTasks on the
        // serial executor; the context passed here becomes LaunchTask.appContext for the
        // cached-config fallback.
        LaunchTask task = new LaunchTask(display, launchSource);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
    }

    /**
     * Returns the value of a plain decimal integer, or 0 for anything else, without throwing. A
     * manual scan first accepts only an optional leading '-' followed by digits, so null, "", "-",
     * "+5", " 7" and "4a" all give 0; text that passes the scan but overflows int, such as
     * "99999999999", makes parseInt throw and the catch also returns 0. Example: "-42" passes the
     * scan and parses to -42.
     */
    public static int parseIntSafe(String data) {
        boolean valid = true;
        if (data != null) {
            int length = data.length();
            if (length != 0) {
                int i = 0;
                // A lone "-" is rejected here; otherwise the digit scan starts just after the
                // sign.
                if (data.charAt(0) == '-') {
                    if (length == 1) {
                        valid = false;
                    }
                    i = 1;
                }
                for (; valid && i < length; i++) {
                    char c = data.charAt(i);
                    if (c < '0' || c > '9') {
                        valid = false;
                        break;
                    }
                }
            } else {
                valid = false;
            }
        } else {
            valid = false;
        }
        if (valid == false) {
            return 0;
        }
        try {
            int n = Integer.parseInt(data);
            return n;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Opens one of four search-result fragments for the given class and hands it to Launcher
     * through analyticsEvent. Each fragment type keeps the data and source strings in differently
     * named fields, so the assignments per branch are not interchangeable; for any other class no
     * fragment is set and Launcher.show still runs with whatever fragment the event already
     * carried.
     */
    public static void attachWidgetPayload(Class weave, String source, AnalyticsEvent analyticsEvent, String data) {
        // ScreenHistory.enabled works as a one-shot flag: when set it is consumed and nothing is
        // pushed; otherwise the current top entry is pushed again, so the history grows by one
        // entry for the new screen.
        if (ScreenHistory.enabled) {
            ScreenHistory.enabled = false;
        } else {
            ScreenHistory.push(ScreenHistory.peek());
        }
        if (weave == ArtistSearchFragment.class) {
            ArtistSearchFragment fragment = new ArtistSearchFragment();
            fragment.value = data;
            fragment.query = source;
            analyticsEvent.fragment = fragment;
        } else if (weave == SearchSongsFragment.class) {
            SearchSongsFragment fragment = new SearchSongsFragment();
            fragment.pageSource = data;
            fragment.searchQuery = source;
            analyticsEvent.fragment = fragment;
        } else if (weave == SearchAlbumListFragment.class) {
            SearchAlbumListFragment fragment = new SearchAlbumListFragment();
            fragment.apiPath = data;
            fragment.query = source;
            analyticsEvent.fragment = fragment;
        } else if (weave == PlaylistSearchFragment.class) {
            PlaylistSearchFragment fragment = new PlaylistSearchFragment();
            fragment.endpoint = data;
            fragment.query = source;
            analyticsEvent.fragment = fragment;
        }

        Launcher.show(analyticsEvent);
    }

    /**
     * Builds a custom toast view from the toast layout and shows it on the main thread; the title
     * and message sections collapse when empty, and d is the Toast duration passed to setDuration.
     */
    @SuppressLint("NewApi")
    public static void showToast(String title, String message, int d, int style) {
        // Drops the toast when the current activity has already been destroyed, and on signage
        // devices; otherwise the current activity is preferred as context with the app context as
        // fallback, and the method returns when neither exists.
        Activity activity = SaavnActivity.currentActivity;
        if (activity != null && ((SaavnActivity) activity).destroyed) {
            return;
        }
        //no toast in signage devices
        if (JioSaavnSdk.isSignageDevice()) {
            return;
        }
        Context context = SaavnActivity.currentActivity;
        if (context == null) {
            if (JioSaavnSdk.getAppContext() != null) {
                context = JioSaavnSdk.getAppContext();
            } else {
                context = null;
            }
        }
        if (context == null) {
            return;
        }
        try {
            LayoutInflater mInflater = LayoutInflater.from(context);
            View toastView = mInflater.inflate(R.layout.toastLayout, null);
            // Only style 0 sets the toast background drawable; any other value keeps the layout's
            // own background.
            if (style == 0) {
                toastView.setBackground(context.getResources().getDrawable(R.drawable.toastBackground));
            }
            TextView titleTv = (TextView) toastView.findViewById(R.id.toastTitle);
            TextView messageTv = (TextView) toastView.findViewById(R.id.toastMessage);
            // A null or empty title hides the title view. message has no null check: a null
            // message throws inside the try and is caught, so no toast appears.
            if (title != null && !title.equalsIgnoreCase("")) {
                titleTv.setText(title);
                titleTv.setVisibility(View.VISIBLE);
            } else {
                titleTv.setVisibility(View.GONE);
            }
            if (message.equalsIgnoreCase("")) {
                messageTv.setVisibility(View.GONE);
            } else {
                messageTv.setText(message);
                messageTv.setVisibility(View.VISIBLE);
            }
            Context toastContext = context;
            // Inflation and text setup happen on the calling thread, but the Toast itself is
            // created and shown on the main looper, so callers on background threads still get a
            // toast.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = new Toast(toastContext);
                    toast.setView(toastView);
                    toast.setDuration(d);
                    toast.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps the locale's language code to a lowercase language name, sends it as the "DL" cookie
     * through UrlBuilder, and makes the locale both AppLocale.locale and the JVM default. Codes
     * other than the eleven listed keep "english": "fr" gives english, "ta" gives tamil.
     */
    public static void setAppLocale(Locale locale) {
        boolean isEnglish = locale.getLanguage().equalsIgnoreCase("en");
        String language = "english";
        if (!isEnglish) {
            if (locale.getLanguage().equalsIgnoreCase("hi")) {
                language = "hindi";
            } else if (locale.getLanguage().equalsIgnoreCase("ta")) {
                language = "tamil";
            } else if (locale.getLanguage().equalsIgnoreCase("te")) {
                language = "telugu";
            } else if (locale.getLanguage().equalsIgnoreCase("pa")) {
                language = "punjabi";
            } else if (locale.getLanguage().equalsIgnoreCase("kn")) {
                language = "kannada";
            } else if (locale.getLanguage().equalsIgnoreCase("bn")) {
                language = "bengali";
            } else if (locale.getLanguage().equalsIgnoreCase("mr")) {
                language = "marathi";
            } else if (locale.getLanguage().equalsIgnoreCase("ml")) {
                language = "malayalam";
            } else if (locale.getLanguage().equalsIgnoreCase("gu")) {
                language = "gujarati";
            } else if (locale.getLanguage().equalsIgnoreCase("hr")) {
                language = "haryanvi";
            } else if (locale.getLanguage().equalsIgnoreCase("bj")) {
                language = "bhojpuri";
            }
        }
        HttpCookie cookie = new HttpCookie("DL", language);
        // The cookie is scoped to the service's shared cookie domain, so requests to hosts under
        // that domain carry the language.
        cookie.setDomain(".tunely.example");
        UrlBuilder.addCookie(cookie);
        AppLocale.locale = locale;
        Locale.setDefault(locale);
    }

    /**
     * Pushes a history entry under the same one-shot rule as attachWidgetPayload, wraps the
     * playlist in a PlaylistScreenFragment and launches it through Launcher with priority 6.
     * autoPlay is written onto the playlist object itself, not onto the fragment.
     */
    public static void openPlaylist(Playlist playlist, boolean refresh, boolean autoPlay, AnalyticsEvent analyticsEvent) {
        if (ScreenHistory.enabled) {
            ScreenHistory.enabled = false;
        } else {
            ScreenHistory.push(ScreenHistory.peek());
        }
        PlaylistScreenFragment fragment = new PlaylistScreenFragment();
        playlist.autoPlay = autoPlay;
        // refresh sets viewType to 4 and then calls refreshViewType, which works from that value.
        if (refresh) {
            playlist.viewType = 4;
            playlist.refreshViewType();
        }
        fragment.setPlaylist(playlist);
        analyticsEvent.fragment = fragment;
        analyticsEvent.priority = 6;
        Launcher.show(analyticsEvent);
    }

    /**
     * Shows the header's JioTune on or off icon for a media row. The header starts hidden and
     * becomes visible only when an activity exists and the user is logged in; the on icon shows
     * when JioTuneCacheManager reports the track available and the off icon otherwise. Both icons
     * get click listeners carrying the row position and media.
     */
    public static void bindJioTuneHeader(HeaderViewHolder holder, Media media, int position, List list) {
        holder.headerView.setVisibility(View.GONE);
        media.hasRightsCode();
        Activity activity = SaavnActivity.currentActivity;
        if (activity != null) {
            Context baseContext = activity.getBaseContext();
            if (position > -1 && position < list.size() && list.get(position) instanceof Media) {
                Media item = (Media) list.get(position);
            }
            if (JioSaavnSdk.isLoggedIn()) {
                holder.headerView.setVisibility(View.VISIBLE);
                View onIcon = holder.headerView.findViewById(R.id.jioTuneOnIcon);
                View offIcon = holder.headerView.findViewById(R.id.jioTuneOffIcon);
                // Both icons take the same tint through SRC_ATOP, so the drawable's shape and
                // alpha are kept while its color is replaced.
                int tint = R.color.iconTint;
                ((ImageView) onIcon).setColorFilter(ContextCompat.getColor(baseContext, tint), PorterDuff.Mode.SRC_ATOP);
                ((ImageView) offIcon).setColorFilter(ContextCompat.getColor(baseContext, tint), PorterDuff.Mode.SRC_ATOP);
                String message;
                if (JioTuneCacheManager.getInstance().isTrackAvailable(media)) {
                    onIcon.setVisibility(View.VISIBLE);
                    offIcon.setVisibility(View.GONE);
                    message = "isJioTuneAvailable: true for ";
                } else {
                    onIcon.setVisibility(View.GONE);
                    offIcon.setVisibility(View.VISIBLE);
                    message = "isJioTuneAvailable: false for ";
                }
                // The debug line reflects the branch taken above, one message for the on icon and
                // one for the off icon.
                DebugLog2.debug("testJiotune", message + media.getTitle2());
                onIcon.setOnClickListener(new JioTuneOnIconListener(position, media));
                offIcon.setOnClickListener(new JioTuneOffIconListener(position, media));
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds languageSettings from launch JSON: app_languages.default_selection becomes the
     * default (english when absent) and each key of app_languages.list maps to its string value.
     * If app_languages or list is missing, the exception is swallowed before extras is cleared, so
     * earlier contents survive; if the map is still empty afterwards the built-in table is used.
     */
    public static void loadAppLanguages(JSONObject jsonObject) {
        try {
            JSONObject objAppLanguages = jsonObject.getJSONObject("app_languages");
            JSONObject appLanguageList = objAppLanguages.getJSONObject("list");
            DebugLog2.info("Mika", "appLanguageList: " + appLanguageList);

            languageSettings.source = objAppLanguages.optString("default_selection", "english");
            Iterator<String> keys = appLanguageList.keys();
            // Cleared only after both JSON objects were found, so a payload without the list never
            // wipes a list loaded earlier.
            languageSettings.extras.clear();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = appLanguageList.optString(key);
                languageSettings.extras.put(key, value);
            }
            DebugLog2.debug("app_languages", languageSettings.extras.toString());
        } catch (Exception e) {
        }

        // fall back to the built-in language list
        if (languageSettings.extras.size() <= 0) {
            // Twelve entries, each a display label (English in plain text, the others written as
            // Unicode escapes) mapped to the same lowercase language keys that setAppLocale
            // produces.
            languageSettings.extras.put("English", "english");
            languageSettings.extras.put("\u0939\u093f\u0902\u0926\u0940", "hindi");
            languageSettings.extras.put("\u092e\u0930\u093e\u0920\u0940", "marathi");
            languageSettings.extras.put("\u0a97\u0ac1\u0a9c\u0ab0\u0abe\u0aa4\u0ac0", "gujarati");
            languageSettings.extras.put("\u09ac\u09be\u0982\u09b2\u09be", "bengali");
            languageSettings.extras.put("\u092d\u094b\u091c\u092a\u0941\u0930\u0940", "bhojpuri");
            languageSettings.extras.put("\u0c95\u0ca8\u0ccd\u0ca8\u0ca1", "kannada");
            languageSettings.extras.put("\u0ba4\u0bae\u0bbf\u0bb4\u0bcd", "tamil");
            languageSettings.extras.put("\u0c24\u0c46\u0c32\u0c41\u0c17\u0c41", "telugu");
            languageSettings.extras.put("\u0d2e\u0d32\u0d2f\u0d3e\u0d33\u0d02", "malayalam");
            languageSettings.extras.put("\u0a2a\u0a70\u0a1c\u0a3e\u0a2c\u0a40", "punjabi");
            languageSettings.extras.put("\u0939\u0930\u092f\u093e\u0923\u0935\u0940", "haryanvi");
        }
        // A blank default from the payload is replaced as well, so source ends up non-blank after
        // this method.
        if (!StringUtils2.isNotBlank(languageSettings.source)) {
            languageSettings.source = "english";
        }
    }

    /**
     * Decides between a tier-upgrade dialog, the products screen and a toast for a gated action.
     * Logged-out users only get the source recorded; with an action code and no offer one is
     * looked up through SubscriptionManager; with no offer at all it shows a pending-purchase
     * toast or delegates to playFromStart; with an offer it shows TierUpgradeDialog when that
     * dialog reports tiers. Returns false only for a pending purchase or when playFromStart
     * returns false; exceptions are printed and the method returns true.
     */
    public static boolean showQueueDialog(Activity currentActivity, String src, ProTier offerDetails, AnalyticsEvent track, int action, Fragment fragment, boolean queueDialog, MediaEntity item) {
        try {
            if (!SaavnUtils.isLoggedIn()) {
                if (track != null) {
                    SaavnActionHelper.setSource(track);
                }
                return true;
            }
            // The looked-up offer takes the event's entity item when one exists; if the lookup
            // returns null, this assignment throws and the outer catch returns true.
            if (action != 0 && offerDetails == null) {
                offerDetails = SubscriptionManager.getInstance().getOfferForTier(action);
                if (track != null) {
                    AnalyticsEvent.EntityInfo entity = track.entity;
                    if (entity != null) {
                        MediaEntity entityItem = entity.item;
                        if (entityItem != null) {
                            offerDetails.entity = entityItem;
                        }
                    }
                }
            }
            // With still no offer, a pending purchase wins over the products screen, and it is the
            // one path here that returns false directly.
            if (offerDetails == null) {
                if (SubscriptionManager.getInstance().isPurchasePending()) {
                    JioSaavnSdk.getAppContext();
                    showToast("", getStringResource(R.string.purchasePendingMessage), Toast.LENGTH_LONG, 0);
                    return false;
                }
                return playFromStart(src, track, queueDialog);
            }
            // The current fragment is read before the dialog is built; when it is a
            // ProductsFragment its topSource is logged as top_src and stored as the dialog's
            // source event, otherwise a copy of the caller's event is stored.
            Fragment currentFragment = getCurrentFragment(currentActivity);
            TierUpgradeDialog dialog = new TierUpgradeDialog();
            dialog.activity = currentActivity;
            dialog.parentFragment = fragment;
            dialog.sourceType = action;
            dialog.item = item;
            StringUtils2.isNotBlank(src);
            TierUpgradeDialog.product = offerDetails;
            List<ProductInfo> tiers = dialog.getTiers();
            // With no tiers the dialog is never shown; when queueDialog is set the source is still
            // recorded and a no-plans toast appears.
            if (tiers != null && tiers.size() > 0) {
                if (currentFragment instanceof ProductsFragment) {
                    AnalyticsEvent topEvent = ((ProductsFragment) currentFragment).topSource;
                    if (topEvent != null) {
                        SaavnActionHelper.logSource(track, ";top_src:" + topEvent.toJson());
                    } else {
                        SaavnActionHelper.updateCurrentSource(track);
                    }
                    TierUpgradeDialog.sourceEvent = topEvent;
                } else if (track != null) {
                    SaavnActionHelper.updateCurrentSource(track);
                    TierUpgradeDialog.sourceEvent = track.copy();
                }
                Activity activity = SaavnActivity.currentActivity;
                if (activity != null) {
                    // The dialog is shown only through the current SaavnActivity's fragment
                    // manager; without an activity nothing appears, but the method still returns
                    // true.
                    dialog.show(((SaavnActivity) activity).getSupportFragmentManager(), TierUpgradeDialog.class.getSimpleName());
                }
                return true;
            }
            if (queueDialog) {
                if (track != null) {
                    SaavnActionHelper.updateCurrentSource(track);
                }
                JioSaavnSdk.getAppContext();
                showToast("", getStringResource(R.string.noPlansMessage), Toast.LENGTH_SHORT, 0);
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
        return true;
    }

    /**
     * Opens the products screen for the given layout name, or reports that no offers exist. With
     * an empty or null offer list: when mustPlay is true it shows SubscriptionManager.extraInfo
     * (or the no-offers string) and returns true, otherwise it returns false with only the source
     * updated. With offers it returns true after dispatching the screen.
     */
    public static boolean playFromStart(String layout, AnalyticsEvent trackingInfo, boolean mustPlay) {
        try {
            if (SubscriptionManager.getInstance().offerList == null || SubscriptionManager.getInstance().offerList.isEmpty()) {
                if (trackingInfo != null) {
                    SaavnActionHelper.updateCurrentSource(trackingInfo);
                }
                if (mustPlay) {
                    JioSaavnSdk.getAppContext();
                    SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
                    String message = StringUtils2.isNotBlank(subscriptionManager.extraInfo) ? subscriptionManager.extraInfo : getStringResource(R.string.noOffersMessage);
                    SaavnUtils.showToast("", message, Toast.LENGTH_SHORT, 0);
                    return true;
                }
                return false;
            }
            ProductsFragment fragment = ProductsFragment.newInstance(layout);
            // A null event is replaced by a fresh one; priority 6 and the new fragment are set on
            // it before topSource receives trackingInfo.copy(), and the executor then dispatches
            // trackingInfo itself.
            if (trackingInfo == null) {
                trackingInfo = new AnalyticsEvent();
            }
            trackingInfo.priority = 6;
            trackingInfo.fragment = fragment;
            fragment.topSource = trackingInfo.copy();
            new SaavnActionExecutor(trackingInfo).logMemoryAndDispatch();
        } catch (Exception x) {
            x.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the fragment just below the top of BackStackHelper's stack, e.g. with three entries
     * the one at index 1. Null when the activity is not a SaavnActivity, the helper is missing, or
     * fewer than two entries exist.
     */
    public static Fragment getPreviousFragment(Activity context) {
        Fragment fragment = null;
        if (context != null && context instanceof SaavnActivity && BackStackHelper.getInstance() != null) {
            BackStackHelper backStackHelper = BackStackHelper.getInstance();
            if (backStackHelper.entries.size() >= 2) {
                Stack<FragmentHolder> backStack = backStackHelper.entries;
                fragment = backStack.get(backStack.size() - 2).getFragment();
            }
        }
        return fragment;
    }

    /**
     * Buckets small counts and formats the rest with US digit grouping whatever the device locale:
     * 120 gives "< 500", 1200 gives "< 5000", 12345 gives "12,345". Zero and negative counts also
     * fall into "< 500".
     */
    public static String formatFollowerCount(int count) {
        if (count < 500) {
            return "< 500";
        }
        if (count < 5000) {
            return "< 5000";
        }
        return NumberFormat.getNumberInstance(Locale.US).format(count);
    }

    /**
     * Labels the active connection as WIFI, 2G, 3G, 4G or UNKNOWN. Anything getConnectionType
     * reports as 1, Ethernet included, is WIFI; otherwise the active network's subtype code picks
     * the bucket. A failure in the Wi-Fi check counts as not Wi-Fi, but ctxt itself must be
     * non-null for the subtype lookup below.
     */
    public static String getNetworkGeneration(Context ctxt) {
        boolean isWifi;
        try {
            isWifi = getConnectionType(JioSaavnSdk.getNonUiAppContext()) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            isWifi = false;
        }
        if (isWifi) {
            return "WIFI";
        }

        NetworkInfo networkInfo = ((ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // With no active network the subtype is 0 and falls through to UNKNOWN; 13 is the only
        // code reported as 4G, and codes not listed also give UNKNOWN.
        int type = networkInfo != null ? networkInfo.getSubtype() : 0;

        switch (type) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Builds the source tag attached to stream events for one media item: ";bot_src:<page event
     * JSON>" when the item has a page event, followed by ";top_src:<event JSON>" when it has an
     * analytics event. With neither it returns "", and with only the top event it returns just the
     * top_src part. buildPlayerSource does the same for the queue's current song.
     */
    public static String buildMediaSource(Media media) {
        AnalyticsEvent topSrc = media.analyticsEvent;
        AnalyticsEvent pageEvent = media.pageEvent;
        String playerSrc = "";
        if (pageEvent != null) {
            String name;
            String id;
            String type;
            // Referral fields win when either the referral name or id is non-empty; only when both
            // are empty do the song's own title, id and type describe the stream entity.
            if (media.getReferralName().isEmpty() && media.getReferralId().isEmpty()) {
                // use current song info
                name = media.getTitle2();
                id = media.getId2();
                type = media.getType2();
            } else {
                // use referral info
                name = media.getReferralName();
                id = media.getReferralId();
                type = media.getReferralType();
            }
            // setStreamEntity is called on the item's own page event right before toJson, so the
            // serialised bot_src carries the entity chosen above.
            pageEvent.setStreamEntity(name, id, type, "");
            playerSrc = ";bot_src:" + pageEvent.toJson();
        }
        return topSrc != null ? playerSrc + ";top_src:" + topSrc.toJson() : playerSrc;
    }

    /**
     * Starts the two once-a-second loops behind player progress: playerTickRunnable on handler and
     * progressRunnable on the background playerHandler. Handlers and runnables are created only on
     * the first call, and every call first removes pending posts, so repeated calls restart the
     * loops instead of adding copies. The progress loop keeps the context from the call that
     * created it.
     */
    public static void initAnalytics(Context context) {
        DebugLog2.info("AppPlayerController", "startPlayerProgressTask");
        // The HandlerThread runs at background priority so the stats work stays off the UI thread;
        // it is created only while playerHandler is still null.
        if (playerHandler == null) {
            handlerThread = new HandlerThread("ServiceStartArguments", android.os.Process.THREAD_PRIORITY_BACKGROUND);
            handlerThread.start();
            looper = handlerThread.getLooper();
            playerHandler = new PlayerHandler(looper);
        }
        if (progressRunnable == null) {
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        AppPlayerController.getInstance();
                        // lastPosition is in milliseconds, so 61500 becomes second 61; the event
                        // fires on every multiple of 30, and because every position from 30000 to
                        // 30999 gives 30, the check depends on this integer division.
                        int currentPosition = AppPlayerController.lastPosition / 1000;
                        DebugLog2.info("AppPlayerController", "current time :" + currentPosition);
                        AudioAdManager.startTime += 1L;

                        if (currentPosition > 0 && currentPosition % 30 == 0) {
                            //only track first progress to measure device & network capabilities
                            if (currentPosition == 30) {
                                // At second 30 the event also carries the output device type and
                                // model from getAudioOutputTypes, appended only when that returns
                                // exactly a type and a name; later multiples omit them.
                                ArrayList<String> audioOutputTypes = getAudioOutputTypes(context);
                                String extra = audioOutputTypes != null && audioOutputTypes.size() == 2
                                        ? ";streaming_mode:" + audioOutputTypes.get(0) + ";streaming_mode_model:" + audioOutputTypes.get(1)
                                        : "";
                                String params = "s:" + PlayerQueue.getInstance().getCurrentSongId() + buildPlayerSource() + ";" + buildBitrateTag(PlayerQueue.getInstance().getCurrentSong().getMediaUrlWithQuality()) + extra;
                                StatsTracker.sendEvent(context, "android:player:progress::;", Integer.valueOf(currentPosition).toString(), params);
                            } else {
                                String params = "s:" + PlayerQueue.getInstance().getCurrentSongId() + buildPlayerSource() + ";" + buildBitrateTag(PlayerQueue.getInstance().getCurrentSong().getMediaUrlWithQuality());
                                StatsTracker.sendEvent(context, "android:player:progress::;", Integer.valueOf(currentPosition).toString(), params);
                            }
                        }

                        // The re-post sits inside the try, so an exception anywhere above ends
                        // this loop until initAnalytics schedules it again.
                        playerHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        // Clears pending posts of both runnables before re-posting them below, so a second
        // initAnalytics call still leaves one instance of each loop running.
        stopPlayerProgressTask();
        if (handler == null) {
            // new Handler() binds to the calling thread's looper, so the first caller decides
            // where playerTickRunnable runs; on a thread without a looper this constructor throws.
            handler = new Handler();
        }
        if (playerTickRunnable == null) {
            playerTickRunnable = new Runnable() {
                @Override
                public void run() {
                    AppPlayerController.getInstance().getPosition();
                    handler.postAtTime(this, SystemClock.uptimeMillis() + 1000L);
                }
            };
        }
        // start player tick
        handler.postDelayed(playerTickRunnable, 0L);
        // start stats computation task
        playerHandler.postDelayed(progressRunnable, 0L);
    }

    /**
     * Loads logging, referrer and analytics settings at startup. It sets the release-log flag from
     * preferences, seeds an OEM referrer when none is stored, switches on the shared EventLogger,
     * fills the three referrer strings from preferences, then sets up the cookie manager and the
     * StatsTracker fields (tracker, app version, stats URL, event store and flush schedule). The
     * StatsTracker setup is skipped when context is null.
     */
    public static void initialize(Context context) {
        try {
            boolean releaseLogEnabled = SharedPrefsHelper.getPrefBoolean(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "enableReleaseLog", false);
            if (releaseLogEnabled) {
                DebugLog2.enabled = true;
            }
            // The preference value is assigned unconditionally, so a stored false turns release
            // logging off even if it was already on.
            DebugLog2.enabled = releaseLogEnabled;
            // An OEM referrer is written only while the stored referrer is still the "none"
            // default; it is saved, URL-encoded once, under "referrer" and "session_refrrer", the
            // key spelled exactly as here.
            if (JioSaavnSdk.getNonUiAppContext().getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).getString("referrer", "none").equals("none")) {
                String oemVersion = getOemVersion(JioSaavnSdk.getNonUiAppContext());
                if (oemVersion != null && !oemVersion.equals("")) {
                    SharedPreferences.Editor editor = JioSaavnSdk.getNonUiAppContext().getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).edit();
                    editor.putString("referrer", URLEncoder.encode("svn_source=oem&svn_medium=" + oemVersion, "UTF-8"));
                    editor.putString("session_refrrer", URLEncoder.encode("svn_source=oem&svn_medium=" + oemVersion, "UTF-8"));
                    editor.apply();
                }
            }
            EventLogger logger = eventLogger;
            JioSaavnSdk.getNonUiAppContext();
            // With finalTracking on, EventLogger.logEvent prints only the raw request and returns
            // before the parameter dump, so debugEnabled has no visible effect while both are
            // true.
            logger.debugEnabled = true;
            logger.finalTracking = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        Context appContext = JioSaavnSdk.getNonUiAppContext();
        // Each referrer is read from preferences only while the in-memory value is null or empty,
        // so values set earlier in the process are kept.
        if (installReferrer == null || installReferrer.isEmpty()) {
            installReferrer = appContext.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).getString("install_referrer", "");
        }
        if (sessionReferrer == null || sessionReferrer.isEmpty()) {
            sessionReferrer = appContext.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).getString("session_referrer", "");
        }
        if (referrer == null || referrer.equals("")) {
            try {
                String storedReferrer = appContext.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).getString("referrer", "none");
                // A raw utm_ string still containing '&' is URL-encoded and written back, so on
                // the next start the stored form holds %26 instead of '&' and the middle branch
                // uses it unchanged. Example: "utm_a=1&utm_b=2" becomes "utm_a%3D1%26utm_b%3D2".
                if (storedReferrer.contains("utm_") && storedReferrer.contains("&")) {
                    String encoded = URLEncoder.encode(storedReferrer, "UTF-8");
                    SharedPrefsHelper.putPrefString(appContext, "sdk_app_state", "referrer", encoded);
                    referrer = encoded;
                } else if (!storedReferrer.equals("none")) {
                    referrer = storedReferrer;
                } else {
                    // The default Direct/App_icon referrer is kept in memory only and not saved,
                    // so it is rebuilt on each start until a real referrer is stored.
                    referrer = URLEncoder.encode("svn_source=Direct&svn_medium=App_icon", "UTF-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        UrlBuilder.initCookieManager(context);
        StatsTracker.context = context;
        if (context != null) {
            // The tracker uses a fixed property id with advertising-id collection on, logger level
            // 0 and a 60-second local dispatch period.
            StatsTracker.analyticsTracker = GoogleAnalytics.getInstance(context).newTracker("UA-00000000-0");
            StatsTracker.analyticsTracker.enableAdvertisingIdCollection(true);
            GoogleAnalytics.getInstance(StatsTracker.context).getLogger().setLogLevel(0);
            GoogleAnalytics.getInstance(StatsTracker.context).setLocalDispatchPeriod(60);
            try {
                StatsTracker.appVersion = getAppNameString(StatsTracker.context);
            } catch (Exception e) {
            }
            // stats.php is appended to whatever getServerUrl resolves, so an EventLogger
            // appVersion or a stored persistent server also redirects stats.
            StatsTracker.statsUrl = getServerUrl(context) + "/stats.php";
            StatsTracker.ensureHandler();
            StatsTracker.eventStore = new EventStore(context);
            StatsTracker.scheduleFlush();
        }
    }

    /**
     * Adds the device cookies for a new session to UrlBuilder, stores the session id, then sends a
     * referrer_src event. imei and old_device_id are sent only when preferences hold them;
     * android_id falls back to "Not_available"; advertising_id is sent even while it is still
     * empty.
     */
    public static void setSessionCookies(Context context) {
        long now = System.currentTimeMillis();
        {
            String s = getImei(context);
            if (s != null && !s.equals("none")) {
                HttpCookie c = new HttpCookie("imei", s);
                c.setDomain(".tunely.example");
                c.setPath("/");
                UrlBuilder.addCookie(c);
            }
        }
        {
            String s = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (s == null || s.equals("")) {
                s = "Not_available";
            }
            HttpCookie c = new HttpCookie("android_id", s);
            c.setDomain(".tunely.example");
            c.setPath("/");
            UrlBuilder.addCookie(c);
        }
        {
            String s = getOldDeviceId(context);
            if (s != null && !s.equals("none")) {
                HttpCookie c = new HttpCookie("old_device_id", s);
                c.setDomain(".tunely.example");
                c.setPath("/");
                UrlBuilder.addCookie(c);
            }
        }
        {
            HttpCookie c = new HttpCookie("advertising_id", advertisingId);
            c.setDomain(".tunely.example");
            c.setPath("/");
            UrlBuilder.addCookie(c);
        }
        {
            // ssid is the stored device id, a dot, and the current time in whole seconds: device
            // id "abc" at 5000 ms gives "abc.5". The same value is saved as "sessionid", which
            // getSessionId returns.
            String sid = SaavnUtils.getDeviceId(context) + "." + Long.toString(now / 1000L);
            HttpCookie c = new HttpCookie("ssid", sid);
            c.setDomain(".tunely.example");
            c.setPath("/");
            UrlBuilder.addCookie(c);
            context.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).edit().putString("sessionid", sid).apply();
        }
        StatsTracker.sendEvent(context, "android:application:referrer_src", null, "referrer:" + SaavnUtils.referrer);
    }

    /**
     * Builds the media-style notification for the given item and playing state, creating the
     * shared builder, PendingIntents and actions on first use; a null item returns null. Regular
     * tracks get previous, play or pause, next and, with multiple tunes, the set-tune action. When
     * the item's id is "00000" or an audio ad is playing, the notification shows the ad title and
     * text with a single play/pause action wired to the ad broadcast.
     */
    @SuppressLint("InlinedApi")
    public static Notification buildNotification(Context context, Media media, boolean playing) {
        if (media == null) {
            return null;
        }
        // A playing request pauses the active ad player when its ExoPlayer reports that it is
        // playing.
        if (playing) {
            AdAudioPlayer adPlayer = ApiClient.activeAdPlayer;
            if (adPlayer != null && adPlayer.exoPlayer != null && adPlayer.exoPlayer.isPlaying()) {
                ApiClient.activeAdPlayer.pause();
            }
        }
        DebugLog2.debug("tomas_test", "registerNotifPlayerIntents: notifPlayerControls == null: " + (notifControlReceiver == null));
        if (notifControlReceiver == null) {
            IntentFilter filter = new IntentFilter(PlayerActions.playPauseAction);
            filter.addAction(PlayerActions.playNextAction);
            filter.addAction(PlayerActions.playPrevAction);
            filter.addAction(PlayerActions.stopAction);
            filter.addAction(PlayerActions.adPlayPauseAction);
            context.registerReceiver(notifControlReceiver, filter);
        }
        // Used for the content intent; on API 31 and up a PendingIntent must declare its
        // mutability, which is why both flag sets add FLAG_IMMUTABLE there.
        int immutableFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        if (notificationBuilder == null) {
            Intent intent = new Intent(PlayerActions.playPauseAction);
            int flags;
            if (Build.VERSION.SDK_INT >= 31) {
                flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
            } else {
                flags = PendingIntent.FLAG_UPDATE_CURRENT;
            }
            // Each broadcast PendingIntent has its own request code and action, so
            // FLAG_UPDATE_CURRENT only ever updates its own entry and the buttons don't overwrite
            // one another.
            playPauseIntent = PendingIntent.getBroadcast(context, 11247, intent, flags);
            nextIntent = PendingIntent.getBroadcast(context, 11248, new Intent(PlayerActions.playNextAction), flags);
            previousIntent = PendingIntent.getBroadcast(context, 11249, new Intent(PlayerActions.playPrevAction), flags);
            stopIntent = PendingIntent.getBroadcast(context, 11250, new Intent(PlayerActions.stopAction), flags);
            secondaryPlayPauseIntent = PendingIntent.getBroadcast(context, 11252, new Intent(PlayerActions.adPlayPauseAction), flags);
            // The open-app intent carries both the expand-player and show-set-tune extras and
            // backs setJioTuneAction.
            Intent openIntent = new Intent(context, SDKActivity.class);
            openIntent.putExtra(expandPlayerAction, true);
            openIntent.putExtra(showJioTuneAction, true);
            openIntent.addFlags(809500672);
            openAppIntent = PendingIntent.getActivity(context, 1253, openIntent, flags);
            previousAction = new NotificationCompat.Action(R.drawable.exo_icon_previous, "Previous", previousIntent);
            int pauseIcon = R.drawable.exo_icon_pause;
            pauseAction = new NotificationCompat.Action(pauseIcon, "Pause", playPauseIntent);
            int playIcon = R.drawable.exo_icon_play;
            playAction = new NotificationCompat.Action(playIcon, "Play", playPauseIntent);
            nextAction = new NotificationCompat.Action(R.drawable.exo_icon_next, "Next", nextIntent);
            new NotificationCompat.Action(R.drawable.likeActiveIcon, "like", null);
            new NotificationCompat.Action(R.drawable.likeIcon, "like", null);
            new NotificationCompat.Action(R.drawable.stopIcon, "Stop", stopIntent);
            setJioTuneAction = new NotificationCompat.Action(R.drawable.setJioTuneIcon, "SetJioTune", openAppIntent);
            secondaryPauseAction = new NotificationCompat.Action(pauseIcon, "Pause", secondaryPlayPauseIntent);
            secondaryPlayAction = new NotificationCompat.Action(playIcon, "Play", secondaryPlayPauseIntent);
            (notificationBuilder = new NotificationCompat.Builder(context, NotificationChannelIds.player).setVisibility(1)).setOnlyAlertOnce(true);
        }
        NotificationCompat.Builder builder = notificationBuilder;
        Context appContext = JioSaavnSdk.getNonUiAppContext();
        // The builder is reused across calls, so its action list is cleared first; otherwise every
        // update would append another set of buttons.
        ArrayList<NotificationCompat.Action> actions = builder.mActions;
        if (actions != null) {
            actions.clear();
        }
        // With no cached art, the notification drawable is rendered at its intrinsic size onto an
        // ARGB_8888 bitmap, which is then scaled to the platform large-icon size below.
        Bitmap bitmap = notificationBitmap;
        if (bitmap == null) {
            Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.notificationArt);
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        Resources resources = appContext.getResources();
        // Scaling uses the platform's large-icon width and height dimensions, without filtering.
        int iconHeight = (int) resources.getDimension(android.R.dimen.notification_large_icon_height);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                (int) resources.getDimension(android.R.dimen.notification_large_icon_width), iconHeight, false);
        int sdk = Build.VERSION.SDK_INT;
        // On API 26 and up the channel is created on every call with low importance and no sound;
        // creating a channel whose id already exists only updates its settings.
        if (sdk >= 26) {
            NotificationChannel channel = new NotificationChannel(NotificationChannelIds.player, "TunelySDK", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("");
            channel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        builder.setSmallIcon(R.drawable.notificationSmallIcon).setContentTitle(media.getTitle2()).setContentText(media.getSubtitle()).setPriority(1);
        Intent contentIntent = new Intent(appContext, SDKActivity.class);
        contentIntent.putExtra(expandPlayerAction, true);
        contentIntent.addFlags(537001984);
        builder.setContentIntent(PendingIntent.getActivity(appContext, 1121, contentIntent, sdk < 31 ? PendingIntent.FLAG_UPDATE_CURRENT : immutableFlags));
        androidx.media.app.NotificationCompat.MediaStyle style = new androidx.media.app.NotificationCompat.MediaStyle();
        // Any case other than a regular track with no ad playing takes the reduced branch below.
        if (!media.getId2().equals("00000") && !AdAudioPlayer.adPlaying) {
            if (scaledBitmap != null) {
                builder.setLargeIcon(scaledBitmap);
            }
            builder.addAction(previousAction);
            if (playing) {
                builder.addAction(pauseAction);
                builder.addAction(nextAction);
                if (media.hasMultipleTunes()) {
                    builder.addAction(setJioTuneAction);
                }
            } else {
                builder.addAction(playAction);
                builder.addAction(nextAction);
                if (media.hasMultipleTunes()) {
                    builder.addAction(setJioTuneAction);
                }
            }
            // Compact view shows actions 0, 1 and 2, which are previous, play or pause, and next
            // in the order they were added; set-tune, when present, is action 3 and appears only
            // when expanded.
            style.setShowActionsInCompactView(0, 1, 2);
            builder.setStyle(style);
        } else {
            // audio ad is playing: show a reduced notification
            try {
                Drawable drawable = ContextCompat.getDrawable(appContext, R.drawable.notificationArt);
                Bitmap adBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(adBitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                if (adBitmap != null) {
                    builder.setContentTitle(getStringResource(R.string.adNotificationTitle)).setContentText(getStringResource(R.string.adNotificationText)).setLargeIcon(adBitmap);
                } else {
                    builder.setContentTitle(getStringResource(R.string.adNotificationTitle)).setContentText(getStringResource(R.string.adNotificationText));
                }
                // The ad branch adds one action, so compact index 0 is that play/pause button,
                // which sends adPlayPauseAction to the same receiver that toggles regular
                // playback.
                if (playing) {
                    builder.addAction(secondaryPauseAction);
                    style.setShowActionsInCompactView(0);
                } else {
                    builder.addAction(secondaryPlayAction);
                    style.setShowActionsInCompactView(0);
                }
                builder.setStyle(style);
                DebugLog2.debug("auto_ad", "showing ad notification");
            } catch (Exception e) {
                e.printStackTrace();
                // After any failure the builder falls back to the ad title and text with the
                // scaled art; a ClassCastException additionally sleeps the thread 300 ms first.
                if (e instanceof ClassCastException) {
                    try {
                        Thread.sleep(300L);
                    } catch (InterruptedException e2) {
                        e.printStackTrace();
                    }
                }
                builder.setSmallIcon(R.drawable.notificationSmallIcon).setContentTitle(getStringResource(R.string.adNotificationTitle)).setContentText(getStringResource(R.string.adNotificationText)).setLargeIcon(scaledBitmap).setPriority(1);
            }
        }
        Notification notification = notificationBuilder.build();
        if (notification == null) {
            try {
                Thread.sleep(400L);
            } catch (Exception e) {
            }
        }
        return notification;
    }

    /**
     * Builds the view model for one of two JioTune screens, stores it as that model's static
     * instance, fills key from data along with source and the header flag, and launches it through
     * analyticsEvent after the same one-shot history step as attachWidgetPayload. For any other
     * class only the history step and Launcher.show run.
     */
    public static void attachAlertPayload(Class weave, String data, AnalyticsEvent analyticsEvent, String source) {
        if (ScreenHistory.enabled) {
            ScreenHistory.enabled = false;
        } else {
            ScreenHistory.push(ScreenHistory.peek());
        }
        if (weave == CallerTuneFragment.class) {
            JioTuneMoreSongsViewModel tagsModel = new JioTuneMoreSongsViewModel();
            JioTuneMoreSongsViewModel.instance = tagsModel;
            tagsModel.key = data;
            tagsModel.screenName = CallerTuneFragment.class.getSimpleName();
            if (!tagsModel.screenName.equals(CallerTuneFragment.class.getSimpleName())) {
                tagsModel.screenName.equals(JioTuneSearchFragment.class.getSimpleName());
            }
            tagsModel.showHeader = Boolean.TRUE;
            tagsModel.source = source;
            analyticsEvent.fragment = tagsModel;
        } else if (weave == JioTuneSearchFragment.class) {
            JioTuneSongSearchViewModel tagsModel = new JioTuneSongSearchViewModel();
            JioTuneSongSearchViewModel.instance = tagsModel;
            tagsModel.key = data;
            tagsModel.screenName = JioTuneSearchFragment.class.getSimpleName();
            if (!tagsModel.screenName.equals(CallerTuneFragment.class.getSimpleName())) {
                tagsModel.screenName.equals(JioTuneSearchFragment.class.getSimpleName());
            }
            tagsModel.showHeader = Boolean.TRUE;
            tagsModel.source = source;
            analyticsEvent.fragment = tagsModel;
        }

        Launcher.show(analyticsEvent);
    }

    /**
     * Reports true for the four slow subtypes listed below, for a null context, and when the
     * lookup throws; every other subtype, including 0 when there is no active network, gives
     * false. The ConnectivityManager comes from the SDK's non-UI context, not from the argument.
     */
    public static boolean isSlowCellular(Context context) {
        if (context == null) {
            return true;
        }
        // Starts true, so a failure before the switch leaves the slow answer in place.
        boolean lowSpeed = true;
        try {
            ConnectivityManager cm = (ConnectivityManager) JioSaavnSdk.getNonUiAppContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            int networkType = networkInfo == null ? 0 : networkInfo.getSubtype();
            switch (networkType) {
                case 7: // TelephonyManager.NETWORK_TYPE_1xRTT
                case 1: // TelephonyManager.NETWORK_TYPE_GPRS
                case 4: // TelephonyManager.NETWORK_TYPE_CDMA
                case 2: // TelephonyManager.NETWORK_TYPE_EDGE
                    lowSpeed = true;
                    break;
                default:
                    lowSpeed = false;
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                return true;
            }
        }
        return lowSpeed;
    }

    /**
     * Logs the user out locally and on the server while keeping the language selection. The "L"
     * cookie is captured before the cookie store is wiped and re-added at the end; stored sign-in
     * keys are set to null, userState is emptied so isLoggedIn turns false before the user.logout
     * call, and setSessionCookies then issues fresh device cookies and a new ssid.
     */
    public static void logout(Context context, String source) {
        List<HttpCookie> cookies = UrlBuilder.getCookies2();
        HttpCookie languageCookie = null;
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                // The first "L" cookie found is kept; if none exists, null is what gets passed to
                // addCookie at the end.
                if (cookies.get(i).getName().contentEquals("L")) {
                    languageCookie = cookies.get(i);
                    break;
                }
            }
        }
        SubscriptionManager.getInstance().setFreeState(context);
        String response = "";
        StatsTracker.sendContextEvent("android:success;", "logout", source, "");
        JioTuneManager.resetLimits();
        JioTuneDialogFragment.currentTune = null;
        try {
            // Eleven keys in the advanced data preference file are set to null under a single
            // catch, so a failure on one key stops the writes after it.
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "jToken", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "deviceInfo", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "lbCookie", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "commonName", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "ssoToken", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "subscriberId", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "uid", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "unique", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "profileId", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "encPhoneNumber", null);
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getAdvancedZlaDataKey(), "maskedPhoneNumber", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Replaced before the API call, so code reading userState during the call already sees a
        // logged-out user.
        ApiClient.userState = new HashMap<>();
        HashMap<String, String> params = new HashMap<>();
        params.put("__call", "user.logout");
        try {
            response = new JSONObject(ApiClient.executeApiCall(context, params, 2, true)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog2.info("logout_api", response);
        DebugLog2.info("l_cookie", "clearing cookies");
        // removeAll clears every stored cookie, including the session ones that setSessionCookies
        // adds back right after.
        if (UrlBuilder.cookieManager != null) {
            UrlBuilder.cookieManager.getCookieStore().removeAll();
        }
        int sessionStatus = SessionState.status;
        setSessionCookies(context);
        // keep the language selection across logout
        UrlBuilder.addCookie(languageCookie);
    }

    /**
     * Joins the source tags, the media-type and bitrate tag, and the output-device tags for stream
     * events, e.g.
     * ";bot_src:{...};media_type:mp3;bitrate:160;streaming_mode:TYPE_HEADSET;streaming_mode_model:X".
     * Any exception gives "".
     */
    public static String buildStreamParams(Media media) {
        try {
            ArrayList<String> audioOutputTypes = getAudioOutputTypes(JioSaavnSdk.getNonUiAppContext());
            String extra = audioOutputTypes != null && audioOutputTypes.size() == 2
                    ? ";streaming_mode:" + audioOutputTypes.get(0) + ";streaming_mode_model:" + audioOutputTypes.get(1) : "";
            JioSaavnSdk.getNonUiAppContext();
            return buildMediaSource(media) + ";" + buildBitrateTag(media.getMediaUrlWithQuality()) + extra;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Joins artist names with ", " from primary_artists, skipping empty names. When
     * useArtistsFallback is true and no primary name was found, the same join runs over the
     * artists array. A null songObj skips both arrays and returns StringUtils2.stripHtml("").
     */
    public static String getArtistNames(JSONObject songObj, boolean useArtistsFallback) {
        String res = "";

        if (songObj != null) {
            try {
                // check primary artists info
                JSONArray primaryArtists = songObj.optJSONArray("primary_artists");
                if (primaryArtists != null && songObj.optJSONArray("primary_artists").length() > 0) {
                    JSONArray artistArray = songObj.optJSONArray("primary_artists");
                    res = "";
                    for (int i = 0; i < artistArray.length(); i++) {
                        String s = artistArray.optJSONObject(i).optString("name");
                        if (s == null || s.equals("")) {
                            continue;
                        }
                        if (i == 0) {
                            res = artistArray.optJSONObject(i).optString("name");
                        } else {
                            res += ", " + artistArray.optJSONObject(i).optString("name");
                        }
                    }
                } else {
                    res = "";
                }

                // The two early returns skip stripHtml, so only results from the artists fallback,
                // the null case and the exception path are stripped of HTML.
                if (!useArtistsFallback) {
                    return res;
                }
                if (!res.equals("")) {
                    return res;
                }
                // check artists info
                if (songObj.optJSONArray("artists") != null
                        && songObj.optJSONArray("artists").length() > 0) {

                    JSONArray artistArray = songObj.optJSONArray("artists");
                    for (int i = 0; i < artistArray.length(); i++) {
                        String s = artistArray.optJSONObject(i).optString("name");
                        if (s == null || s.equals("")) {
                            continue;
                        }
                        if (i == 0) {
                            res = artistArray.optJSONObject(i).optString("name");
                        } else {
                            res += ", " + artistArray.optJSONObject(i).optString("name");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        res = StringUtils2.stripHtml(res);

        return res;
    }

    /**
     * Pops products screens off the top of the back stack and then broadcasts
     * refresh_pro_purchase. Callers that are not a SaavnActivity, and an empty stack, get no pops
     * and no broadcast.
     */
    public static void refreshProPurchase(Activity currentActivity) {
        try {
            if (!(currentActivity instanceof SaavnActivity)) {
                return;
            }

            Stack<FragmentHolder> entries = BackStackHelper.getInstance().entries;
            if (entries.size() <= 0) {
                return;
            }
            int len = 0;
            // Counts consecutive ProductsFragment entries from the top down, stopping above index
            // 0: [Home, Album, Products, Products] gives 2, so handleBack runs twice and Album
            // ends up on top.
            for (int i = entries.size() - 1; i > 0 && entries.get(i).getFragment() instanceof ProductsFragment; i--) {
                len++;
            }

            for (int i = 0; i < len; i++) {
                BackStackHelper.getInstance().handleBack(true);
            }

            Intent intent = new Intent();
            intent.setAction("com.galsavik.media.jiobeats.refresh_pro_purchase");
            JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers everything that reacts to playback controls, headphones, calls and connectivity:
     * notification controls and connectivity broadcasts as not-exported receivers, the headset
     * receiver, the call-state listener (once, when telephony exists) and a fresh network
     * callback. It also records networkType and sdkVersion. The receivers are reused but
     * registered again on every call.
     */
    public static void registerReceivers(Context context) {
        networkType = SaavnUtils.getConnectionType(context);
        sdkVersion = Build.VERSION.SDK_INT;

        IntentFilter filter = new IntentFilter(PlayerActions.playPauseAction);
        filter.addAction(PlayerActions.playNextAction);
        filter.addAction(PlayerActions.playPrevAction);
        filter.addAction(PlayerActions.adPlayPauseAction);
        filter.addAction(PlayerActions.stopAction);
        // The same actions buildNotification's PendingIntents broadcast, so the notification
        // buttons reach notifControlReceiver.
        ContextCompat.registerReceiver(context, notifControlReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (headsetReceiver == null) {
            headsetReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    String action = intent.getAction();
                    DebugLog2.debug("HeadsetReceiver", "action: " + action);
                    if (action == null) {
                        return;
                    }
                    if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                        // Headset state 0 is unplugged and 1 plugged; any other value, including
                        // the -1 default for a missing extra, is only logged.
                        int state = intent.getIntExtra("state", -1);
                        if (state != 0) {
                            if (state != 1) {
                                DebugLog2.verbose("HeadsetReceiver", "I have no idea what the headset state is");
                            } else {
                                DebugLog2.info("HeadsetReceiver", "Headset is plugged");
                            }
                        } else {
                            DebugLog2.info("HeadsetReceiver", "Headset was unplugged");
                            // On unplug the audio-focus pause flag is cleared and, if a call is
                            // active, the pending resume is dropped, so music unplugged mid-call
                            // stays paused after the call; playback is then paused.
                            if (AudioFocusManager.pausedAfterLosingFocus) {
                                AudioFocusManager.pausedAfterLosingFocus = Boolean.FALSE;
                            }
                            if (callState != TelephonyManager.CALL_STATE_IDLE) {
                                setResumeAfterCall(false);
                            }
                            DebugLog2.debug("HeadsetReceiver", "Headphones Disconnecetd toast");
                            // pause on headphones disconnect
                            try {
                                // If the playing check throws, pause is still attempted from the
                                // catch.
                                if (AppPlayerController.getInstance().isPlaying2()) {
                                    AppPlayerController.getInstance().pause();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DebugLog2.info("HeadsetReceiver", "Hack not calling startService from MusicIntentReceiver if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {");
                                AppPlayerController.getInstance().pause();
                            }
                        }
                    }
                }
            };
        }
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // incoming, outgoing call
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    DebugLog2.info("CallStateLog", "onCallStateChanged");
                    callState = state;
                    // Order matters: ringing or off-hook pauses and sets resumeAfterCall, and the
                    // resume check below acts only on idle. Example: RINGING while playing pauses
                    // and sets the flag, OFFHOOK finds nothing playing and does nothing, IDLE
                    // plays and clears the flag.
                    boolean inCall = (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK);
                    if (inCall && AppPlayerController.getInstance().isPlaying2()) {
                        DebugLog2.info("CallStateLog", "onCallStateChanged pausing");
                        AppPlayerController.getInstance().pause();
                        setResumeAfterCall(true);
                    }
                    if (resumeAfterCall && state == TelephonyManager.CALL_STATE_IDLE) {
                        DebugLog2.info("CallStateLog", "onCallStateChanged resuming");
                        AppPlayerController.getInstance().play();
                        setResumeAfterCall(false);
                    }

                    // audioAdPausedByCall is set when a call starts while shuffleEnabled is on and
                    // is cleared on idle.
                    if (inCall && AppPlayerController.getInstance().shuffleEnabled) {
                        DebugLog2.info("CallStateLog", "onCallStateChanged audio ad paused");
                        audioAdPausedByCall = true;
                    }
                    if (audioAdPausedByCall && state == TelephonyManager.CALL_STATE_IDLE) {
                        DebugLog2.info("CallStateLog", "onCallStateChanged audio ad resumed");
                        audioAdPausedByCall = false;
                    }

                    // Every ringing or off-hook state also broadcasts "pause_player" from the
                    // registering context, whether or not anything was playing.
                    if (inCall) {
                        DebugLog2.info("phonecall", "pause jiotune");
                        Intent jioTuneIntent = new Intent();
                        jioTuneIntent.setAction("pause_player");
                        context.sendBroadcast(jioTuneIntent);
                    }
                }
            };

            try {
                // The listener is attached only on devices with the telephony feature; failures
                // are logged and leave it unattached, and since the listener field is already set,
                // later calls don't try again.
                if (context.getPackageManager().hasSystemFeature("android.hardware.telephony")) {
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } catch (Exception e) {
                DebugLog2.debug("PhoneStateListner", "Exception when setting listner");
                e.printStackTrace();
            }
        }

        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
        }
        // Listens for a custom action string, not the platform connectivity action; system network
        // changes arrive through the network callback below.
        IntentFilter connectivityFilter = new IntentFilter("CONNECTIVITY_ACTION_LOLLIPOP");
        ContextCompat.registerReceiver(context, connectivityReceiver, connectivityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkRequest.Builder builder = new NetworkRequest.Builder();

            try {
                // The previous callback is unregistered first in its own try, so a failure there
                // still lets the new one register.
                if (connectivityCallback != null) {
                    connectivityManager.unregisterNetworkCallback(connectivityCallback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            connectivityCallback = new ConnectivityCallback(context);
            connectivityManager.registerNetworkCallback(builder.build(), connectivityCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads an image URL into the view with Glide, trying a 500x500 variant first. Offline, it
     * loads the placeholder drawable, posting through runOnUiThread2 when called off the main
     * thread. isNetworkAvailable runs a DNS lookup that blocks the calling thread for up to one
     * second.
     */
    public static void loadImage(Context context, String url, ImageView view, int placeholder) {
        if (context == null) {
            return;
        }
        if (!SaavnUtils.isNetworkAvailable()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.with(context).load(R.drawable.placeholderImage).into(view);
            } else {
                runOnUiThread2(() -> Glide.with(context).load(R.drawable.placeholderImage).into(view));
            }
            return;
        }
        DebugLog2.debug("downloadImage", "imageurl: " + url);
        if (StringUtils2.isNotBlank(url)) {
            if (url.startsWith("http://")) {
                url = url.replace("http", "https");
            }
            int connectionType = getConnectionType(JioSaavnSdk.getNonUiAppContext());
            // The 500x500 URL is tried first and its error request loads the URL as given; if both
            // fail the placeholder shows. A URL without "150x150" can therefore be requested
            // twice.
            String hdUrl = url.replace("150x150", "500x500");
            Glide.with(context).load(hdUrl).placeholder(placeholder).error(
                    Glide.with(context).load(url).placeholder(placeholder).error(placeholder)
            ).into(view);
        } else {
            // A blank URL skips Glide and sets the placeholder resource directly.
            view.setImageResource(placeholder);
        }
    }

    /**
     * Same bot_src and top_src construction as buildMediaSource, applied to PlayerQueue's current
     * song; returns "" when there is no current song.
     */
    public static String buildPlayerSource() {
        Media currentSong = PlayerQueue.getInstance().getCurrentSong();
        String playerSrc = "";
        if (currentSong != null) {
            AnalyticsEvent topSrc = currentSong.analyticsEvent;
            AnalyticsEvent pageEvent = currentSong.pageEvent;
            if (pageEvent != null) {
                String name;
                String id;
                String type;
                if (currentSong.getReferralName().isEmpty() && currentSong.getReferralId().isEmpty()) {
                    // use current song info
                    name = currentSong.getTitle2();
                    id = currentSong.getId2();
                    type = currentSong.getType2();
                } else {
                    // use referral info
                    name = currentSong.getReferralName();
                    id = currentSong.getReferralId();
                    type = currentSong.getReferralType();
                }

                pageEvent.setStreamEntity(name, id, type, "");
                playerSrc = ";bot_src:" + pageEvent.toJson();
            }
            if (topSrc != null) {
                playerSrc = playerSrc + ";top_src:" + topSrc.toJson();
            }
        }

        return playerSrc;
    }

    /**
     * Like loadImage, but appends moduleNameOrImageDimensions=<module> as a query parameter before
     * the https and size rewrites, so both the 500x500 attempt and its fallback carry it, and it
     * always uses the small placeholder. A blank URL paints the view with theme color 3 instead.
     */
    public static void loadImageWithModule(Context context, String url, ImageView view, String module) {
        if (context == null) {
            return;
        }
        if (!SaavnUtils.isNetworkAvailable()) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.with(context).load(R.drawable.placeholderImage).into(view);
            } else {
                runOnUiThread2(() -> Glide.with(context).load(R.drawable.placeholderImage).into(view));
            }
            return;
        }
        DebugLog2.debug("downloadImage", "imageurl: " + url);
        if (StringUtils2.isNotBlank(url)) {
            String fallback = url + "?moduleNameOrImageDimensions=" + module;
            if (fallback.startsWith("http://")) {
                fallback = fallback.replace("http", "https");
            }
            String hdUrl = fallback.replace("150x150", "500x500");
            int placeholder = R.drawable.placeholderImageSmall;
            Glide.with(context).load(hdUrl).placeholder(placeholder).error(
                    Glide.with(context).load(fallback).placeholder(placeholder).error(placeholder)
            ).into(view);
        } else {
            view.setBackgroundColor(DisplayUtils.getResourceWrapper().getThemeColor(3, false));
        }
    }

    /**
     * This check if session is older than 30 mins. If yes, it generates a new session cookie
     */
    public static void updateSession(Context activity, boolean keepSaved) {
        if (activity == null) {
            return;
        }
        try {
            // The previous active time is read before being overwritten, so the 30-minute gap is
            // measured from the last call rather than from this one.
            long lastActive = AppActiveTime.getLastActiveTime(activity);
            long now = System.currentTimeMillis();

            // update for current activity instance
            AppActiveTime.cachedLastActiveTime = now;

            try {
                SharedPreferences.Editor editor = activity.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).edit();
                editor.putLong("lastActiveTime", now);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // if no new cookies need to be sent
            if (!keepSaved && now <= lastActive + 1000 * 60 * 30) {
                // Within 30 minutes (1,800,000 ms) of the last activity nothing else happens
                // unless keepSaved forces a refresh: lastActive 0 with now 1,000,000 returns here,
                // while now 2,000,000 goes on to issue cookies.
                return;
            }
            // Grows on every refresh that passes the gap check; the 81st such refresh in a process
            // returns here and no more cookies are issued.
            launchCount++;
            if (launchCount > 80) {
                return;
            }
            {
                // Same cookies as setSessionCookies except advertising_id; ssid is rebuilt from
                // the current time in seconds and saved as "sessionid".
                String s = getImei(activity);
                if (s != null && !s.equals("none")) {
                    HttpCookie c = new HttpCookie("imei", s);
                    c.setDomain(".tunely.example");
                    c.setPath("/");
                    UrlBuilder.addCookie(c);
                }
            }
            {
                String s = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (s == null || s.equals("")) {
                    s = "Not_available";
                }
                HttpCookie c = new HttpCookie("android_id", s);
                c.setDomain(".tunely.example");
                c.setPath("/");
                UrlBuilder.addCookie(c);
            }
            {
                String s = getOldDeviceId(activity);
                if (s != null && !s.equals("none")) {
                    HttpCookie c = new HttpCookie("old_device_id", s);
                    c.setDomain(".tunely.example");
                    c.setPath("/");
                    UrlBuilder.addCookie(c);
                }
            }
            {
                String sid = SaavnUtils.getDeviceId(activity) + "." + Long.toString(now / 1000);
                HttpCookie c = new HttpCookie("ssid", sid);
                c.setDomain(".tunely.example");
                c.setPath("/");
                UrlBuilder.addCookie(c);
                SharedPreferences prefs = activity.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE);
                prefs.edit().putString("sessionid", sid).apply();
            }
            // sendSessionReferrer persists the in-memory session referrer with each new session;
            // any exception in this method is swallowed without logging.
            if (sendSessionReferrer) {
                SharedPrefsHelper.putPrefString(activity, "sdk_app_state", "session_referrer", sessionReferrer);
            }
            StatsTracker.sendEvent(activity, "android:application:referrer_src", null, "referrer:" + SaavnUtils.referrer);
        } catch (Exception e) {
        }
    }

    /**
     * Replaces each run of characters that are not letters, digits or space characters with a
     * single "-", and drops the "-" for a run at the very start; spaces themselves are kept.
     * Example: "Rock & Roll!" gives "Rock - Roll-", and "!!!" gives "", which makes the method
     * return the input unchanged.
     */
    public static String toSlug(String text) {
        String result = "";
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (!isWordChar(ch)) {
                result = result + (i == 0 ? "" : "-");
                // skip the rest of this run of separator characters
                int next;
                // Advances i to the last separator of the run; the outer loop's i++ then lands on
                // the next word character.
                for (; i < text.length(); i = next) {
                    next = i + 1;
                    if (next >= text.length() || isWordChar(text.charAt(next))) {
                        break;
                    }
                }
            } else {
                result = result + ch;
            }
        }
        if (result.isEmpty()) {
            return text;
        }
        return result;
    }

    /**
     * True only when SaavnActivity.currentActivity exists and is not finishing; otherwise a banner
     * is logged and false returned.
     */
    public static boolean isActivityReady() {
        Activity activity = SaavnActivity.currentActivity;
        if (activity != null && !activity.isFinishing()) {
            return true;
        }
        DebugLog2.info("Utils", " ######################################################################################");
        DebugLog2.info("Utils", " #######################   A C T I V I T Y      N O T    R E A D Y      ############### ");
        DebugLog2.info("Utils", " ######################################################################################");
        return false;
    }

    /**
     * Cancels with interruption allowed, so a running doInBackground receives an interrupt; null
     * is ignored and a failure is only printed.
     */
    public static void cancelTask(AsyncTask task) {
        if (task != null) {
            try {
                boolean result = task.cancel(true);
                DebugLog2.debug("SaavnAsyncTask:", "cancel:" + task.toString() + "   res: " + result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Variant of bindJioTuneHeader for the request flow: the off icon is always hidden, and the
     * request icon takes its place when the track isn't available. The base context is read from
     * SaavnActivity.currentActivity before the try, so a null current activity throws out of the
     * method. The on icon starts requestJioTune with playAfterLoad false; the request icon opens
     * JioTuneDialogFragment directly.
     */
    public static void bindJioTuneIcon(View v, HeaderViewHolder holder, Media media) {
        media.hasRightsCode();
        Context context = SaavnActivity.currentActivity.getBaseContext();
        try {
            media.hasRightsCode();
            if (JioSaavnSdk.isLoggedIn()) {
                holder.headerView.setVisibility(View.VISIBLE);
                View onIcon = holder.headerView.findViewById(R.id.jioTuneOnIcon);
                View requestIcon = holder.headerView.findViewById(R.id.jioTuneRequestIcon);
                View offIcon = holder.headerView.findViewById(R.id.jioTuneOffIcon);
                int tint = R.color.iconTint;
                ((ImageView) onIcon).setColorFilter(ContextCompat.getColor(context, tint), PorterDuff.Mode.SRC_ATOP);
                ((ImageView) offIcon).setColorFilter(ContextCompat.getColor(context, tint), PorterDuff.Mode.SRC_ATOP);

                offIcon.setVisibility(View.GONE); // jiotune not to be supported here
                if (JioTuneCacheManager.getInstance().isTrackAvailable(media)) {
                    onIcon.setVisibility(View.VISIBLE);
                    requestIcon.setVisibility(View.GONE);
                } else {
                    onIcon.setVisibility(View.GONE);
                    requestIcon.setVisibility(View.VISIBLE);
                }
                onIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                        analyticsEvent.setEntity("", "jiotune_avail_icon", "button", "", media);
                        SaavnUtils.requestJioTune(analyticsEvent, media, false, SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity));
                    }
                });
                requestIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (SaavnActivity.currentActivity == null) {
                            return;
                        }
                        JioTuneDialogFragment.getInstance(media).show(((SaavnActivity) SaavnActivity.currentActivity).getSupportFragmentManager(), "JioTuneRequestDialogFragment");
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * SIM country ISO code from TelephonyManager, using the SDK context when ctxt is null.
     */
    public static String getSimCountry(Context ctxt) {
        if (ctxt == null) {
            ctxt = JioSaavnSdk.getNonUiAppContext();
        }
        TelephonyManager mTelephonyMgr = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
        return mTelephonyMgr.getSimCountryIso();
    }

    /**
     * Asks for the soft keyboard with SHOW_IMPLICIT for the given field; failures are printed and
     * ignored.
     */
    public static void showKeyboard(EditText etSearch, Activity activity) {
        try {
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Compares the package of the top activity in the first running task with this package; an
     * empty task list or any exception gives false.
     */
    public static boolean isApplicationForeground() {
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) JioSaavnSdk.getNonUiAppContext()
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            return !runningTasks.isEmpty()
                    && runningTasks.get(0).topActivity.getPackageName().equals(JioSaavnSdk.getNonUiAppContext().getPackageName());
        } catch (Exception e) {
            DebugLog2.debug("showAdView", "isApplicationForeground: " + e.getMessage());
            return false;
        }
    }

    /**
     * Walks the directory tree depth-first and logs each file's path and size; directories
     * themselves are not logged.
     */
    public static void logDownloadedFiles(File dir) {
        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    logDownloadedFiles(file);
                } else {
                    DebugLog2.debug("__JioSaavnSDK Downloaded songFiles: ", "FileName: " + file.getAbsolutePath() + " && File Size: " + file.length());
                }
            }
        }
    }

    /**
     * Trimmed network operator name; "" when the manager is missing or the call throws.
     */
    public static String getCarrierName(Context ctxt) {
        if (ctxt == null) {
            ctxt = JioSaavnSdk.getNonUiAppContext();
        }
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) ctxt.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyMgr != null) {
                return mTelephonyMgr.getNetworkOperatorName().trim();
            }
        } catch (Exception ex) {
        }
        return "";
    }

    /**
     * Splits on commas without trimming and upper-cases each part's first character:
     * "hindi,english" gives Hindi and English, while "hindi, english" gives Hindi and " english"
     * because the space comes first. An empty middle part, as in "a,,b", throws
     * StringIndexOutOfBoundsException.
     */
    public static ArrayList<String> capitalizeList(String languages) {
        ArrayList<String> language_list = new ArrayList<>();
        String[] parts = languages.split(",");
        for (int i = 0; i < parts.length; i++) {
            String lan = parts[i];
            language_list.add(Character.toUpperCase(lan.charAt(0)) + lan.substring(1));
        }
        return language_list;
    }

    /**
     * Runs the runnable on an activity's UI thread: on signage devices through the app context,
     * which must then be an Activity, and whenever isActivityReady holds through the current
     * SaavnActivity. When neither holds, the runnable is dropped without notice.
     */
    public static void runOnUiThread2(Runnable runnable) {
        if (JioSaavnSdk.isSignageDevice() && JioSaavnSdk.getAppContext() != null) {
            ((Activity) JioSaavnSdk.getAppContext()).runOnUiThread(runnable);
        }
        if (isActivityReady()) {
            SaavnActivity.currentActivity.runOnUiThread(runnable);
        }
    }

    /** The host whose name isInternetReachable looks up, a setting (a run points it at this machine). */
    public static String reachabilityHost = "google.com";

    /**
     * checks if network is available or not by trying to connect dns server
     */
    public static boolean isInternetReachable() {
        InetAddress ipAddr = null;
        try {
            // The lookup runs on its own single-thread executor so the wait can be bounded:
            // future.get waits at most 1000 ms, and a timeout, interrupt or lookup failure leaves
            // ipAddr null and gives false. shutdown right after submit lets that thread end once
            // the lookup returns.
            ExecutorService ex = Executors.newSingleThreadExecutor();
            Future<InetAddress> future = ex.submit(new Callable<InetAddress>() {
                @Override
                public InetAddress call() {
                    InetAddress address = null;
                    try {
                        address = InetAddress.getByName(reachabilityHost);
                    } catch (UnknownHostException e) {
                    }
                    return address;
                }
            });
            ex.shutdown();
            ipAddr = future.get(1000L, TimeUnit.MILLISECONDS);
            future.cancel(true);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
        }
        // Any resolved address counts as reachable; no connection to it is opened.
        if (ipAddr == null || ipAddr.toString().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stores the id under "device_id_new", the key getDeviceId reads first.
     */
    public static void saveDeviceId(String deviceId, Context context) {
        context.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).edit().putString("device_id_new", deviceId).apply();
    }

    /**
     * Returns the stored device id, creating and saving one on first use. A new id starts from
     * ANDROID_ID or, when that is blank, from model, manufacturer and the current time in ms; it
     * is AES-encrypted with the fixed key, Base64 encoded, URL-encoded and saved. If encryption
     * returns null, the URL-encoded plain id is saved instead. Once saved, the same id is returned
     * until preferences are cleared.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE);
        String d = settings.getString("device_id_new", "none");
        if (StringUtils2.isNotBlank(d) && !d.equals("none")) {
            return d;
        }

        DebugLog2.debug("launchParam", "newDeviceId generating.....********: ");
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!StringUtils2.isNotBlank(deviceId)) {
            String tmDevice = Build.MODEL;
            if (tmDevice == null) {
                tmDevice = "unknown";
            }
            String tmManufacturer = Build.MANUFACTURER;
            if (tmManufacturer == null) {
                tmManufacturer = "unknown";
            }

            deviceId = "Tunely." + tmDevice + "." + tmManufacturer + "." + System.currentTimeMillis();
        }
        String deviceIdEncrypted = encryptAes(deviceId, "AES_KEY_16_BYTES");
        if (deviceIdEncrypted == null) {
            try {
                deviceId = URLEncoder.encode(deviceId, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            saveDeviceId(deviceId, context);
            return deviceId;
        }
        try {
            // URL-encoding turns Base64's '+', '/' and '=' into %2B, %2F and %3D for use in the
            // ssid cookie; decryptAes needs the stored value URL-decoded first.
            deviceIdEncrypted = URLEncoder.encode(deviceIdEncrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog2.debug("launchParam", "newDeviceId generated.....********: " + deviceIdEncrypted);
        saveDeviceId(deviceIdEncrypted, context);
        return deviceIdEncrypted;
    }

    /**
     * Any URL containing ".mp4" is mp4 and everything else mp3; a null URL throws inside the try
     * and gives "mp4".
     */
    public static String getMediaType(String url) {
        try {
            if (url.contains(".mp4")) {
                return "mp4";
            }
            return "mp3";
        } catch (Exception ex) {
            return "mp4";
        }
    }

    /**
     * check if device is connected to network
     *
     * @return boolean
     */
    public static boolean isNetworkAvailable() {
        try {
            int res = getConnectionType(JioSaavnSdk.getNonUiAppContext());
            DebugLog2.debug("Utils__JioSaavnSDK", "Network ConnectionType: " + res);
            boolean is_available;
            // The DNS check runs first and always, so this method can block for up to a second
            // even when getConnectionType already reports 3; both must pass for true.
            if (SaavnUtils.isInternetReachable() && res != 3) {
                is_available = true;
            } else {
                is_available = false;
            }
            DebugLog2.debug("Utils__JioSaavnSDK", "Network Available: " + is_available);
            return is_available;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads only the "imei" preference; null or "" gives null, and the device itself is not
     * queried here.
     */
    public static String getImei(Context context) {
        String imei = SharedPrefsHelper.getPrefString(context, "sdk_app_state", "imei", null);
        if (imei != null && !imei.equals("")) {
            return imei;
        }
        return null;
    }

    /**
     * Entry point for a JioTune request. Without plus access, the first request starts a
     * JioTuneTask that fetches the limit and finishes the flow itself, and later requests with no
     * remaining limit open the plan dialog for action 3. Logged-out users get a toast that depends
     * on loginInProgress; logged-in users get the request dialog, with fromPlayer set from
     * playAfterLoad before it shows.
     */
    public static void requestJioTune(AnalyticsEvent trackingInfo, MediaEntity fragmentRef, boolean playAfterLoad, Fragment fragment) {
        if (!SubscriptionManager.getInstance().hasPlusAccess()) {
            // JioTuneTask.onPreExecute sets tuneActive, so once the first task has started, later
            // requests skip straight to the limit check.
            if (!JioTuneManager.tuneActive) {
                new JioTuneTask(trackingInfo, fragmentRef, playAfterLoad).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return;
            }
            if (JioTuneManager.remainingLimit <= 0) {
                // Show available Plans
                SaavnUtils.showQueueDialog(SaavnActivity.currentActivity, "Jiotune Page", null, trackingInfo, 3, fragment, true, fragmentRef);
                return;
            }
        }
        if (!JioSaavnSdk.isLoggedIn()) {
            if (SaavnActivity.currentActivity != null) {
                if (JioSaavnSdk.loginInProgress) {
                    showToast("", "Please wait while we are processing your login...", Toast.LENGTH_LONG, 0);
                } else {
                    showToast("", "Please log in via Netco 4G to access this feature", Toast.LENGTH_LONG, 0);
                }
            } else if (JioSaavnSdk.getAppContext() != null) {
                if (JioSaavnSdk.loginInProgress) {
                    showCustomToast(SaavnActivity.currentActivity, "", "Please wait while we are processing your login...", Toast.LENGTH_LONG, 0);
                } else {
                    showCustomToast(SaavnActivity.currentActivity, "", "Please log in via Netco 4G to access this feature", Toast.LENGTH_LONG, 0);
                }
            }
            return;
        }
        // show request dialog
        JioTuneDialogFragment jioTuneDialogFragment = JioTuneDialogFragment.getInstance(fragmentRef);
        jioTuneDialogFragment.fromPlayer = playAfterLoad;
        jioTuneDialogFragment.showDialog(jioTuneDialogFragment);
        SaavnActionHelper.setSource(trackingInfo);
    }

    /**
     * e.g. ".../x_160.mp3" gives "media_type:mp3;bitrate:160"; null or empty gives "".
     */
    public static String buildBitrateTag(String url) {
        if (url != null && !url.isEmpty()) {
            return "media_type:" + getMediaType(url) + ";bitrate:" + getBitrate(url);
        }
        return "";
    }

    /**
     * True only when userState holds "user_logged_in" equal to "1"; logout empties the map, which
     * makes this false at once.
     */
    public static boolean isLoggedIn() {
        boolean loggedIn = false;
        if (ApiClient.userState.containsKey("user_logged_in")) {
            String value = ApiClient.userState.get("user_logged_in");
            if (value != null && value.contentEquals("1")) {
                loggedIn = true;
            }
        }
        return loggedIn;
    }

    /**
     * Reads free_memory from the host app info and multiplies by 1024, e.g. "2048" gives 2097152;
     * a missing or non-numeric value returns OfflineUtil.cacheSizeBytes unscaled.
     */
    public static long getFreeMemory() {
        long mem;
        try {
            mem = Long.parseLong(JioSaavnSdk.parentAppInfo.getString("free_memory"));
        } catch (Exception e) {
            return OfflineUtil.cacheSizeBytes;
        }
        return mem * 1024L;
    }

    /**
     * Sets DeviceAuth.authorized, then writes "authorized" or "deauthorized" as device_status into
     * ApiClient.homeData and rewrites the whole launch config file with that JSON.
     */
    public static void setDeviceAuthorized(boolean authorized, Context context) {
        DeviceAuth.authorized = authorized;
        SharedPrefsHelper.getPrefBoolean(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "deviceToken", authorized);
        try {
            String status;
            if (authorized) {
                status = "authorized";
            } else {
                status = "deauthorized";
            }
            ApiClient.homeData.put("device_status", status);
            writeFile(context, ApiClient.launchConfigFile, ApiClient.homeData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * appName string resource, or "" when it can't be read.
     */
    public static String getAppName(Context context) {
        context.getPackageManager();
        String n = "";
        try {
            n = context.getString(R.string.appName);
        } catch (Exception ex) {
        }
        return n;
    }

    /**
     * Letters, digits and Unicode space characters count as word characters for toSlug, so spaces
     * survive slugging.
     */
    public static boolean isWordChar(char c) {
        return Character.isLetter(c) || Character.isDigit(c) || Character.isSpaceChar(c);
    }

    /**
     * Maps a few English labels, case-insensitively, to localized string resources; "album" and
     * "Albums" share one resource, as do "Fan" and "Fans". Unknown, blank and null labels come
     * back unchanged, and a failed lookup yields "".
     */
    public static String getLocalizedLabel(String label) {
        if (!StringUtils2.isNotBlank(label)) {
            return label;
        }
        int resId;
        if (label.equalsIgnoreCase("Playlists")) {
            resId = R.string.playlistsLabel;
        } else if (label.equalsIgnoreCase("Songs")) {
            resId = R.string.songsLabel;
        } else if (label.equalsIgnoreCase("Song")) {
            resId = R.string.songLabel;
        } else if (label.equalsIgnoreCase("Albums") || label.equalsIgnoreCase("album")) {
            resId = R.string.albumsLabel;
        } else if (label.equalsIgnoreCase("Artists")) {
            resId = R.string.artistsLabel;
        } else if (label.equalsIgnoreCase("Shows")) {
            resId = R.string.showsLabel;
        } else if (label.equalsIgnoreCase("Downloads")) {
            resId = R.string.downloadsLabel;
        } else if (label.equalsIgnoreCase("Followers")) {
            resId = R.string.followersLabel;
        } else if (label.equalsIgnoreCase("Follower")) {
            resId = R.string.followerLabel;
        } else if (label.equalsIgnoreCase("Plays")) {
            resId = R.string.playsLabel;
        } else if (label.equalsIgnoreCase("Play")) {
            resId = R.string.playLabel;
        } else if (label.equalsIgnoreCase("Fan") || label.equalsIgnoreCase("Fans")) {
            resId = R.string.fansLabel;
        } else if (label.equalsIgnoreCase("Episodes")) {
            resId = R.string.episodesLabel;
        } else {
            return label;
        }
        return getStringResource(resId);
    }

    /**
     * A type missing from mylibCounts makes get return null; the unboxing throws and is caught, so
     * the count is 0.
     */
    public static int getLibraryCount(String type) {
        int count;
        try {
            count = mylibCounts.get(type).intValue();
        } catch (Exception e) {
            e.printStackTrace();
            count = 0;
        }
        return count;
    }

    /**
     * Copies inputPath to outputPath/fileName in 1 KB chunks, creating the output directory first;
     * returns false with a warning when either stream can't be opened or a read or write fails.
     */
    public static boolean copyFile(String inputPath, String outputPath, String fileName) {
        try {
            //create output directory if it doesn't exist
            File dir = new File(outputPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            InputStream in = new FileInputStream(inputPath);
            OutputStream out = new FileOutputStream(outputPath + "/" + fileName);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();

            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException fnfe1) {
            DebugLog2.warning("tag", fnfe1.getMessage());
            return false;
        } catch (Exception e) {
            DebugLog2.warning("tag", e.getMessage());
            return false;
        }
    }

    /**
     * App label with ":<oem version>" appended when there is one, e.g. "App:brandX"; on an error,
     * whatever was built so far is returned.
     */
    public static String getAppNameWithOem(Context context) {
        String name = "";
        try {
            String oemVersion = getOemVersion(context);
            name = getAppNameString(context);
            if (oemVersion != null && !oemVersion.isEmpty()) {
                name = name + ":" + oemVersion;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Removes pending posts of both loops; it does nothing for a handler or runnable that
     * initAnalytics hasn't created yet.
     */
    public static void stopPlayerProgressTask() {
        if (progressRunnable != null && playerHandler != null) {
            playerHandler.removeCallbacks(progressRunnable);
        }
        if (handler != null && playerTickRunnable != null) {
            handler.removeCallbacks(playerTickRunnable);
        }
    }

    /**
     * Returns its argument so callers can use the assignment inline.
     */
    public static boolean setResumeAfterCall(boolean b) {
        resumeAfterCall = b;
        return b;
    }

    /**
     * appLabel string resource, or "" when it can't be read; StatsTracker uses it as the app
     * version.
     */
    public static String getAppNameString(Context context) {
        try {
            return context.getString(R.string.appLabel);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unregisters the current network callback but leaves the field set; registerReceivers later
     * tries to unregister the same object again inside its own try.
     */
    @TargetApi(21)
    public static void unregisterNetworkCallback() {
        try {
            if (JioSaavnSdk.getNonUiAppContext() == null) {
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityCallback != null) {
                connectivityManager.unregisterNetworkCallback(connectivityCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * orientation takes the RecyclerView HORIZONTAL or VERTICAL constants.
     */
    public static RecyclerView.LayoutManager createLayoutManager(Context context, int orientation) {
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(orientation);
        return manager;
    }

    /**
     * Case-insensitive check for an /english/ path segment; null gives false.
     */
    public static boolean isEnglishUrl(String url) {
        if (url != null) {
            return url.toLowerCase().contains("/english/");
        }
        return false;
    }

    /**
     * Reads the "L" cookie (the last one wins when several exist, since the loop doesn't stop),
     * URL-decodes it and lower-cases it; without the cookie the default "Hindi" gives "hindi".
     * Example: "Hindi%2CEnglish" gives "hindi,english".
     */
    public static String getSelectedLanguages() {
        List<HttpCookie> cookies = UrlBuilder.getCookies2();
        String languages = "Hindi";
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); i++) {
                HttpCookie cookie = cookies.get(i);
                if (cookie.getName().contentEquals("L")) {
                    languages = cookie.getValue();
                }
            }
        }
        try {
            languages = URLDecoder.decode(languages, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return languages.toLowerCase();
    }

    /**
     * WIFI gives 25 and 2G gives 10; 3G, 4G and UNKNOWN all give 20.
     */
    public static int getNetworkBitrate(Context context) {
        String network_type = getNetworkGeneration(context);
        if (network_type.equals("WIFI")) {
            return 25;
        }
        if (network_type.equals("2G")) {
            return 10;
        }
        if (network_type.equals("3G")) {
            return 20;
        }
        network_type.equals("4G");
        return 20;
    }

    /**
     * Reports class.method:line for the frame at index 4 of the current stack trace, a fixed depth
     * above this method, so wrapping the call in another helper shifts which frame is reported. A
     * trace shorter than five frames gives "__NA__".
     */
    public static String getCallerLocation() {
        try {
            StackTraceElement logElement = Thread.currentThread().getStackTrace()[4];
            return logElement.getClassName() + "." + logElement.getMethodName() + ":" + logElement.getLineNumber();
        } catch (Exception ex) {
            return "__NA__";
        }
    }

    /**
     * Decrypts a Base64 DES/ECB message with the fixed key and returns the plaintext decoded in
     * the platform charset; any failure, bad padding included, returns "".
     */
    @SuppressLint("NewApi")
    public static synchronized String decryptDes(String message) {
        String result = "";
        try {
            byte[] input = encryptionMode == 2 ? Base64.decode(message, 0) : Base64.decode(message, 0);
            // The cipher is initialised once and reused; doFinal resets it for the next message,
            // and the method's lock keeps callers from using it at the same time.
            if (desCipher == null) {
                desCipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                SecretKeySpec key = new SecretKeySpec("DES_KEY8".getBytes(), "DES");
                desCipher.init(Cipher.DECRYPT_MODE, key);
            }
            byte[] decrypted = desCipher.doFinal(input);
            result = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Prefixes "mt: " on the main thread, otherwise "bgt:" followed by the thread id.
     */
    public static void logPerformance(String message) {
        DebugLog2.debug("performance", (Looper.myLooper() == Looper.getMainLooper() ? "mt: " : "bgt:" + android.os.Process.myTid() + " ") + message);
    }

    /**
     * AES-encrypts message with key and returns Base64 without line breaks; null, blank or any
     * failure gives null. The bare "AES" transformation leaves mode and padding to the provider
     * default, and the key's UTF-8 bytes must be 16, 24 or 32 long or init throws and null is
     * returned. decryptAesWithKey reverses it.
     */
    public static String encryptAes(String message, String key) {
        if (message == null) {
            return null;
        }
        try {
            if (StringUtils2.isNotBlank(message)) {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
                byte[] encrypted = cipher.doFinal(message.getBytes("UTF-8"));
                return new String(Base64.encode(encrypted, Base64.NO_WRAP), "UTF-8");
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * False on Wi-Fi or Ethernet whatever the subtype; otherwise the answer comes from
     * isSlowCellular.
     */
    public static boolean isLowBandwidth(Context context) {
        return getConnectionType(context) != 1 && isSlowCellular(context);
    }

    /**
     * Subtype name of the active network; "" with no active network or on failure.
     */
    public static String getNetworkSubtypeName(Context ctxt) {
        if (ctxt == null) {
            ctxt = JioSaavnSdk.getNonUiAppContext();
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return "";
            }
            return activeNetwork.getSubtypeName();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Fetches the advertising id on an AsyncTask and, when non-blank, stores it in advertisingId
     * and preferences and forces a session refresh through updateSession(context, true). Skipped
     * when offline, and that check blocks the calling thread for up to a second.
     */
    public static void fetchAdvertisingId(final Context context) {
        if (!isNetworkAvailable()) {
            return;
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            public String doInBackground(Void... params) {
                // The empty synchronized block only waits until whoever holds JioSaavnSdk.lock
                // releases it, before the lookup starts.
                synchronized (JioSaavnSdk.lock) {
                    DebugLog2.info("Utils", "waited for cookies to be initialized");
                }

                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String advertId = "";
                try {
                    // A failed lookup leaves adInfo null; getId then throws, is caught, and the id
                    // stays "".
                    advertId = adInfo.getId();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return advertId;
            }

            @Override
            public void onPostExecute(String r) {
                // onPostExecute runs on the main thread and writes advertisingId even when empty;
                // only a non-blank id triggers the session refresh and the save.
                advertisingId = r;
                DebugLog2.debug("advertisingID", "advertisingID: " + advertisingId);
                if (StringUtils2.isNotBlank(advertisingId)) {
                    SaavnUtils.updateSession(context, true);
                    SharedPrefsHelper.putPrefString(context, "sdk_app_state", "advertising_id", advertisingId);
                }
            }

        }.execute();
    }

    /**
     * Prefers firstname, with lastname appended when first is true, then username with any "@..."
     * part cut off (e.g. "sam@mail" gives "sam"), and finally the default user-name string.
     */
    public static String getUserDisplayName(boolean first) {
        String fname = ApiClient.userState.get("firstname");
        if (fname != null && fname.trim().equals("") == false) {
            if (first) {
                return fname + " " + ApiClient.userState.get("lastname");
            }
            return fname;
        }

        String username = ApiClient.userState.get("username");
        if (username != null && !username.equals("")) {
            // strip email id as name from username if given.
            return username.contains("@") ? username.substring(0, username.indexOf('@')) : username;
        }
        String networkType = UrlBuilder.getCookieValue("network");
        if (networkType != null) {
            networkType.contentEquals("fb");
        }
        return SaavnUtils.getStringResource(R.string.defaultUserName);
    }

    /**
     * Type name of the active network; "" with no active network or on failure.
     */
    public static String getNetworkTypeName(Context ctxt) {
        try {
            ConnectivityManager cm = (ConnectivityManager) (ctxt == null ? JioSaavnSdk.getNonUiAppContext() : ctxt)
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                return "";
            }
            return activeNetwork.getTypeName();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reads the oemVersion resource: "oem" in any case becomes manufacturer, brand and model
     * concatenated, any other non-empty value is returned as is, and an empty resource falls back
     * to the "oemversion" preference or "".
     */
    public static String getOemVersion(Context context) {
        String oemVersion = context.getString(R.string.oemVersion);
        if (oemVersion != null && !oemVersion.equals("")) {
            if (oemVersion.equalsIgnoreCase("oem")) {
                String device = Build.MANUFACTURER + Build.BRAND + Build.MODEL;
                if (device != null && !device.equals("")) {
                    return device;
                }
                return "oem_unknowndevice";
            }
            return oemVersion;
        }
        return context.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).getString("oemversion", "");
    }

    /**
     * Long version code of the package this context belongs to; 0 when the package manager can't
     * find it.
     */
    public static long getLibraryVersionCode(Context context) {
        try {
            return PackageInfoCompat.getLongVersionCode(context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * The songs' summed running time, as formatDuration writes it.
     */
    public static String getTotalDuration(List<Media> songs) {
        int totalSeconds = 0;
        for (Media song : songs) {
            // Each song is truncated to whole seconds before summing, so two 1999 ms songs give 2
            // seconds, not 3.
            totalSeconds += song.getDurationMillis() / 1000;
        }
        return formatDuration(totalSeconds);
    }

    /**
     * The JSON indented for reading, or "" for none.
     */
    public static String toReadableString(JSONObject json) {
        try {
            return json == null ? "" : json.toString(2);
        } catch (JSONException e) {
            // toString(2) can throw JSONException; the compact form is returned then.
            return json.toString();
        }
    }

    /**
     * Stored "old_device_id" preference, or null when missing or empty.
     */
    public static String getOldDeviceId(Context context) {
        String d = SharedPrefsHelper.getPrefString(context, "sdk_app_state", "old_device_id", null);
        if (d != null && !d.equals("")) {
            return d;
        } else {
            return null;
        }
    }

    /**
     * Rounds dp times display density, e.g. 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Opens uri, or the default app deep link when it is blank, with a referrer query appended;
     * when no activity can handle it, the store listing opens instead. Any other failure,
     * including one from the fallback, is printed and ignored.
     */
    public static void openAppOrStore(Context activity, String uri) {
        try {
            try {
                String target = (!StringUtils2.isNotBlank(uri) ? "tunely://open" : uri) + "?referrer=screen_name=myjiosdk";
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(target)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=com.galsavik.media.jiobeats")));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * sdkLabel string resource, or "" when it can't be read.
     */
    public static String getSdkLabel(Context context) {
        String name;
        try {
            name = context.getString(R.string.sdkLabel);
        } catch (Exception e) {
            e.printStackTrace();
            name = "";
        }
        return name;
    }

    /**
     * Waits for JioSaavnSdk.lock, then returns the stored session id; when none is stored it
     * forces updateSession(context, true) and reads again. That refresh returns early once
     * launchCount has passed 80, so the result can still be "none".
     */
    public static String getSessionId(Context context) {
        synchronized (JioSaavnSdk.lock) {
            DebugLog2.info("Utils", "waited for referells to be set");
        }
        SharedPreferences prefs = context.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE);
        String sessionId = prefs.getString("sessionid", "none");
        if (sessionId != null && !sessionId.isEmpty() && !sessionId.equals("none")) {
            return sessionId;
        }
        updateSession(context, true);
        return prefs.getString("sessionid", "none");
    }

    /**
     * Downloads an image synchronously with Glide: submit().get() blocks, so it must run off the
     * main thread, where Glide throws and null is returned. On Wi-Fi (type 1) the 500x500 variant
     * is requested, otherwise the URL as given. Offline, a blank URL or any failure gives null.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        try {
            if (!isNetworkAvailable()) {
                return null;
            }
            if (StringUtils2.isNotBlank(url)) {
                if (url.startsWith("http://")) {
                    url = url.replace("http", "https");
                }
                if (getConnectionType(context) == 1) {
                    String hdUrl = url.replace("150x150", "500x500");
                    return Glide.with(context).asBitmap().load(hdUrl).submit().get();
                }
                return Glide.with(context).applyDefaultRequestOptions(new RequestOptions()).asBitmap().load(url).submit().get();
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Non-blank enc_uid from userState, else "un_available".
     */
    public static String getEncUid() {
        HashMap<String, String> userState = ApiClient.userState;
        if (userState != null && StringUtils2.isNotBlank(userState.get("enc_uid"))) {
            return ApiClient.userState.get("enc_uid");
        }
        return "un_available";
    }

    /**
     * Maps subscription state to a label: "na" when logged out, "trial" for state 2, "pro-premium"
     * for state 3, "free" for any other state, and "error_case" when the lookup throws.
     */
    public static String getSubscriptionTier(Context context) {
        try {
            if (!SaavnUtils.isLoggedIn()) {
                return "na";
            }
            int userState = SubscriptionManager.getInstance().computeUserState(context);
            if (userState == 2) {
                return "trial";
            }
            if (userState == 3) {
                SubscriptionManager.getInstance();
                if ("netco".toLowerCase().contains("lite")) {
                    return "pro-lite";
                }
                "netco".toLowerCase().contains("prime");
                return "pro-premium";
            }
            return "free";
        } catch (Exception e) {
            return "error_case";
        }
    }

    /**
     * Top fragment from BackStackHelper for a SaavnActivity; null for any other activity, for
     * null, or when the helper is missing.
     */
    public static Fragment getCurrentFragment(Activity context) {
        if (!(context instanceof SaavnActivity)) {
            return null;
        }
        if (context != null && BackStackHelper.getInstance() != null) {
            return BackStackHelper.getInstance().getTopFragment((SaavnActivity) context);
        }
        return null;
    }

    /**
     * Formats seconds as m:ss under an hour and h:mm:ss from an hour up, without padding the
     * leading field: 75 gives "1:15", 605 gives "10:05" and 3725 gives "1:02:05".
     */
    public static String formatDuration(int totalSeconds) {
        try {
            int seconds = totalSeconds % 60;
            String secondsText = seconds < 10 ? "0" + seconds : seconds + "";
            int minutes = totalSeconds / 60;
            if (minutes < 60) {
                return minutes + ":" + secondsText;
            }
            int remainingMinutes = minutes % 60;
            String minutesText = remainingMinutes < 10 ? "0" + remainingMinutes : remainingMinutes + "";
            int hours = minutes / 60;
            return hours + ":" + minutesText + ":" + secondsText;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies eight per-type counts from the "mylib_data" preferences into mylibCounts, each
     * defaulting to 0; entries for other types already in the map are left alone.
     */
    public static void loadLibraryCounts(Context context) {
        SharedPreferences playHistory = context.getSharedPreferences("mylib_data", Context.MODE_PRIVATE);
        mylibCounts.put("song", playHistory.getInt("song", 0));
        mylibCounts.put("episode", playHistory.getInt("episode", 0));
        mylibCounts.put("artist", playHistory.getInt("artist", 0));
        mylibCounts.put("artist_implicit", playHistory.getInt("artist_implicit", 0));
        mylibCounts.put("album", playHistory.getInt("album", 0));
        mylibCounts.put("album_implicit", playHistory.getInt("album_implicit", 0));
        mylibCounts.put("playlist", playHistory.getInt("playlist", 0));
        mylibCounts.put("show", playHistory.getInt("show", 0));
    }

    /**
     * Counts up to 9999 print in full; 10000 to 99999 keep the first two digits plus "K+" (12345
     * gives "12K+", 99999 gives "99K+"); anything larger is capped at "99K+".
     */
    public static String formatBadgeCount(int count) {
        if (count <= 9999) {
            return Integer.valueOf(count).toString();
        }
        if (count > 9999 && count <= 99999) {
            return Integer.valueOf(count).toString().substring(0, 2) + "K+";
        }
        return "99K+";
    }

    /**
     * Resolves the API base URL in priority order: EventLogger.appVersion when set, then the
     * stored persistent server, read from preferences once per process, then the serverUrl
     * resource upgraded from http to https. Only the resource value gets the https rewrite.
     */
    public static String getServerUrl(Context ctxt) {
        String url = ctxt.getString(R.string.serverUrl);

        try {
            if (eventLogger.appVersion != null) {
                return eventLogger.appVersion;
            }

            if (persistentServerLoaded == false) {
                persistentServer = ctxt.getSharedPreferences("sdk_app_state", Context.MODE_PRIVATE).getString("persistentServer", "none");
                persistentServerLoaded = true;
            }

            if (persistentServer != null && !persistentServer.equals("none")) {
                return persistentServer;
            }

            if (url != null && url.startsWith("http://")) {
                url = url.replace("http", "https");
            }
        } catch (Exception ignored) {
        }

        return url;
    }

    /**
     * Connection check without isNetworkAvailable's DNS lookup: false for a null context or
     * connection type 3.
     */
    public static boolean isNetworkConnected(Context ctxt) {
        if (ctxt == null) {
            return false;
        }
        return !(getConnectionType(ctxt) == 3);
    }

    /**
     * Formats bytes with one decimal and a unit prefix picked by log base 1000 or 1024: 1536
     * binary gives "1.5 KiB", 1500000 decimal gives "1.5 MB", and values under one unit print as
     * "<n> B". String.format uses the default locale, so some locales show a decimal comma.
     */
    public static String formatFileSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double value = bytes;
        double base = unit;
        int exp = (int) (Math.log(value) / Math.log(base));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", Double.valueOf(value / Math.pow(base, exp)), prefix);
    }

    /**
     * Reverses encryptAes for values made with the fixed key that getDeviceId uses; the input must
     * be plain Base64, so a stored device id needs URL-decoding first. Any failure gives null.
     */
    public static String decryptAes(String message) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] input = Base64.decode(message.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            return new String(cipher.doFinal(input), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Lower-cases, splits on single spaces and upper-cases each word's first letter, appending a
     * space after every word: "hELLO  wORLD" gives "Hello World " with a trailing space. null or
     * "" gives "".
     */
    public static String capitalizeWords(String text) {
        if (text != null && !text.isEmpty()) {
            String lower = text.toLowerCase();
            StringBuffer buffer = new StringBuffer();
            for (String word : lower.split(" ")) {
                char[] chars = word.trim().toCharArray();
                if (chars.length > 0) {
                    chars[0] = Character.toUpperCase(chars[0]);
                    buffer.append(new String(chars));
                    buffer.append(" ");
                }
            }
            return buffer.toString();
        }
        return "";
    }

    /**
     * Hides the soft keyboard using the focused view's window token; errors are printed and
     * ignored.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();
            //If no view currently has focus, create a new one, just so we can grab a window token from it
            if (view == null) {
                view = new View(activity);
            }
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Counterpart of encryptAes with a caller-supplied key: Base64 decode, decrypt with the
     * provider's default AES mode, then UTF-8 decode; null, blank or any failure gives null.
     */
    public static String decryptAesWithKey(String message, String key) {
        if (message == null) {
            return null;
        }
        try {
            if (StringUtils2.isNotBlank(message)) {
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
                byte[] input = Base64.decode(message.getBytes("UTF-8"), Base64.NO_WRAP);
                return new String(cipher.doFinal(input), "UTF-8");
            }
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Comma-joins without spaces and lower-cases the result: Hindi and English give
     * "hindi,english". An empty list gives null.
     */
    public static String joinLowercase(List<String> values) {
        if (values.size() == 0) {
            return null;
        }
        String joined = "";
        for (int i = 0; i < values.size(); i++) {
            if (i == 0) {
                joined = values.get(i);
            } else {
                joined = joined + "," + values.get(i);
            }
        }
        return joined.toLowerCase();
    }

    /**
     * application_id from the host app info; null when the key is missing.
     */
    public static String getApplicationId() {
        try {
            return JioSaavnSdk.parentAppInfo.getString("application_id");
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Prefers the current activity's resources, so that activity's configuration and locale apply,
     * and otherwise uses the SDK context's; any failure gives "".
     */
    public static String getStringResource(int id) {
        try {
            Context context = SaavnActivity.currentActivity;
            if (context != null) {
                return context.getResources().getString(id);
            }
            return JioSaavnSdk.getNonUiAppContext().getResources().getString(id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Joins with ", " the non-empty names of artists whose role equals role exactly, skipping
     * non-object entries, then strips HTML. Example: a composer and a singer queried with role
     * "singer" give only the singer's name.
     */
    public static String getArtistsByRole(JSONObject songObj, String role) {
        if (songObj == null) {
            return "";
        }
        String res = "";
        try {
            JSONArray artistsArray = songObj.optJSONArray("artists");
            if (artistsArray == null || artistsArray.length() == 0) {
                return "";
            }
            for (int i = 0; i < artistsArray.length(); i++) {
                if (artistsArray.optJSONObject(i) == null) {
                    continue;
                }

                if (artistsArray.optJSONObject(i).optString("role").equals(role) &&
                        !artistsArray.optJSONObject(i).optString("name").equals("")) {
                    if (res.equals("")) {
                        res = artistsArray.optJSONObject(i).optString("name");
                    } else {
                        res += ", " + artistsArray.optJSONObject(i).optString("name");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StringUtils2.stripHtml(res);
    }

    /**
     * Reads a private app file into a string in 1 KB chunks using the default charset; returns
     * null when the file doesn't exist, so callers can tell a missing file from an empty one, and
     * partial content when reading fails midway.
     */
    public static String readFile(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        FileInputStream fileStream = null;
        BufferedInputStream bufferedStream = null;
        try {
            if (!context.getFileStreamPath(fileName).exists()) {
                return null;
            }
            fileStream = context.openFileInput(fileName);
            bufferedStream = new BufferedInputStream(fileStream);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = bufferedStream.read(buffer)) != -1) {
                builder.append(new String(buffer, 0, read));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedStream != null) {
                    bufferedStream.close();
                }
                if (fileStream != null) {
                    fileStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    /**
     * Prefixes "err_msg:" and cuts the label to maxErrorLength characters: a 250-character label
     * keeps its first 200. null gives "err_msg:null".
     */
    public static String errorMessage(String label) {
        if (label != null) {
            if (label.length() > maxErrorLength.intValue()) {
                return "err_msg:" + label.substring(0, maxErrorLength.intValue());
            }
            return "err_msg:" + label;
        }
        return "err_msg:null";
    }

    /**
     * Wraps each value as "~~value~" and separates entries with "^": a and b give "~~a~^~~b~";
     * null gives "".
     */
    public static String joinArray(String[] values) {
        String outputString = "";
        if (values == null) {
            return outputString;
        }

        for (int i = 0; i < values.length; i++) {
            outputString = outputString + "~~" + values[i] + "~";

            if (i < values.length - 1) {
                outputString = outputString + "^";
            }
        }

        return outputString;
    }

    /**
     * Returns a two-element list of output type label and device name, or null when there is no
     * AudioManager. Before API 23 the type comes from the Bluetooth A2DP and wired-headset flags
     * with name DEVICE_NA. From API 23 the first output device of a listed type wins, unlisted
     * types such as the built-in speaker are skipped, TYPE_UNKNOWN stops the scan with DEVICE_NA,
     * and no match gives TYPE_PHONE and DEVICE_NA.
     */
    public static ArrayList<String> getAudioOutputTypes(Context ctxt) {
        AudioManager audioManager = (AudioManager) (ctxt == null ? JioSaavnSdk.getNonUiAppContext() : ctxt).getSystemService(Context.AUDIO_SERVICE);
        ArrayList<String> typeValuePairs = null;
        if (audioManager != null) {
            typeValuePairs = new ArrayList<>();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (audioManager.isBluetoothA2dpOn()) {
                    typeValuePairs.add("TYPE_BLUETOOTH");
                } else if (audioManager.isWiredHeadsetOn()) {
                    typeValuePairs.add("TYPE_WIRED");
                } else {
                    typeValuePairs.add("TYPE_PHONE");
                }
                typeValuePairs.add("DEVICE_NA");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // report the first recognised output device
                for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                    int type = device.getType();
                    String typeName;
                    if (type == AudioDeviceInfo.TYPE_BUS) {
                        typeName = "TYPE_BUS";
                    } else if (type == AudioDeviceInfo.TYPE_IP) {
                        typeName = "TYPE_IP";
                    } else if (type == AudioDeviceInfo.TYPE_AUX_LINE) {
                        typeName = "TYPE_AUX_LINE";
                    } else if (type == AudioDeviceInfo.TYPE_USB_ACCESSORY || type == AudioDeviceInfo.TYPE_USB_DEVICE) {
                        typeName = "TYPE_USB";
                    } else if (type == AudioDeviceInfo.TYPE_HDMI_ARC || type == AudioDeviceInfo.TYPE_HDMI) {
                        typeName = "TYPE_HDMI";
                    } else if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                        typeName = "TYPE_BLUETOOTH";
                    } else if (type == AudioDeviceInfo.TYPE_LINE_ANALOG) {
                        typeName = "TYPE_LINE_ANALOG";
                    } else if (type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                        typeName = "TYPE_HEADPHONES";
                    } else if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET) {
                        typeName = "TYPE_HEADSET";
                    } else if (type == AudioDeviceInfo.TYPE_UNKNOWN) {
                        typeValuePairs.add("TYPE_UNKNOWN");
                        typeValuePairs.add("DEVICE_NA");
                        break;
                    } else {
                        continue;
                    }
                    typeValuePairs.add(typeName);
                    // The device's product name becomes the second element, which callers report
                    // as streaming_mode_model.
                    typeValuePairs.add(device.getProductName().toString());
                    break;
                }
                if (typeValuePairs.size() == 0) {
                    typeValuePairs.add("TYPE_PHONE");
                    typeValuePairs.add("DEVICE_NA");
                }
                return typeValuePairs;
            }
        }
        return typeValuePairs;
    }

    /**
     * Like getSelectedLanguages, but returns each comma-separated part of the decoded "L" cookie
     * passed through StringUtils2.toTitleCase, with "Hindi" as the default; cookies must be
     * non-null here, unlike in getSelectedLanguages.
     */
    public static List<String> getLanguageList() {
        List<HttpCookie> cookies = UrlBuilder.getCookies2();
        String defaultLanguage = "Hindi";
        for (int i = 0; i < cookies.size(); i++) {
            HttpCookie language_cookie = cookies.get(i);
            if (language_cookie.getName().contentEquals("L")) {
                defaultLanguage = language_cookie.getValue();
            }
        }

        try {
            defaultLanguage = URLDecoder.decode(defaultLanguage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        List<String> language_list = new ArrayList<>();
        String[] parts = defaultLanguage.split(",");
        String languageString = "";
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                languageString = languageString + ", ";
            }
            language_list.add(StringUtils2.toTitleCase(parts[i]));
        }

        return language_list;
    }

    /**
     * Converts each JSON object in the array through MediaFactory.parseMiniObject, skipping
     * non-object entries; null gives null and an empty array an empty list.
     */
    public static List parseMediaList(JSONArray array) {
        if (array == null) {
            return null;
        }
        ArrayList list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                list.add(MediaFactory.getInstance().parseMiniObject(object));
            }
        }
        return list;
    }

    /**
     * This checks the current state of internet: 1 for wifi, 2 for mobile data, 3 when not connected
     */
    public static int getConnectionType(Context ctxt) {
        if (ctxt == null) {
            return 3;
        }
        ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Connecting counts as connected; Wi-Fi, WiMAX and Ethernet map to 1, the five mobile
        // types to 2, and any other type, such as VPN or Bluetooth, to 3.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX) {
                return 1;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_DUN || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_SUPL || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE_MMS) {
                return 2;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return 1;
            } else {
                return 3;
            }
        }
        return 3;
    }

    /**
     * Parses the bitrate from the digits between the last '_' and the extension. For mp3:
     * ".../a_320.mp3" gives 320, the current song's downloaded URL gives 128, and a parse failure
     * gives 128. Otherwise: ".../a_160.mp4" gives 160, while ".../track.mp4" has no '_', so the
     * substring starts at 0, parsing fails and 96 is returned; a null URL also gives 96.
     */
    public static int getBitrate(String url) {
        String mediaType = getMediaType(url);
        int bitrate = 96;
        boolean isMp3;
        try {
            isMp3 = mediaType.equals("mp3");
        } catch (Exception e) {
            e.printStackTrace();
            return bitrate;
        }
        if (isMp3) {
            try {
                if (!url.equals(PlayerQueue.getInstance().getCurrentSong().getDownloadedMediaUrl())) {
                    return Integer.parseInt(url.substring(url.lastIndexOf("_") + 1, url.indexOf(".mp3")));
                }
                return 128;
            } catch (Exception e) {
                return 128;
            }
        }
        try {
            return Integer.parseInt(url.substring(url.lastIndexOf("_") + 1, url.indexOf(".mp4")));
        } catch (Exception e) {
            return bitrate;
        }
    }

    /**
     * customer_name from the host app info; null when the key is missing.
     */
    public static String getCustomerName() {
        try {
            return JioSaavnSdk.parentAppInfo.getString("customer_name");
        } catch (JSONException ex) {
            return null;
        }
    }

    /**
     * Describes the active network as "connected_wifi " or "connected_mobile_data " followed by
     * its ConnectivityManager type number, e.g. "connected_wifi 1"; unlike getConnectionType,
     * Ethernet and a network that is only connecting give "no_connection".
     */
    public static String getConnectionDescription(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) (context == null ? JioSaavnSdk.getNonUiAppContext() : context)
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected()) {
            String description;
            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.getType() != ConnectivityManager.TYPE_WIMAX) {
                if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE_DUN
                        && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE_HIPRI && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE_SUPL
                        && networkInfo.getType() != ConnectivityManager.TYPE_MOBILE_MMS) {
                    return "no_connection";
                }
                description = "connected_mobile_data ";
            } else {
                description = "connected_wifi ";
            }
            return description + networkInfo.getType();
        }
        return "no_connection";
    }

    /**
     * Replaces the private app file with data's bytes in the default charset; failures are printed
     * and ignored.
     */
    public static void writeFile(Context context, String fileName, String data) {
        FileOutputStream stream = null;
        try {
            stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            stream.write(data.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stream.flush();
                stream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "1" is true, "0" false, and other text goes to Boolean.parseBoolean, which is true only for
     * "true" in any case; null throws inside the try and gives false.
     */
    public static boolean parseBooleanFlag(String value) {
        try {
            if (value.equals("1")) {
                return true;
            } else if (value.equals("0")) {
                return false;
            } else {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Creates toast message
     */
    public static void showCustomToast(final Context context, String title, final String message, final int duration, int style) {
        // Unlike showToast, it uses the given context as is, with no destroyed-activity check, and
        // both title and message must be non-null; a null one throws inside the try and no toast
        // appears.
        if (context == null || JioSaavnSdk.isSignageDevice()) {
            return;
        }
        try {
            LayoutInflater mInflater = LayoutInflater.from(context);
            final View toastView = mInflater.inflate(R.layout.toastLayout, null);
            if (style == 0) {
                toastView.setBackground(context.getResources().getDrawable(R.drawable.toastBackground));
            }
            TextView titleTv = (TextView) toastView.findViewById(R.id.toastTitle);
            TextView messageTv = (TextView) toastView.findViewById(R.id.toastMessage);
            if (title.equalsIgnoreCase("")) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setText(title);
                titleTv.setVisibility(View.VISIBLE);
            }
            if (message.equalsIgnoreCase("")) {
                messageTv.setVisibility(View.GONE);
            } else {
                messageTv.setText(message);
                messageTv.setVisibility(View.VISIBLE);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast toast = new Toast(context);
                    toast.setView(toastView);
                    toast.setDuration(duration);
                    toast.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Extra-info string of the active network, or "" when absent or on failure.
     */
    public static String getApnName(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) (context == null ? JioSaavnSdk.getNonUiAppContext() : context)
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getExtraInfo() != null) {
                DebugLog2.debug("Utils", "connectivity_apn : " + networkInfo.getExtraInfo() + " " + networkInfo.getSubtype() + " " + networkInfo.getTypeName());
                return networkInfo.getExtraInfo();
            }
            return "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Plain Handler bound to a supplied looper; initAnalytics builds one on its background
     * HandlerThread to run progressRunnable.
     */
    public static final class PlayerHandler extends Handler {
        public PlayerHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Fetches the launch data again, which carries the user's state (subscription included), and
     * applies it; with syncLibrary the user's library is synced afterwards.
     */
    public static class UserStateTask extends AsyncTask<Context, Void, Boolean> {
        public final boolean syncLibrary;

        public UserStateTask(boolean syncLibrary) {
            this.syncLibrary = syncLibrary;
        }

        @Override
        public Boolean doInBackground(Context... contexts) {
            // fetchLaunchConfig's result decides both the library sync and the returned flag; a
            // failed fetch skips the sync.
            boolean updated = ApiClient.fetchLaunchConfig();
            if (updated && syncLibrary) {
                UserSessionManager.getInstance().syncLibrary();
            }
            return updated;
        }

        @Override
        public void onPostExecute(Boolean updated) {
            userStateRefreshed = updated;
        }
    }

    /**
     * Fetches launch config on a background thread and then, on the main thread, refreshes the
     * home fragment and runs source-specific follow-ups; on failure cached launch data is loaded
     * on a worker thread. A library sync thread is started after every result, success or failure.
     */
    public static class LaunchTask extends AsyncTask<Context, Void, Boolean> {
        public Context appContext;
        public String source;

        public LaunchTask(boolean display, String launchSource) {
            this.source = launchSource;
        }

        @Override
        public Boolean doInBackground(Context... params) {
            // The context argument is kept for loadCachedConfig, which runs on its own thread
            // after doInBackground has returned.
            appContext = params[0];
            return ApiClient.fetchLaunchConfig();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            String launchSource = source;
            if (launchSource != null) {
                launchSource.equalsIgnoreCase("background_forground");
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            DebugLog2.info("daast", "Launch call done. result: " + result + " , source: " + source);

            // On success the SDK's fragment is cast to HomeFragment to refresh its banners, so
            // getFragment must return that type whenever it is non-null.
            if (result) {
                Fragment fragment = JioSaavnSdk.getFragment();
                if (fragment != null) {
                    ((HomeFragment) fragment).refreshBanners();
                }
                String launchSource = this.source;

                // A logged-out user who hasn't seen the deferred login has the current activity
                // finished; only the "onLaunch" source, with no login already in progress, then
                // opens the login screen.
                if (!isLoggedIn() && !DeferredLoginLauncher.shown) {
                    try {
                        Activity currentActivity = SaavnActivity.currentActivity;
                        if (currentActivity != null) {
                            currentActivity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // auto login on launch
                    if (!JioSaavnSdk.loginInProgress && launchSource.equals("onLaunch")) {
                        JioSaavnSdk.openSdkActivity("login");
                    }
                }

                if (StringUtils2.isNotBlank(this.source)) {
                    // onLaunch and refreshOnTime request the showcase ad when in-feed ads are on
                    // and refetch JioTune limits on a new thread, keeping that network call off
                    // the main thread; saavnLogin finishes the current activity; proChange only
                    // refetches limits.
                    if (this.source.equals("onLaunch") || this.source.equals("refreshOnTime")) {
                        try {
                            if (AdTargeting.isInfeedAdsEnabled()) {
                                AdTargeting.showcaseRequested = true;
                                DebugLog2.info("AdFramework", "addHomepageAds");
                                AdTargeting.showShowcaseAd(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JioTuneManager.resetLimits();
                                ApiClient.fetchJioTuneLimit();
                            }
                        });
                        t.start();
                    } else if (this.source.equals("saavnLogin")) {
                        Activity currentActivity = SaavnActivity.currentActivity;
                        if (currentActivity != null) {
                            currentActivity.finish();
                        }
                    } else if (this.source.equals("proChange")) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                JioTuneManager.resetLimits();
                                ApiClient.fetchJioTuneLimit();
                            }
                        }).start();
                    }
                }
            } else {
                // On failure use cached config data
                LaunchTask task = this;
                // Cached data is read on a separate thread; loadCachedConfig also resets and
                // refetches limits when the source is "onLaunch".
                Thread t = new Thread(() -> task.loadCachedConfig());
                t.start();
            }

            // Runs after both success and failure, so the library sync is started on every launch
            // result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserSessionManager.getInstance().syncLibrary();
                }
            }).start();
        }

        /**
         * Runs on a worker thread; source must be non-null here because equals is called on it.
         */
        private void loadCachedConfig() {
            ApiClient.loadCachedLaunchData(appContext);
            // Fetch JioTunes Limit on every launch
            if (source.equals("onLaunch")) {
                JioTuneManager.resetLimits();
                ApiClient.fetchJioTuneLimit();
            }
        }
    }

    /**
     * Console logger for analytics events, with flags that initialize sets. logEvent prints
     * nothing with both flags off, only the raw request when finalTracking is on, and otherwise
     * the category with every parameter except "parameters" and "ev". appVersion also serves as a
     * server URL override in getServerUrl.
     */
    public static class EventLogger {
        public String trackingId;
        public String appVersion;
        public boolean finalTracking;
        public boolean debugEnabled;
        public String dfpParams;
        public String testServer;

        public void logEvent(String category, HashMap<String, String> params, JSONObject req) {
            try {
                if (!debugEnabled && !finalTracking) {
                    return;
                }
                if (finalTracking) {
                    System.out.println("TAG: saavn_event_logs Final Tracking -- Data: " + req);
                    return;
                }
                String paramsString = "";
                for (String key : params.keySet()) {
                    if (key.equals("parameters") || key.equals("ev")) {
                        continue;
                    }
                    String value = params.get(key);
                    paramsString = paramsString.equals("") ? key + ":" + value : (paramsString + ", " + key + ":" + value);
                }
                System.out.println("TAG: saavn_event_logs Event: " + category + " " + paramsString);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches a featured playlist by list id (params[0]) with 20 items while the activity's loader
     * shows, then tags every song with the source and plays them through SaavnActionExecutor. The
     * activity must be a SaavnActivity because of the casts; a failed fetch or an empty playlist
     * dismisses the loader and plays nothing.
     */
    public static class FeaturedPlaylistTask extends AsyncTask<String, Void, Playlist> {
        public Activity activity;
        public String source;
        public AnalyticsEvent trackingInfo;

        public FeaturedPlaylistTask(Activity a, String s, AnalyticsEvent t) {
            activity = a;
            source = s;
            trackingInfo = t;
        }

        @Override
        public Playlist doInBackground(String... params) {
            Playlist p;
            HashMap<String, String> fetchParams = new HashMap<>();
            fetchParams.put("__call", "playlist.getDetailsForFeaturedRandom");
            fetchParams.put("listid", params[0]);
            fetchParams.put("count", "20");
            try {
                // Any failure in fetching or parsing yields null, which onPostExecute treats as
                // having no tracks.
                p = ApiClient.parsePlaylist(new JSONObject(ApiClient.fetchApiString(activity, fetchParams)));
            } catch (Exception e) {
                e.printStackTrace();
                p = null;
            }
            return p;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            ((SaavnActivity) activity).showLoading(SaavnUtils.getStringResource(R.string.loadingMessage));
        }

        @Override
        public void onPostExecute(Playlist result) {
            super.onPostExecute(result);
            ((SaavnActivity) activity).loader.dismiss();
            List<Media> tracks = new ArrayList<>();
            if (result != null) {
                tracks = result.ensureSongs();
                for (Media media : tracks) {
                    media.setTopSrc(source, "", "");
                }
            }

            if (tracks.size() != 0) {
                new SaavnActionExecutor(trackingInfo).playTracks(tracks, activity, true, true, null);
            }
        }
    }

    /**
     * Fetches the remaining JioTune limit in the background, then opens the plan dialog (limit 0
     * or less), shows a login toast, or opens the request dialog. onPreExecute marks tuneActive on
     * the main thread before the fetch starts, so requestJioTune stops launching new tasks from
     * then on.
     */
    public static class JioTuneTask extends AsyncTask<Void, Void, Void> {
        public AnalyticsEvent trackingInfo;
        public MediaEntity fragmentRef;
        public boolean playAfterLoad;

        public JioTuneTask(AnalyticsEvent t, MediaEntity fragmentRef, boolean playAfterLoad) {
            trackingInfo = t;
            this.fragmentRef = fragmentRef;
            this.playAfterLoad = playAfterLoad;
        }

        @Override
        public void onPreExecute() {
            JioTuneManager.tuneActive = true;
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            ApiClient.fetchJioTuneLimit();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            DebugLog2.info("Utils", "jiotune remaining result, " + result);
            if (JioTuneManager.remainingLimit <= 0) {
                Activity activity = SaavnActivity.currentActivity;
                SaavnUtils.showQueueDialog(activity, "Jiotune Page", null, trackingInfo, 3, SaavnUtils.getCurrentFragment(activity), true, fragmentRef);
            } else if (!JioSaavnSdk.isLoggedIn()) {
                if (SaavnActivity.currentActivity != null) {
                    if (JioSaavnSdk.loginInProgress) {
                        SaavnUtils.showToast("", "Please wait while we are processing your login...", Toast.LENGTH_LONG, 0);
                    } else {
                        SaavnUtils.showToast("", "Please log in via Netco 4G to access this feature", Toast.LENGTH_LONG, 0);
                    }
                } else if (JioSaavnSdk.getAppContext() != null) {
                    if (JioSaavnSdk.loginInProgress) {
                        SaavnUtils.showCustomToast(SaavnActivity.currentActivity, "", "Please wait while we are processing your login...", Toast.LENGTH_LONG, 0);
                    } else {
                        SaavnUtils.showCustomToast(SaavnActivity.currentActivity, "", "Please log in via Netco 4G to access this feature", Toast.LENGTH_LONG, 0);
                    }
                }
            } else {
                JioTuneDialogFragment jioTuneDialogFragment = JioTuneDialogFragment.getInstance(fragmentRef);
                jioTuneDialogFragment.showDialog(jioTuneDialogFragment);
                jioTuneDialogFragment.fromPlayer = playAfterLoad;
                SaavnActionHelper.setSource(trackingInfo);
            }
        }
    }

    /**
     * Registers this device, named by Build.MODEL, through subscription.addDevice. Success
     * broadcasts PURCHASE_DA_SUCCESS when purchaseSuccessNotify is set; a failure message
     * containing "limit" or "exceeded" shows the device-limit dialog once per process while an
     * activity exists; no response at all, from a network or parse error, deauthorizes the device.
     */
    public static class AddDeviceTask extends AsyncTask<Context, Void, JSONObject> {
        public JSONObject response;
        public Context appContext;
        public boolean notifyOnSuccess;

        public AddDeviceTask(boolean notifyOnSuccess) {
            this.notifyOnSuccess = notifyOnSuccess;
        }

        @Override
        public JSONObject doInBackground(Context... params) {
            // The constructor flag is copied into the shared deviceLimitNotify from the background
            // thread, so it also governs later RemoveDeviceTask toasts.
            deviceLimitNotify = notifyOnSuccess;
            appContext = params[0];

            HashMap<String, String> newParams = new HashMap<>();
            newParams.put("__call", "subscription.addDevice");
            String deviceName = Build.MODEL;
            DebugLog2.debug("BuildName:", deviceName);
            newParams.put("device_name", deviceName);
            try {
                this.response = new JSONObject(ApiClient.executeApiCall(appContext, newParams, 1, false));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return this.response;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if (response != null) {
                if (response.optString("status").equalsIgnoreCase("success")) {
                    if (purchaseSuccessNotify) {
                        Intent intent = new Intent();
                        intent.setAction("com.galsavik.media.jiobeats.PURCHASE_DA_SUCCESS");
                        appContext.sendBroadcast(intent);
                    }
                } else {
                    String msg = response.optString("message");
                    // The message match is case-insensitive and the dialog needs a current
                    // activity; deviceLimitShown is set before showing, so only the first matching
                    // failure in a process gets a dialog.
                    if ((msg.toLowerCase().contains("limit") || msg.toLowerCase().contains("exceeded")) && deviceLimitNotify
                            && !deviceLimitShown && SaavnActivity.currentActivity != null) {
                        deviceLimitShown = true;
                        DialogHelper.DialogConfig cfg = new DialogHelper.DialogConfig(R.layout.dialogLayout, "Device Limit Exceeded",
                                "You have reached the maximum number of devices allowed for this account. Please deauthorize other devices to use Tunely subscription.",
                                null);
                        String positive = SaavnUtils.getStringResource(R.string.okButton);
                        cfg.listener = new AppResetter(this);
                        cfg.prefix = positive;
                        ((SaavnActivity) SaavnActivity.currentActivity).showDialog(cfg);
                    }
                }
            } else {
                // remove device authorization
                setDeviceAuthorized(false, appContext);
            }
        }
    }

    /**
     * Removes this device through subscription.removeDevice. An error object in the response makes
     * doInBackground return null, and onPostExecute then does nothing; success deauthorizes the
     * device and, when deviceLimitNotify is set, shows the removed message; any other status shows
     * the server's message under the same flag.
     */
    public static class RemoveDeviceTask extends AsyncTask<Context, Void, JSONObject> {
        public Context appContext;
        public JSONObject response = null;

        @Override
        public JSONObject doInBackground(Context... params) {
            appContext = params[0];

            HashMap<String, String> newParams = new HashMap<>();
            newParams.put("__call", "subscription.removeDevice");
            try {
                response = new JSONObject(ApiClient.executeApiCall(appContext, newParams, 1, false));
                if (response.optJSONObject("error") != null) {
                    response.optString("message");
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        public void onPostExecute(JSONObject result) {
            if (result != null) {
                if (result.optString("status").equalsIgnoreCase("success")) {
                    setDeviceAuthorized(false, appContext);

                    try {
                        Activity currentActivity = SaavnActivity.currentActivity;
                        if (currentActivity != null) {
                            boolean isSettingsFragment = SaavnUtils.getCurrentFragment(currentActivity) instanceof SettingsFragment;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (deviceLimitNotify) {
                        SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.deviceRemovedMessage), 0, toastDuration);
                    }
                } else {
                    String msg = result.optString("message");
                    if (deviceLimitNotify) {
                        SaavnUtils.showToast("", msg, 0, 0);
                    }
                }
            }
        }
    }
}
