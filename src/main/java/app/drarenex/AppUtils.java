/*
 * Static helpers shared by the signage screens, covering file I/O, HTTPS downloads, dialogs and
 * toasts, device and storage queries, and date parsing. Many of them read app-wide state from the
 * NCSignageApp singleton, such as the orientation, base URL, WebSocket host, cookie lists and
 * shared date formats. File writes go through prepareParentDir, then a ".tmp" file that is renamed
 * over the target. downloadFile builds an OkHttp client that, under some conditions, uses
 * createSslSocketFactory and createPinnedTrustManager; both load a one-certificate keystore from
 * assets, picked by the base URL. The dialog and toast helpers need an Activity, because they
 * check isFinishing and post to its UI thread.
 */
package app.drarenex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.galsavik.digitalsignageTv.AppConstants;
import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;
import com.galsavik.digitalsignageTv.R;
import com.galsavik.digitalsignageTv.service.SendDeviceStatusService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.dialog.DialogCallback;
import app.display.model.ImageDimension;
import app.network.CookieAttachInterceptor;
import app.signage.sync.ApiClient;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Every method here is static and is called without an instance; the nested exception type is
 * static as well.
 */
public class AppUtils {
    static boolean[] flags = new boolean[1];

    /**
     * Checks only that java.net.URI can parse the string, so relative strings and plain words pass
     * as well. A null argument makes the URI constructor throw, which the Exception catch turns
     * into false.
     */
    public static boolean isValidUrl(String url) {
        try {
            new URI(url);
            return true;
        } catch (Exception e) {
            AppLogger.getInstance().debug("Utils", "invalid url " + url);
            return false;
        }
    }
    /**
     * Matching is exact and case-sensitive on five MIME types: "video/mp4" gives ".mp4", but
     * "VIDEO/MP4", "audio/mpeg" or null give "". A caller that appends the result therefore gets a
     * name with no extension.
     */
    public static String getExtensionForMimeType(String mimeType) {
        if (mimeType != null) {
            if (mimeType.equals("audio/mp3")) {
                return ".mp3";
            } else if (mimeType.equals("audio/ogg")) {
                return ".ogg";
            } else if (mimeType.equals("audio/wave")) {
                return ".wav";
            } else if (mimeType.equals("video/mp4")) {
                return ".mp4";
            } else if (mimeType.equals("video/webm")) {
                return ".webm";
            }
        }
        return "";
    }

    /**
     * Directories are created only when the target file does not exist yet, and the return value
     * of mkdirs is ignored. The final isDirectory check decides the result, so it is true when the
     * parent already existed or was just created.
     */
    public static boolean prepareParentDir(String filePath) {
        File digiplayFile = new File(filePath);

        if (!digiplayFile.exists()) {
            digiplayFile.getParentFile().mkdirs();
        }
        return digiplayFile.getParentFile().isDirectory();
    }

