/*
 * Serves as the Android application object, keeping its one instance in a static field for
 * getInstance and wrapping settings stored in the JS_PREFERENCE SharedPreferences file: display
 * preference JSON, base URL, websocket host, content hash and other settings. onCreate loads the
 * saved display, registers the object as a process lifecycle observer and registers a power status
 * receiver. Log lines collect in the static logBuffer, which a self-reposting Handler task flushes
 * to the log file through AppLogger between ON_CREATE and ON_DESTROY. Changing the base URL
 * deletes downloaded contents and their hash and passes the URL to the lazily built ApiClient.
 */
package com.galsavik.digitalsignageTv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.zip.BaseApplication;

import app.display.model.DisplayModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galsavik.digitalsignageTv.mvvm.data.DBHelper;
import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;
import com.galsavik.digitalsignageTv.receiver.DisplayPowerStatus;

import app.signage.sync.ApiClient;
import app.drarenex.AppUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class NCSignageApp extends BaseApplication implements LifecycleObserver {

    /**
     * AppLogger.appendLog appends to this buffer; it is null before ON_CREATE and after
     * ON_DESTROY, and appendLog catches the exception a null buffer then raises.
     */
    public static StringBuilder logBuffer;
    public static Handler handler;
    public boolean isSyncing;
    public boolean isDataLoaded;
    public ArrayList<String> cookiesList;
    public DisplayModel displayPreference;
    private static NCSignageApp instance;
    private ApiClient networkManager;
    private int retryCount = 0;
    private boolean isPendingRestart = false;
    private Intent pendingIntent = null;
    DisplayPowerStatus powerStatusReceiver = new DisplayPowerStatus();

    public String pingHost = "8.8.8.8";
    /** The display being logged in; cleared when the login fails. */
    public DisplayModel currentDisplay;
    private final Session session = new Session();
    /**
     * Bitwise OR of seven single bits: 1+2+4+8+16+32+64 = 127 (0x7F).
     */
    public static int allFlags = 1 | 2 | 4 | 8 | 0x10 | 0x20 | 0x40;

    /**
     * The same bits without 1 and 0x40: 2+4+8+16+32 = 62 (0x3E).
     */
    public static int partialFlags = 2 | 4 | 8 | 0x10 | 0x20;
    public boolean isForeground = false;

    /**
     * Takes the text and empties the buffer before writing, so each line goes out once; if
     * AppLogger has no log file path, writeToFile drops the text and it is not kept.
     */
    private void flushLogBuffer() {
        String logContent = logBuffer.toString();
        logBuffer.delete(0, logBuffer.length());
        AppLogger.getInstance().writeToFile(logContent);
    }

    public Activity currentActivity = null;

    public boolean isNetworkAvailable = true;

    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler;
    /**
     * Keeps the default handler in place when the application object is constructed and installs a
     * wrapper that only forwards to it, so uncaught exceptions still reach that handler.
     */
    public NCSignageApp() {
        _unCaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                _unCaughtExceptionHandler.uncaughtException(thread, e);
            }
        });
    }

    /**
     * onCreate sets this format to UTC, and dateTimeFormat to the device's zone, so both give
     * those zones only once onCreate has run.
     */
    public SimpleDateFormat isoMillisDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public SimpleDateFormat isoOffsetDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAppCreated() {
        // The null checks keep an existing buffer and handler if ON_CREATE arrives again; new
        // Handler() binds to the Looper of the thread that delivers the event.
        if (logBuffer == null) {
            logBuffer = new StringBuilder();
        }

        if (handler == null) {
            handler = new Handler();
        }

        scheduleLogFlush();
    }

    // Writes the buffered log lines to the log file every 30 seconds
    private void scheduleLogFlush() {
        // Flushes at once, then reposts itself after 30000 ms; the chain ends only when
        // onAppDestroyed removes the handler's pending callbacks.
        flushLogBuffer();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleLogFlush();
            }
        }, 30000L);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroyed() {
        // The last flush has to come before logBuffer is set to null, or the buffered lines would
        // be lost; passing null to removeCallbacksAndMessages drops every pending task, ending the
        // flush chain.
        flushLogBuffer();
        logBuffer = null;
        handler.removeCallbacksAndMessages(null);
    }

    public void setContentHash(String hash) {
        SharedPreferences sharedPreferences =
                getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        // apply writes to disk asynchronously, while reads in this process see the new value at
        // once.
        sharedPreferences.edit().putString("KEY_CONTENT_HASH", hash).apply();
    }

    public String getContentHash() {
        SharedPreferences sharedPreferences =
                getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        // An empty string means no hash is stored, the same value clearContents writes.
        return sharedPreferences.getString("KEY_CONTENT_HASH", "");
    }

    /**
     * AppLogger.writeToFile uses this format for the timestamp line above each flushed block.
     */
    SimpleDateFormat displayDateFormat = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aaa", Locale.getDefault());
    /**
     * Deletes the whole contents directory, and the hash that stood for it, so the next check
     * downloads again. It does nothing when external storage is unavailable, because
     * getContentsDir then returns null.
     */
    private void clearContents() {
        String contentsDir = getContentsDir();
        if (contentsDir != null) {
            // The hash is cleared before deleting, so even a failed delete leaves no hash that
            // claims the old contents are present.
            setContentHash("");
            try {
                AppUtils.deleteRecursively(new File(contentsDir));
            } catch (IOException e) {
                AppLogger.getInstance().error("NCSignageApp", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        AppLogger.getInstance().debug("NCSignageApp", "onAppForegrounded called");
        AppLogger.getInstance().debug("NCSignageApp", "App is in foregrounded called");
        // isAppVisible gives a lifecycle state name, so this logs that name rather than true or
        // false.
        AppLogger.getInstance().debug("NCSignageApp", "App is in visible: " + isAppVisible());
        isForeground = true;
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        AppLogger.getInstance().debug("NCSignageApp", "onAppBackgrounded called");
        AppLogger.getInstance().debug("NCSignageApp", "App is in background called");
        AppLogger.getInstance().debug("NCSignageApp", "App is in visible: " + isAppVisible());
        isForeground = false;

    }




    private String isAppVisible() {
        return ProcessLifecycleOwner.get().getLifecycle().getCurrentState().name();
    }

    public boolean isTransitioning = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before anything calls getInstance: AppLogger, DBHelper below and
        // the lifecycle callbacks all go through it.
        instance = this;
        // AppLogger creates its log file only on its first getInstance call and only when
        // displayPreference holds a display id, so this assignment has to come before logging
        // starts.
        displayPreference = loadDisplayPreference();

        // From here lifecycle events reach this object's annotated methods, ON_CREATE included.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        cookiesList = new ArrayList<>();

        DBHelper.Companion.getInstance(getInstance().getApplicationContext());
        isDataLoaded = false;
        isSyncing = false;
        isoMillisDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateTimeFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        DisplayModel displayModel = loadDisplayPreference();
        if (displayModel != null) {
            // Saved cookies replace the empty list only when the stored display has a non-empty
            // list; otherwise cookiesList stays empty.
            if (displayModel.getCookiesList() != null && displayModel.getCookiesList().size() > 0) {
                cookiesList = displayPreference.getCookiesList();
            }
        }
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering broadcasts to this receiver.
        ContextCompat.registerReceiver(this, powerStatusReceiver, new IntentFilter("com.galsavik.digitalsignageTv.receiver.DisplayPowerStatus"), ContextCompat.RECEIVER_NOT_EXPORTED);

        AppLogger.getInstance().debug("NCSignageApp", "onCreate: Is It apk for playstore: true");
    }

    public static NCSignageApp getInstance() {
        return instance;
    }

    public boolean isPrimarySyncRole() {
        // Requires displayPreference to be set, while isSecondarySyncRole returns false when it is
        // null. Role 1 is primary and 2 is secondary.
        return (getInstance().displayPreference.getSyncRole() == 1);
    }

    public boolean isSecondarySyncRole() {
        if (getInstance().displayPreference == null) {
            return false;
        }

        return (getInstance().displayPreference.getSyncRole() == 2);
    }


    public void resetRetryCount() {
        retryCount = 0;
    }

    public void incrementRetryCount() {
        retryCount++;
    }

    public String getJioadsDir() {
        // Each directory getter returns null when getExternalFilesDir does, which happens when
        // shared storage is not available.
        if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/jioads";
        }
        return null;
    }

    public String getDownloadsDir() {
        // Assumes the external downloads directory exists; the getters around it check for null
        // instead.
        return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    }

    public String getContentsPath(String basePath) {
        // Builds the contents path under any root: basePath "/storage/usb0" gives
        // "/storage/usb0/Android/data/<package>/files/Download/contents", the same layout
        // getContentsDir uses on the app's own storage.
        return basePath + "/Android/data/" + this.getPackageName() + "/files/Download" + "/contents";
    }

    public String getContentsDir() {
        if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/contents";
        }
        return null;
    }

    public String getJsType() {
        SharedPreferences preferences = getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        // Defaults to "New JS" when no type was saved.
        return preferences.getString("KEY_JS_TYPE", "New JS");
    }

    public String getScreenshotDir() {
        if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/screenshot";
        }
        return null;
    }

    public String getLogsDir() {
        if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/logs";
        }
        return null;
    }

    public String getLogoImageDir() {
        if (getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null) {
            return getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/logoimage";
        }
        return null;
    }

    public String getOrientation() {
        SharedPreferences preferences = getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        // "default" is returned when nothing is saved, a value distinct from the three orientation
        // names in AppConstants.
        return preferences.getString("KEY_ORIENTATION", "default");
    }

    public void setOrientation(String orientation) {
        SharedPreferences preferences = this.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putString("KEY_ORIENTATION", orientation).apply();
    }

    public void setJsType(String jsType) {
        AppLogger.getInstance().debug("NCSignageApp", "setJsTypeSP: jsType = " + jsType);
        SharedPreferences preferences = this.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        preferences.edit().putString("KEY_JS_TYPE", jsType).apply();
    }

    public DisplayModel loadDisplayPreference() {
        DisplayModel displayModel = null;
        try {
            Gson gson = new Gson();
            SharedPreferences sharedPreferences = getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
            // Returns null when nothing is saved or the JSON cannot be parsed; parse errors are
            // logged, not thrown.
            if (sharedPreferences.getString("DISPLAY_PREF", null) != null) {
                String jsonString = sharedPreferences.getString("DISPLAY_PREF", null);
                displayModel = gson.fromJson(jsonString, DisplayModel.class);
                return displayModel;
            }

        } catch (Exception e) {
            AppLogger.getInstance().error("NCSignageApp", e.getMessage());
            e.printStackTrace();
            return null;
        }
        return displayModel;
    }

    public void setDisplayPreference(DisplayModel _displayModel) {
        AppLogger.getInstance().debug("NCSignageApp", "setDisplayPreference: display preference = " + _displayModel);
        String jsonString = null;
        Gson gson = new Gson();
        // A null model stores null, which SharedPreferences treats as removing the key, so
        // loadDisplayPreference then returns null. commit writes synchronously.
        if (_displayModel != null) {
            jsonString = gson.toJson(_displayModel);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        sharedPreferences
                .edit()
                .putString("DISPLAY_PREF", jsonString)
                .commit();
    }

    public String getBaseUrl() {
        String baseUrl = getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .getString("BASE_URL", "https://portal.example");

        // A stored value that fails AppUtils.isValidUrl is not rewritten; it is replaced by the
        // default on every read.
        if (!AppUtils.isValidUrl(baseUrl)) {
            AppLogger.getInstance().debug("NCSignageApp", "getBaseUrl: invalid baseurl " + baseUrl + " falling back to default https://portal.example");
            baseUrl = "https://portal.example";
        }

        return baseUrl;
    }

    public Session getSession() {
        return session;
    }

    /**
     * Resolves the portal's paths against the current base URL; absolute URLs are kept as given.
     */
    public class Session {
        public String getUrlFromPath(String path) {
            // No separator is added, so path should start with a slash: "api/x" would be joined
            // directly after the base URL's last character. path must not be null.
            if (path.startsWith("http://") || path.startsWith("https://")) {
                return path;
            }
            return getBaseUrl() + path;
        }
    }

    public void setBaseUrl(String baseUrl) {
        // Compares with the effective base URL, ignoring case, so a change only in letter case
        // keeps the downloaded contents; any other change deletes them before the new URL is
        // stored.
        if (!getBaseUrl().equalsIgnoreCase(baseUrl)) {
            clearContents();
        }
        getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .edit()
                .putString("BASE_URL", baseUrl)
                .commit();

        // If no client exists yet, getNetworkManager first builds one from getBaseUrl, which now
        // reads the value just stored.
        getNetworkManager().setBaseUrl(baseUrl);
    }

    public String getWebSocketHost() {
        String baseUrl = getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .getString("WEBSOCKET_HOST", "wss://portal.example:8005");

        // Falls back the same way as getBaseUrl; the variable holds the websocket host, not a base
        // URL.
        if (!AppUtils.isValidUrl(baseUrl)) {
            AppLogger.getInstance().debug("NCSignageApp", "getWebSocketHost: invalid websocket host " + baseUrl + " falling back to default wss://portal.example:8005");
            baseUrl = "wss://portal.example:8005";
        }

        AppLogger.getInstance().debug("NCSignageApp", "getWebSocketHost: websocket host " + baseUrl);

        return baseUrl;
    }

    public void setWebSocketHost(String hostUrl) {
        getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .edit()
                .putString("WEBSOCKET_HOST", hostUrl)
                .commit();
    }

    public boolean isUsingExternalStorage() {
        return getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .getBoolean("USE_EXTERNAL_STORAGE", false);
    }

    public void setUseExternalStorage(boolean isExternalStorage) {
        AppLogger.getInstance().debug("NCSignageApp", "setUseExternalStorage: isExternalStorage = " + isExternalStorage);
        SharedPreferences preferences = this.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USE_EXTERNAL_STORAGE", isExternalStorage);
        editor.commit();
    }

    public String getUsbRootPath() {
        // Returns null when no USB root has been saved.
        return getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE).getString("USB_ROOT_PATH", null);
    }

    public void setUsbRootPath(String usbRootPath) {
        getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                .edit()
                .putString("USB_ROOT_PATH", usbRootPath)
                .commit();
    }

    public String getAppVersion() {
        return "1.18.27";
    }

    public ArrayList<Integer> loadIntList(String key) {
        String json = getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE).getString(key, null);

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the ArrayList<Integer> type past erasure, so Gson
        // builds Integer elements; a missing key gives a null json string, for which Gson returns
        // null.
        return gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {
        }.getType());
    }

    public void saveIntList(ArrayList<Integer> list, String key) {

        String json = new Gson().toJson(list);

        getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE).edit().putString(key, json).apply();
    }

    public ApiClient getNetworkManager() {

        // Built once, on first use, with the base URL of that moment; later URL changes reach it
        // only through setBaseUrl.
        if (networkManager == null) {
            networkManager =
                    new ApiClient(getBaseUrl(),
                            this.getCacheDir().getAbsolutePath(),
                            getApplicationContext());
        }

        return networkManager;
    }

    public void navigateToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP clears activities above an existing LoginActivity in its task instead of
        // stacking another copy; activity serves only as the Context for the intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Starts the activity from the application context, which Android allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        startActivity(intent);
    }

    public ArrayList<String> getExternalStorageVolumes(Context context) {
        final ArrayList<String> externalStorageVolumes = new ArrayList<>();
        final ArrayList<String> externalStorageVolumesWithDriveNo = new ArrayList<>();
        try {
            Object sm = context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is hidden, so it is called through reflection
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePathsMethod.invoke(sm);

            // the first path is the primary storage and is skipped
            if (paths != null && paths.length > 1) {
                for (int i = 1; i < paths.length; i++) {
                    AppLogger.getInstance().debug("NCSignageApp", "External Storage Path: " + paths[i]);
                    // Before Android M only paths under /mnt are kept, and from M on every
                    // non-primary path is kept. Any exception ends the scan and returns the paths
                    // collected before it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (paths[i].startsWith("/mnt")) {
                            externalStorageVolumes.add(paths[i]);
                        }
                    } else {
                        externalStorageVolumes.add(paths[i]);
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().error("NCSignageApp", "@@" + e.getMessage());
            e.printStackTrace();
        }

        return externalStorageVolumes;
    }
}