    /**
     * Recursively logs the file tree rooted at the given file.
     * @param file The root of the file or directory.
     */
    public static void logFileTree(File file) {
        // Only regular files are logged, with absolute path and length in bytes; directories are
        // descended into but never logged themselves, and a missing root logs nothing.
        if (file.exists()) {
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    logFileTree(child);
                }
            } else {
                AppLogger.getInstance().debug("Utils", "Path: " + file.getAbsolutePath() + " Size: " + file.length());
            }
        }
    }

    /**
     * Returns the first line without its terminator. It returns null for an empty file (readLine
     * hits end of stream) and for a missing or unreadable file. The finally block closes the
     * reader even on the successful return path.
     */
    public static String readFirstLine(String path) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new FileReader(new File(path)));
            return in.readLine();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            AppUtils.closeQuietly(in);
        }
        return null;
    }

    /**
     * Sends a broadcast with a "status" extra of true; whether anything happens depends on
     * whichever receiver handles that action string. Any exception is swallowed, so callers get no
     * signal of failure.
     */
    public static void sendRebootBroadcast(Context context) {
        try {
            Intent intent = new Intent();
            intent.putExtra("status", true);
            intent.setAction("com.rjil.jiostbsetting.reboot");
            AppLogger.getInstance().debug("Utils", "rebootCmd Executing");
            context.sendBroadcast(intent);

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public static void applyScreenOrientation(Activity activity) {
        // On devices whose ro.build.brand matches this value, ignoring case, rotation is requested
        // by a broadcast that carries an angle string instead of setRequestedOrientation. Here the
        // default name counts as landscape.
        if (AppUtils.getSystemProperty("ro.build.brand").equalsIgnoreCase("Philips")) {
            String orientation = NCSignageApp.getInstance().getOrientation();
            AppLogger.getInstance().debug("Utils", "onActivityCreated: orientation = " + orientation);
            // -1 marks an orientation string that matched none of the constants; in that case no
            // broadcast is sent.
            int philipsOrientation = -1;
            if (orientation.equals(AppConstants.defaultName) || orientation.equals(AppConstants.landscapeOrientation)) {
                philipsOrientation = 0;
            } else if (orientation.equals(AppConstants.portraitFlippedOrientation)) {
                philipsOrientation = 270;
            } else if (orientation.equals(AppConstants.portraitOrientation)) {
                philipsOrientation = 90;
            }

            // Example: a portrait orientation sets 90, so the broadcast carries "Angle" = "90".
            if (philipsOrientation >= 0) {
                Intent intent = new Intent();
                intent.setAction("cms.intent.action.ScreenRotation");
                intent.putExtra("Angle", String.valueOf(philipsOrientation));
                activity.sendBroadcast(intent);
            }
        } else {
            String orientation = NCSignageApp.getInstance().getOrientation();
            AppLogger.getInstance().debug("Utils", "onActivityCreated: orientation = " + orientation);
            // On other devices the default name leaves the activity's orientation untouched,
            // unlike the branch above.
            if (orientation.equals(AppConstants.defaultName)) {
                //donothing
            } else {
                // If the string matches none of the three constants, -1 is passed on. Android
                // treats -1 as SCREEN_ORIENTATION_UNSPECIFIED.
                int screenOrientation = -1;
                if (orientation.equals(AppConstants.landscapeOrientation)) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (orientation.equals(AppConstants.portraitOrientation)) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                } else if (orientation.equals(AppConstants.portraitFlippedOrientation)) {
                    screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }

                activity.setRequestedOrientation(screenOrientation);
            }

        }

    }

    /**
     * Common set-up of a full-screen signage activity: no status bar, the screen kept on, and the
     * orientation chosen on the login screen.
     */
    public static void setupActivity(Activity activity) {
        // Both flags are OR-ed into one addFlags call; the orientation is applied after the window
        // flags.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        applyScreenOrientation(activity);
    }

    /**
     * Returns the dialog even when it was not shown because the activity is finishing, and the
     * timer starts in both cases. Any exception while building it, such as a missing view id,
     * yields null instead.
     */
    public static Dialog showCountdownDialog(Activity activity, String strTitle, String strMsg, DialogCallback dialogCallback) {
        try {
            final Dialog simpleDialog = new Dialog(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.connet_external_storage_dialog_layout, null);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            Button btnOk = (Button) view.findViewById(R.id.btnOK);
            final TextView tvTimer = (TextView) view.findViewById(R.id.tvTimer);
            TextView tvMsg = (TextView) view.findViewById(R.id.tvMessage);
            tvMsg.setText(strMsg);
            simpleDialog.setContentView(view);

            if (!TextUtils.isEmpty(strTitle)) {
                tvTitle.setText(strTitle);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

            if (!activity.isFinishing()) {
                simpleDialog.show();
            }

            // Ticks every 1000 ms across AppConstants.shortTimeoutMillis and shows whole seconds
            // left by integer division: 9500 ms shows "9 sec". When the time runs out the timer
            // text is cleared and the dialog closes on its own.
            final CountDownTimer dialogCountDown = new CountDownTimer(AppConstants.shortTimeoutMillis, 1000) {

                public void onTick(long millisUntilFinished) {
                    tvTimer.setText((millisUntilFinished / 1000) + " sec");
                }

                public void onFinish() {
                    tvTimer.setText("");
                    simpleDialog.dismiss();
                }
            };
            // Back presses and outside touches cannot close it, so only the OK button or the end
            // of the countdown dismisses it.
            simpleDialog.setCancelable(false);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling first stops later onTick and onFinish calls from updating the
                    // dismissed dialog's views.
                    dialogCountDown.cancel();
                    simpleDialog.dismiss();

                }
            });

            dialogCountDown.start();
            return simpleDialog;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same title rule as showCountdownDialog: an empty or null title hides the title view. The
     * dialog is non-cancelable and no handle is returned, so this method gives the caller nothing
     * to dismiss it with.
     */
    public static void showMessageDialog(Activity activity, String strTitle, String strMsg) {
        final Dialog simpleDialog = new Dialog(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.subs_dialog_layout, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMsg = (TextView) view.findViewById(R.id.tvMessage);
        tvMsg.setText(strMsg);
        simpleDialog.setContentView(view);
        if (!TextUtils.isEmpty(strTitle)) {
            tvTitle.setText(strTitle);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!activity.isFinishing()) {
            simpleDialog.show();
        }
        simpleDialog.setCancelable(false);
    }

    public static void showToastIfNotBusy(final Context context, final String str) {
        // The context must be an Activity, because the cast throws ClassCastException for an
        // application or service context.
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // The toast appears only when AppLogger logging is disabled.
                    if (!AppLogger.getInstance().isLoggingEnabled()) {
                        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

    }

    public static void notifyUiThread(final Context context, final String str) {
        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.getInstance().isLoggingEnabled();
                }
            });
        }
    }

    /**
     * Unlike showToastIfNotBusy this always shows the toast. Posting through runOnUiThread lets
     * background threads call it. The context still has to be an Activity.
     */
    public static void showToastOnUiThread(final Context context, final String str) {

        Activity activity = (Activity) context;
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The system's detail page for this package opens; any result comes back to the activity's
        // onActivityResult with request code 3300.
        activity.startActivityForResult(intent, 3300);
    }

    public static void ensureStatusServiceRunning(Context context) {
        final SharedPreferences sharedPref = context.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE);
        String base_url = sharedPref.getString("BASE_URL", AppConstants.baseUrl);

        // The service is started only if it is not already in the running-services list, which
        // avoids a second start request. ContextCompat uses startForegroundService on API 26 and
        // later. The service must then call startForeground promptly.
        if (!isServiceRunning(SendDeviceStatusService.class.getName(), context)) {
            Intent serviceIntent = new Intent(context, SendDeviceStatusService.class);
            serviceIntent.putExtra("inputExtra", "Sending the device status to the server constantly...");
            ContextCompat.startForegroundService(context, serviceIntent);
        }
    }

    public static void installPermissiveSsl(Context context) {
        TrustManager[] trustAllCerts = null;
        try {
            TrustManagerFactory tmf =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());


            // A null KeyStore makes the factory use the platform's default trusted CAs, so the
            // installed context trusts the same roots as the system.
            tmf.init((KeyStore) null);
            trustAllCerts = tmf.getTrustManagers();
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());

            // The default factory is process-wide and affects every HttpsURLConnection created
            // afterwards, but not OkHttp clients. If any of the three exceptions occurs, it is
            // only printed and the earlier default stays in place.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        // The current default is captured before replacement so the wrapper delegates to it. A
        // lookup inside verify would return the wrapper itself and recurse.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };
        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);


    }

    /**
     * Writes the supplied content to the file specified by the supplied path.
     * If the parent directory doesn't exist, it will be created.
     *
     * @param fileContent supplied content
     * @param filePath    path specified
     * @return boolean status whether this has succeeded or failed
     */
    public static boolean writeContentsToFile(String fileContent, String filePath) {
        AppLogger.getInstance().debug("Utils", "writeContentsToFile: Thread = " + Thread.currentThread().getName());

        // Nothing is written when the parent directory cannot be prepared.
        if (!prepareParentDir(filePath)) {
            return false;
        }
        String tempFilePath = filePath + ".tmp";
        BufferedOutputStream bos = null;
        boolean isSuccecsful = false;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(tempFilePath));
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            bos.write(fileContent.getBytes());
            File tempFile = new File(tempFilePath);
            File mainFile = new File(filePath);
            tempFile.renameTo(mainFile);
            // Success is reported once the write and rename calls return without throwing.
            isSuccecsful = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
            // After a successful rename the temp path is gone; after a failure the partial temp
            // file is removed, so the target keeps its previous content and a retry starts from an
            // empty temp file.
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        return isSuccecsful;
    }

    /**
     * Writes the supplied inputStream to the file specified by the supplied path.
     * If the parent directory doesn't exist, it will be created.
     *
     * @param inputStream  supplied inputStream
     * @param path         path specified
     * @param shouldCloses whether supplied inputStream should be closed or not
     * @return boolean status whether this has succeeded or failed
     */
    public static boolean writeStreamToFile(InputStream inputStream, String path, boolean shouldCloses) {
        // Even on this early return the input is closed when shouldCloses is true, so the
        // ownership rule holds on every path.
        if (!prepareParentDir(path)) {
            if (shouldCloses) {
                closeQuietly(inputStream);
            }
            return false;
        }
        String tempFilePath = path + ".tmp";
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bos = null;
        boolean isSuccecsful = false;
        try {
            bufferedInputStream = new BufferedInputStream(inputStream);
            bos = new BufferedOutputStream(new FileOutputStream(tempFilePath));
            int count = 0;
            // The 10 KB buffer is copied until read returns -1 at end of stream; a blocking read
            // with a nonzero length never returns 0, so the > 0 test ends only at end of stream.
            byte[] byteArray = new byte[10 * 1024];
            while ((count = bufferedInputStream.read(byteArray, 0, byteArray.length)) > 0) {
                bos.write(byteArray, 0, count);
            }
            File tempFile = new File(tempFilePath);
            File mainFile = new File(path);
            tempFile.renameTo(mainFile);
            isSuccecsful = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(bos);
            // Closing the BufferedInputStream also closes the wrapped stream. When shouldCloses is
            // false the caller stays the owner, and the wrapper, which holds only a buffer, is
            // left open.
            if (shouldCloses) {
                closeQuietly(bufferedInputStream);
            }
            File tempFile = new File(tempFilePath);
            if (tempFile.exists()) {
                tempFile.delete();
            }
        }
        return isSuccecsful;
    }

    /**
     * Accepts null and only prints an IOException, so it can run in finally blocks without
     * replacing an earlier exception. Runtime exceptions thrown by close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth-first: children are deleted before their directory, because File.delete fails on a
     * non-empty directory. A path that does not exist is a no-op. The first entry that cannot be
     * deleted throws FileNotFoundException naming it, which stops the rest of the walk.
     */
    public static void deleteRecursively(File file) throws IOException {
        if (file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + file);
        }
    }

    /**
     * Deletes the entire directory from the passed directory, but not the supplied directory itself.
     *
     * @param directory parent directory
     */
    public static void deleteContents(File directory) {
        // Each top-level entry is handled separately, so a failure in one is printed and the loop
        // goes on with the next; the directory itself is kept.
        for (File file : directory.listFiles()) {
            try {
                deleteRecursively(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method is used to do an https download from the supplied url,
     * save the returned data to a file at the supplied destination
     *
     * @param urlString        url to download from
     * @param abosluteFilePath destination file path
     * @return downloaded file path
     * @throws ApiClient.ApiException HttpStatusException
     */
    public static String downloadFile(String urlString, String abosluteFilePath, boolean isAkamaiRes, int maxAttempts)
            throws ApiClient.ApiException, HttpStatusException {

        // Every exception path throws, so another attempt happens only when the response succeeded
        // but writeStreamToFile returned false. With maxAttempts of 0, or after all attempts fail
        // to write, an HttpStatusException is thrown.
        for (int i = 0; i < maxAttempts; i++) {
            try {
                AppLogger.getInstance().debug("Utils", "Is file url null: " + urlString);
                AppLogger.getInstance().debug("Utils", "Downloading Url: " + urlString);
                AppLogger.getInstance().debug("Utils", "get method called isAkamai Res: " + isAkamaiRes);

                // Pinned TLS and the cookie interceptor are added only when the app's network flag
                // is true and the third argument is false; otherwise OkHttp's default trust is
                // used. The client from the inner build call is discarded, but the settings still
                // apply because builder methods change the builder that is built again below.
                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
                if (NCSignageApp.getInstance().isNetworkAvailable && !isAkamaiRes) {
                    okHttpClientBuilder
                            .sslSocketFactory(createSslSocketFactory(), createPinnedTrustManager())
                            .addInterceptor(new CookieAttachInterceptor()).build();
                }
                AppLogger.getInstance().error("Utils", "before request");
                Request request = new Request.Builder().url(urlString).build();
                AppLogger.getInstance().error("Utils", "after  Request.Builder");

                // execute is synchronous and blocks the calling thread until headers arrive, so on
                // Android it must run off the main thread.
                Response response = okHttpClientBuilder.build().newCall(request).execute();
                AppLogger.getInstance().error("Utils", "after responser");
                AppLogger.getInstance().debug("Utils", "API HTTP response : " + response.code());
                if (response.isSuccessful()) {
                    // shouldCloses is true, so writeStreamToFile closes the response body stream
                    // on every path.
                    boolean downloaded = writeStreamToFile(response.body().byteStream(), abosluteFilePath, true);
                    if (downloaded) {
                        AppLogger.getInstance().debug("Utils", "Download Success: " + downloaded);
                        return abosluteFilePath;
                    }
                } else
                    throw new HttpStatusException();
            } catch (SSLHandshakeException e) {
                AppLogger.getInstance().error("Utils", "downloadFile: SSLHandshakeException encountered: " + e.getMessage());
                throw new ApiClient.ApiException();
            } catch (SSLException e) {
                AppLogger.getInstance().error("Utils", "downloadFile: SSLException encountered: " + e.getMessage());
                throw new ApiClient.ApiException();
            } catch (UnsupportedEncodingException e) {
                AppLogger.getInstance().error("Utils", "downloadFile: UnsupportedEncodingException encountered: " + e.getMessage());
                e.printStackTrace();
                throw new HttpStatusException();
            } catch (IOException e) {
                AppLogger.getInstance().error("Utils", "downloadFile: IOException encountered: " + e.getMessage());
                e.printStackTrace();
                throw new HttpStatusException();
            } catch (Exception e) {
                AppLogger.getInstance().error("Utils", "downloadFile: Exception encountered: " + e.getMessage());
                AppLogger.getInstance().debug("Utils", "Download exception1: " + urlString);
                e.printStackTrace();
                throw new HttpStatusException();
            }
        }
        throw new HttpStatusException();
    }

    /**
     * Builds text such as "Internal Memory : 512 MB,  External Memory : 2048 MB, RAM : 1536.0 MB".
     * Internal and external figures are whole MB from integer division; RAM is a double. Any
     * exception returns "" and drops the text built so far.
     */
    public static String getStorageInfo() {
        String storageStr = "";
        try {
            File internalStore = Environment.getDataDirectory();
            long iFreeSpace = internalStore.getFreeSpace() / (1024 * 1024);
            AppLogger.getInstance().debug("Utils", "getInternalFreeSpace MB1: " + iFreeSpace);
            storageStr = "Internal Memory : " + iFreeSpace + " MB";
            // Only the first volume in the app's list is reported; if the list is empty the
            // external part is left out of the string.
            ArrayList<String> externalPathList = NCSignageApp.getInstance().getExternalStorageVolumes(NCSignageApp.getInstance());
            if (externalPathList.size() > 0) {
                String externalPath = externalPathList.get(0);
                AppLogger.getInstance().debug("Utils", "onNewUSBDetected External Path : " + externalPath);

                StatFs fs = new StatFs(externalPath);
                // Available bytes are block size times free blocks: 4096 × 524288 = 2147483648,
                // and divided by 1048576 that gives 2048 MB. totalSize is only logged.
                long avaiSize = (fs.getBlockSizeLong() * fs.getAvailableBlocksLong()) / (1024 * 1024);
                long totalSize = (fs.getBlockSizeLong() * fs.getBlockCountLong()) / (1024 * 1024);

                AppLogger.getInstance().debug("Utils", "onNewUSBDetected avaiSize : " + avaiSize + "totalSize : " + totalSize);
                storageStr = storageStr + (",  " + "External Memory : " + avaiSize + " MB");
            }else {
                AppLogger.getInstance().debug("Utils", "isExternalMemoryAvailable: FALSE");
            }
            double ram=getAvailableRamInMB();
            storageStr = storageStr + (", " + "RAM : " + ram + " MB");
            AppLogger.getInstance().debug("Utils", "getInternalFreeSpace storageStr : " + storageStr);
            return storageStr;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static double getAvailableRamInMB() {
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        ActivityManager actManager = (ActivityManager) NCSignageApp.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        actManager.getMemoryInfo(memInfo);
        // Both divisions are long integer divisions, so fractional MB are dropped before the
        // conversion to double: 1610612736 bytes becomes 1536.0. totalMemory is only logged.
        double availableMemory = memInfo.availMem / 1048576L;
        double totalMemory = memInfo.totalMem / 1048576L;
        AppLogger.getInstance().debug("Utils", "getAvailableRamInMB: totalMemory = " + totalMemory + ", availableMemory = " + availableMemory);
        return availableMemory;
    }


    public static String readFileToString(String filePath) {

        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(10 * 1024);
        try {
            // A missing file returns "" straight away, and a read failure also ends in "" because
            // the buffer is reset, so the two cases look the same to callers.
            if (new File(filePath).exists()) {
                bufferedInputStream = new BufferedInputStream(new FileInputStream(filePath));
                int count = 0;
                byte[] byteArray = new byte[10 * 1024];
                while ((count = bufferedInputStream.read(byteArray, 0, byteArray.length)) > 0) {
                    baos.write(byteArray, 0, count);
                }
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            baos.reset();
        } finally {
            closeQuietly(bufferedInputStream);
        }
        // Bytes are decoded with the platform default charset.
        return new String(baos.toByteArray());
    }

    /**
     * A checked exception with no message or fields; downloadFile throws it for non-success HTTP
     * codes, I/O failures, other exceptions, and when no attempt manages to write the file.
     */
    public static class HttpStatusException extends Exception {

    }

    /**
     * This method gives the cookie from the stored cookie list,
     * this should be attached to every api request to the server.
     *
     * @return cookie
     */
    public static ArrayList<String> getCookieList() {
        ArrayList<String> cookiesList = new ArrayList<>();
        // Priority: the app's in-memory list if it is non-empty, then the display preference list
        // if it is non-empty, otherwise a new empty list. The first two cases return the stored
        // list object itself, so changes made by the caller change the app state.
        if (NCSignageApp.getInstance().cookiesList != null && NCSignageApp.getInstance().cookiesList.size() != 0) {
            cookiesList = NCSignageApp.getInstance().cookiesList;
        } else if (NCSignageApp.getInstance().displayPreference != null && NCSignageApp.getInstance().displayPreference.getCookiesList() != null && NCSignageApp.getInstance().displayPreference.getCookiesList().size() > 0) {
            cookiesList = NCSignageApp.getInstance().displayPreference.getCookiesList();
        }
        AppLogger.getInstance().debug("Utils", "Final CookieList size: " + cookiesList);
        return cookiesList;
    }

    /**
     * This gives the app version.
     *
     * @param context context used to query the package manager
     * @return the app version
     */
    public static String getAppVersionName(Context context) {
        // The outer catch of Throwable also turns errors into null. A failed package lookup gives
        // null too, and versionName itself may be null.
        try {
            String appVersionName = null;
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    appVersionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return null;
            }

            return appVersionName;
        } catch (Throwable e) {

            return null;
        }

    }

    public static double getDirectorySizeMB(File directoryFile) {
        try {
            double sizeMB = 0;
            if (directoryFile.exists()) {
                File[] fileList = directoryFile.listFiles();
                if (fileList != null) {
                    for (int i = 0; i < fileList.length; i++) {
                        // The recursive call returns MB, so a subdirectory's result is multiplied
                        // back to bytes before it is summed. For example, files of 524288 and
                        // 1048576 bytes plus a subfolder holding 2097152 bytes sum to 3670016
                        // bytes, which is 3.5 MB.
                        sizeMB += fileList[i].isDirectory() ? getDirectorySizeMB(fileList[i]) * 1048576 : fileList[i].length();
                    }
                }
                // A plain file or an unreadable directory gives a null listFiles, so the sum stays
                // 0 and 0 is returned; a missing path or any exception also returns 0.
                return sizeMB / 1048576;
            } else {
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String encodeWithNoise(String noBase64EncodingStr) {
        int charactersLength = AppConstants.alphanumericChars.length();
        Random random = new Random();
        String base64EncodingStr = "";
        StringBuffer randomNoiseBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(noBase64EncodingStr)) {
            // Base64.DEFAULT wraps lines at 76 characters and adds a trailing newline, so that
            // newline ends up between the "$$$$" prefix and the noise in the second pass.
            base64EncodingStr = Base64.encodeToString(noBase64EncodingStr.getBytes(), Base64.DEFAULT);
            // Five characters are drawn from AppConstants.alphanumericChars with java.util.Random
            // and appended after the inner encoding. The result is then Base64-encoded again. Null
            // or empty input returns "".
            for (int i = 0; i < 5; i++) {
                randomNoiseBuffer.append(String.valueOf(AppConstants.alphanumericChars.charAt(random.nextInt(charactersLength - 1))));
            }
            base64EncodingStr = Base64.encodeToString(("$$$$" + base64EncodingStr + randomNoiseBuffer.toString()).getBytes(), Base64.DEFAULT);
        }

        return base64EncodingStr;
    }

    public static String convertGmtToIst(String gmtTimeStr) {
        String istTime = "";
        try {
            // The result depends on the time zones and patterns of the two shared app formats;
            // this method only parses with one and formats with the other. A null or unparsable
            // input returns "".
            Date date = NCSignageApp.getInstance().isoMillisDateFormat.parse(gmtTimeStr);
            istTime = NCSignageApp.getInstance().dateTimeFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.getInstance().debug("Utils", gmtTimeStr + "getGmtToIstTime converion: " + istTime);
        return istTime;
    }

    public static long parseTimeMillis(String timeStr) {
        long timeMillis = 0;
        try {
            Date date = NCSignageApp.getInstance().isoMillisDateFormat.parse(timeStr);
            // Epoch milliseconds; a parse failure returns 0, which callers cannot tell apart from
            // the epoch itself.
            timeMillis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    public static String getUrlPath(String urlStr) {
        URL url = null;
        String imagePath = null;
        try {
            url = new URL(urlStr);
            // Only the path part is kept, without query or fragment: a URL whose path is
            // /media/a.png with query v=2 gives "/media/a.png". A malformed URL gives null.
            imagePath = url.getPath();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return imagePath;
    }

    public static ImageDimension getImageDimensions(String filePath) {
        int imageWidth = 0;
        int imageHeight = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header into options and allocates no bitmap. For
        // a file that cannot be decoded, BitmapFactory sets both out values to -1, and -1×-1 is
        // returned unscaled.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // The total number of pixels in the image is height * width * numBytes(per pixel).
        imageHeight = options.outHeight;
        imageWidth = options.outWidth;

        // The longer side is capped at 1920 and the other side is scaled by integer math.
        // 4000×3000 gives 1920×1440, and 1080×2400 gives 864×1920. Square images take the else
        // branch, so 2500×2500 gives 1920×1920.
        if (imageHeight > imageWidth) {
            if (imageHeight > 1920) {
                imageWidth = imageWidth * 1920 / imageHeight;
                imageHeight = 1920;
            }
        } else {
            if (imageWidth > 1920) {
                imageHeight = imageHeight * 1920 / imageWidth;
                imageWidth = 1920;
            }
        }
        AppLogger.getInstance().debug("Utils", "Image Dimendion: " + "ImageWidth " + imageWidth + ", " + "ImageHeight: " + imageHeight);
        return new ImageDimension(imageWidth, imageHeight);
    }

    /**
     * OkHttp's sslSocketFactory(factory, trustManager) needs an explicit X509TrustManager, so the
     * first such manager from a factory built on the pinned keystore is returned. The keystore is
     * loaded again here, separately from createSslSocketFactory.
     */
    private static X509TrustManager createPinnedTrustManager() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(loadPinnedKeyStore());
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    private static KeyStore loadPinnedKeyStore() throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream in = null;
            // The asset certificate is picked by which of four prefixes the app's base URL starts
            // with; the checks run in order and the first match wins.
            if (NCSignageApp.getInstance().getBaseUrl().startsWith("https://sit1")) {
                in = new BufferedInputStream(NCSignageApp.getInstance().getAssets().open("sit1_cert_2021_2022.cer"));
            } else if (NCSignageApp.getInstance().getBaseUrl().startsWith("https://sit2")) {
                in = new BufferedInputStream(NCSignageApp.getInstance().getAssets().open("sit2_cert_2021_2022.cer"));
            } else if (NCSignageApp.getInstance().getBaseUrl().startsWith("https://preprod")) {
                in = new BufferedInputStream(NCSignageApp.getInstance().getAssets().open("preprod_cert_2022_2023.cer"));
            } else if (NCSignageApp.getInstance().getBaseUrl().startsWith("https://digitalsignage")) {
                in = new BufferedInputStream(NCSignageApp.getInstance().getAssets().open("prod_cert_2021_2022.cer"));
            }
            Certificate ca = factory.generateCertificate(in);
            System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty keystore, which is required before
            // setCertificateEntry; the result holds exactly one entry, with alias "ca".
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);
            return keyStore;
    }

    public static SSLSocketFactory createSslSocketFactory() {
        SSLContext context = null;
        try {
            KeyStore keyStore = loadPinnedKeyStore();

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf1 = TrustManagerFactory.getInstance(tmfAlgorithm);
            // Trust comes only from the single pinned certificate in the keystore, not from the
            // system CAs. Null key managers mean no client certificate is offered, and a null
            // SecureRandom selects the default source.
            tmf1.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            context = SSLContext.getInstance("TLS");
            context.init(null, tmf1.getTrustManagers(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context.getSocketFactory();
    }


    public static String getSystemProperty(String property) {
        String propertyValue = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            @SuppressLint("SoonBlockedPrivateApi") Method get = c.getMethod("get", String.class);
            // Calls the hidden android.os.SystemProperties.get(String) by reflection. On any
            // failure the initial "" is kept, so callers such as applyScreenOrientation can call
            // equalsIgnoreCase on the result.
            propertyValue = (String) get.invoke(null, property);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.getInstance().debug("Utils", "getSystemProperty:Property  " + property + " = " + propertyValue);
        return propertyValue;
    }

    /**
     * Checks if supplied 'contetsDir' exists and is a directory and contains files
     *
     * @return boolean
     */
    public static boolean contentsExist() {
        File contentsDirFile = new File(NCSignageApp.getInstance().getContentsDir());
        AppLogger.getInstance().debug("Utils", "contentsExists: contentsDirFile.exists() = ${contentsDirFile.exists()}");
        // For an existing readable directory listFiles returns an array, even an empty one, so an
        // empty directory also gives true.
        return contentsDirFile.exists()
                && contentsDirFile.isDirectory()
                && contentsDirFile.listFiles() != null;
    }

    public static boolean isTvMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only when the current UI mode type is television; other device signals are not
        // checked.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isKnownEnvironment() {
        String baseUrl = NCSignageApp.getInstance().getBaseUrl();
        String webSocketHost = NCSignageApp.getInstance().getWebSocketHost();
        // The base URL and WebSocket host must match the same one of the four pairs; a base URL
        // from one pair with a host from another gives false.
        return
                (baseUrl.startsWith("https://digitalsignage.example")
                        && webSocketHost.startsWith("wss://digitalsignage.example:8005"))
                        ||
                        (baseUrl.startsWith("https://preprod-signage.example")
                                && webSocketHost.startsWith("wss://preprod-signage.example:8005")) ||
                        (baseUrl.startsWith("https://sit2.signage.example")
                                && webSocketHost.startsWith("ws://203.0.113.10:8006")) ||
                        (baseUrl.startsWith("https://sit1.signage.example")
                                && webSocketHost.startsWith("wss://sit1.signage.example:8005"));
    }

    public static boolean isServiceRunning(String serviceClassName, Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list. On API 26 and later getRunningServices
        // returns only the caller's own services, which is enough when checking this app's
        // service.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (services != null && services.size() > 0) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                // Matching uses the fully qualified class name, as passed in from Class.getName.
                if (serviceClassName.equals(runningServiceInfo.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }


    public static boolean deleteFile(File file) {
        // False covers both a missing file and a failed delete. A non-empty directory also fails,
        // because File.delete does not recurse.
        return file.exists() && file.delete();
    }

    public static String formatDate(String format, Date date) {
        // A new formatter is built on each call, so it is not shared between threads. The English
        // locale keeps month and day names in English whatever the device locale. An invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, new Locale("en")).format(date);
    }

    public static String getCurrentTime() {
        // Uses the same shared format that convertGmtToIst and formatDateIst output.
        return NCSignageApp.getInstance().dateTimeFormat.format(new Date());
    }

    public static long getFreeInternalSpace(Context context) {
        // Returns bytes, not MB, for the filesystem that holds the app's files directory.
        return new File(context.getFilesDir().getAbsoluteFile().toString()).getFreeSpace();

    }

    public static String formatDateIst(Date date) {
        // A null date gives "" instead of throwing.
        return date != null ? NCSignageApp.getInstance().dateTimeFormat.format(date) : "";
    }


}
