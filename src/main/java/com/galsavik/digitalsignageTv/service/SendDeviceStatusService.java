/*
 * Runs a foreground Android service that checks reachability when started and then every 20
 * minutes through a Handler, and posts a JSON status report for this display to the backend's
 * /v1/device_status endpoint. onStartCommand builds the notification, cancels any earlier loop,
 * calls checkAndSendStatus once and schedules refreshTask, which calls scheduleStatusUpdate to
 * check again and re-post itself. The upload runs on an AsyncTask worker: sendStatusSafely calls
 * sendDeviceStatus, which gathers IP, MAC, serial and build details and hands the JSON to
 * postJson. The same check reopens LoginActivity when the app is in the background and auto-launch
 * is enabled. refreshHandler and refreshTask are the state that onStartCommand and onDestroy share
 * to stop a running loop.
 */
package com.galsavik.digitalsignageTv.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.display.model.ApiResponse;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;
import com.galsavik.digitalsignageTv.R;
import com.galsavik.digitalsignageTv.mvvm.ui.login.LoginActivity;

import app.network.CookieAttachInterceptor;

import app.signage.sync.ApiClient;

import app.drarenex.AppUtils;
import app.drarenex.NetworkInfoUtil;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class SendDeviceStatusService extends Service {
    public static final Companion Companion = new Companion(null);

    /**
     * The repeating runnable; it must be assigned before the first postDelayed, because
     * scheduleStatusUpdate re-posts whatever this field holds and null-checks it.
     */
    private Runnable refreshTask;

    /**
     * Handler holding the pending refreshTask, kept so a later onStartCommand or onDestroy can
     * remove the queued callback from the same handler it was posted to.
     */
    private Handler refreshHandler;

    private final void createNotificationChannel2() {
        // Notification channels exist only from API 26; on older releases the NotificationCompat
        // builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            // The id must match the one given to NotificationCompat.Builder in onStartCommand;
            // creating a channel whose id already exists does not add a second one, so calling
            // this on every start is harmless.
            NotificationChannel notificationChannel = new NotificationChannel("Device Status Channel", "Default Channel", 4);
            getSystemService(NotificationManager.class).createNotificationChannel(notificationChannel);
        }
    }


    private final void checkAndSendStatus() {
        boolean isPingSuccess = NetworkInfoUtil.isInternetReachable();
        log("isPingSuccess: " + isPingSuccess);

        // The upload needs a reachable network, loaded display preferences and a non-empty display
        // id, which is later sent as display_id.
        if (isPingSuccess &&
                NCSignageApp.getInstance().displayPreference != null &&
                !TextUtils.isEmpty(NCSignageApp.getInstance().displayPreference.getDisplayId())) {
            // postJson attaches cookies through CookieAttachInterceptor, so with no stored cookies
            // the upload is skipped and only a debug line is written.
            if (AppUtils.getCookieList().size() > 0) {
                // onStartCommand and the Handler's callbacks both run on the main thread, so the
                // blocking HTTP call is handed to an AsyncTask worker.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public final void run() {
                        SendDeviceStatusService.sendStatusSafely(SendDeviceStatusService.this);
                    }
                });
            } else {
                AppLogger.getInstance().debug(this.getClass().getSimpleName() ,"SendDeviceStatus api " + NCSignageApp.getInstance().getResources().getString(R.string.empty_cookie_msg));
            }

        }

        // Runs whether or not an upload was started: on every check, if the app is in the
        // background, preferences exist and auto-launch is enabled, LoginActivity is started
        // again.
        if (!NCSignageApp.getInstance().isForeground && NCSignageApp.getInstance().displayPreference != null &&
                NCSignageApp.getInstance().displayPreference.isAppAutolaunchEnabled()) {
                Log.e(getClass().getSimpleName(), "Application is in foreground: " + false);
                openLoginActivity();
            }
        else {
            Log.e(getClass().getSimpleName(), "Application is in foreground: " + true);
        }
        AppUtils.getAvailableRamInMB();
    }

    /**
     * Called from the worker runnable; sneakyThrow lets any Throwable, checked or not, leave run()
     * without wrapping. sendDeviceStatus already catches Exception, so mainly Errors reach the
     * catch here.
     */
    private static final void sendStatusSafely(SendDeviceStatusService sendDeviceStatusService) {
        try {
            Intrinsics.checkNotNullParameter(sendDeviceStatusService, "this$0");
            sendDeviceStatusService.sendDeviceStatus();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    /**
     * Starts LoginActivity from the service's own context rather than from an activity.
     */
    private final void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(268435456);
        startActivity(intent);
    }

    /**
     * Body of refreshTask: run a check, then post the same runnable again after 1,200,000 ms, so
     * the loop repeats until its callback is removed. Because the re-post follows the check, each
     * interval starts when the previous check returns.
     */
    private static final void scheduleStatusUpdate(SendDeviceStatusService sendDeviceStatusService, Handler handler) {
        Intrinsics.checkNotNullParameter(sendDeviceStatusService, "this$0");
        Intrinsics.checkNotNullParameter(handler, "$handler");
        sendDeviceStatusService.checkAndSendStatus();
        Runnable runnable = sendDeviceStatusService.refreshTask;
        Intrinsics.checkNotNull(runnable);
        handler.postDelayed(runnable, 1200000);
    }

    @SuppressLint({"MissingPermission"})
    public final String getSerialNumber() {
        String serialNumber;
        if (Build.VERSION.SDK_INT >= 29) {
            serialNumber = Settings.Secure.getString(NCSignageApp.getInstance().getApplicationContext().getContentResolver(), "android_id");
            Intrinsics.checkNotNullExpressionValue(serialNumber, "{\n            Settings.S…D\n            )\n        }");
        } else if (Build.VERSION.SDK_INT >= 26) {
            serialNumber = Build.getSerial();
            Intrinsics.checkNotNullExpressionValue(serialNumber, "{\n            Build.getSerial()\n        }");
        } else {
            serialNumber = Build.SERIAL;
            Intrinsics.checkNotNullExpressionValue(serialNumber, "{\n            Build.SERIAL\n        }");
        }
        log("serialNumber :" + serialNumber);
        return serialNumber;
    }


    /**
     * Gathers every non-loopback address from all interfaces, split into IPv4 and IPv6 lists, and
     * formats them as one string with an IPV4= part and then an IPV6= part.
     */
    public final String getIpAddresses() {
        List<String> ipv4Addresses = new ArrayList<>();
        List<String> ipv6Addresses = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        log("getIpV4AndV6: non loopback ip address = " + inetAddress.getHostAddress());
                        if (inetAddress instanceof Inet4Address) {
                            String hostAddress = inetAddress.getHostAddress();
                            Intrinsics.checkNotNullExpressionValue(hostAddress, "inetAddress.getHostAddress()");
                            ipv4Addresses.add(hostAddress);
                        } else if (inetAddress instanceof Inet6Address) {
                            String hostAddress2 = inetAddress.getHostAddress();
                            Intrinsics.checkNotNullExpressionValue(hostAddress2, "inetAddress.getHostAddress()");
                            // Skip scoped (link-local) addresses such as "fe80::1%wlan0"
                            if (!StringsKt.contains(hostAddress2, "%", false)) {
                                String hostAddress3 = inetAddress.getHostAddress();
                                Intrinsics.checkNotNullExpressionValue(hostAddress3, "inetAddress.getHostAddress()");
                                ipv6Addresses.add(hostAddress3);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            log(e.toString());
        }

        String ipAddress = "";
        if (!ipv4Addresses.isEmpty()) {
            ipAddress = "IPV4=";
            for (String s : ipv4Addresses) {
                // trimIndent drops the blank first and last lines and the shared 16-space indent,
                // so each address appends "address,\n" to the string.
                ipAddress = ipAddress + StringsKt.trimIndent("\n                " + s.trim() + ",\n                \n                ");
            }
        }
        if (!ipv6Addresses.isEmpty()) {
            String ipV4IpAddress = ipAddress + "IPV6=";
            for (String s : ipv6Addresses) {
                ipV4IpAddress = ipV4IpAddress + StringsKt.trimIndent("\n                " + s.trim() + ",\n                \n                ");
            }

            ipAddress = ipV4IpAddress.substring(0, ipV4IpAddress.length() - 2);
            Intrinsics.checkNotNullExpressionValue(ipAddress, "this as java.lang.String…ing(startIndex, endIndex)");
        }
        return ipAddress;
    }

    /**
     * Looks only at the interface named wlan0, ignoring case, and returns the fallback
     * 02:00:00:00:00:00 when there is no such interface, it has no hardware address, or
     * enumeration throws.
     */
    public final String getMacAddress() {
        final String defaultMacAddress = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> asIterable = Collections.list(NetworkInterface.getNetworkInterfaces());

            Intrinsics.checkNotNullExpressionValue(asIterable, "list(NetworkInterface.getNetworkInterfaces())");
            for (NetworkInterface networkInterface : asIterable) {
                if (StringsKt.equals(networkInterface.getName(), "wlan0", true)) {
                    byte[] hardwareAddress = networkInterface.getHardwareAddress();
                    if (hardwareAddress == null) {
                        return defaultMacAddress;
                    }
                    StringBuilder sb = new StringBuilder();
                    int length = hardwareAddress.length;
                    int i = 0;
                    while (i < length) {
                        byte b = hardwareAddress[i];
                        i++;
                        StringCompanionObject companionObject = StringCompanionObject.INSTANCE;
                        // Each byte becomes two uppercase hex digits and a colon: bytes 0x1A,
                        // 0x2B, 0x3C give "1A:2B:3C:", and the deletion below drops the last colon
                        // to give "1A:2B:3C".
                        String format = String.format("%02X:", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                        sb.append(format);
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    return sb.toString();
                }
            }
            return defaultMacAddress;
        } catch (Exception unused) {
        }
        return defaultMacAddress;
    }

    /**
     * Sends the JSON synchronously on a new OkHttpClient and maps the result into ApiResponse: OK
     * only for HTTP 200, ERROR for any other status, and ERROR with an empty body on any
     * exception. The call blocks, so it belongs off the main thread.
     */
    public final ApiResponse postJson(String url, String json) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new CookieAttachInterceptor()).build();
        ApiResponse apiResponse = new ApiResponse();
        Request request = null;
        RequestBody requestBody = RequestBody.Companion.create(MediaType.Companion.get("application/json; charset=utf-8"), json);
        String csrfToken = NCSignageApp.getInstance().displayPreference.getCsrfToken();
        // The request is built only when a CSRF token is stored; otherwise request stays null,
        // checkNotNull inside the try below throws, and the catch turns that into an ERROR
        // response with no network call. A null auth token instead fails here, outside the try,
        // and propagates to the caller.
        if (csrfToken != null) {
            Request.Builder requestBuilder = new Request.Builder().url(url);
            String authToken = NCSignageApp.getInstance().displayPreference.getAuthToken();
            Intrinsics.checkNotNull(authToken);
            request = requestBuilder.header("stb-Token", authToken).header("X-Csrf-Token", csrfToken).header("Content-Type", "application/json").post(requestBody).build();
        }

        try {
            Intrinsics.checkNotNull(request);
            Response response = client.newCall(request).execute();

            if (response.code() == 200) {
                apiResponse.responseCode = ApiClient.ResponseCode.OK;
            } else {
                apiResponse.responseCode = ApiClient.ResponseCode.ERROR;
            }

            // The body is read for every status, so error responses also carry the server's text
            // in responseJson.
            ResponseBody body = response.body();
            Intrinsics.checkNotNull(body);
            apiResponse.responseJson = body.string();
            AppLogger.getInstance().debug(this.getClass().getSimpleName(),"Reeponse post: " + response);
        } catch (Exception e) {
            apiResponse.responseCode = ApiClient.ResponseCode.ERROR;
            apiResponse.responseJson = "";
            e.printStackTrace();
        }

        return apiResponse;
    }


    /**
     * Returns true only when preferences exist and postJson reports OK. Missing preferences give
     * false with no request, and any exception on the way, including one thrown by postJson before
     * its own try, is caught and also gives false.
     */
    public final boolean sendDeviceStatus() throws ApiClient.ApiException, JSONException {
        boolean isSuccess = false;
        try {
            if (NCSignageApp.getInstance().displayPreference != null) {
                JSONObject statusJson = new JSONObject();

                statusJson.put("device_ip", getIpAddresses());

                statusJson.put("device_name", Build.MODEL + " " + Build.BRAND);

                statusJson.put("display_id", NCSignageApp.getInstance().displayPreference.getDisplayId());

                statusJson.put("firm_version", Build.DISPLAY);

                // Always sent as an empty string; the connection type is not detected.
                statusJson.put("internet_type", "");

                statusJson.put("mac_id", getMacAddress());

                statusJson.put("os_version", Build.VERSION.RELEASE);

                statusJson.put("serial_num", getSerialNumber());

                log("sendDeviceStatus: body= " + statusJson);
                // The endpoint is the app's base URL with /v1/device_status appended directly.
                ApiResponse response = postJson(NCSignageApp.getInstance().getBaseUrl() + "/v1/device_status", statusJson.toString());

                AppLogger.getInstance().debug(this.getClass().getSimpleName(),"sendDeviceStatus response is: " + response);
                isSuccess = (response != null ? response.responseCode : null) == ApiClient.ResponseCode.OK;
                log("sendDeviceStatus: isSuccess = " + isSuccess);
            }
            return isSuccess;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String inputExtra;
        // The notification text is the string extra inputExtra, or empty when the intent or the
        // extra is missing.
        if ((intent != null ? intent.getStringExtra("inputExtra") : null) != null) {
             inputExtra = intent != null ? intent.getStringExtra("inputExtra") : null;
            Intrinsics.checkNotNull((Object) inputExtra);
        } else {
             inputExtra = "";
        }
        createNotificationChannel2();
        Notification notification = new NotificationCompat.Builder(this, "Device Status Channel").setContentTitle("Device Status").setContentText(inputExtra).setSmallIcon(R.drawable.new_app_logo).build();
        Intrinsics.checkNotNullExpressionValue(notification, "Builder(this, CHANNEL_ID…ent)\n            .build()");

        // The same notification id is used on every start, so a repeated start replaces the
        // existing notification instead of adding another.
        startForeground(1, notification);
        if (this.refreshHandler != null && this.refreshTask != null) {
            this.refreshHandler.removeCallbacks(this.refreshTask);
        }
        // A Handler built without a Looper binds to the calling thread's Looper, here the main
        // thread, so refreshTask and the checks it triggers run there.
        Handler handler = new Handler();
        this.refreshHandler = handler;
        // The first check runs immediately; refreshTask then waits the full interval before the
        // second.
        checkAndSendStatus();

        // Repeats the status check every 20 minutes
        this.refreshTask = new Runnable() {
            @Override
            public void run() {
                scheduleStatusUpdate(SendDeviceStatusService.this, handler);
            }
        };

        Runnable runnable = this.refreshTask;
        Intrinsics.checkNotNull(runnable);
        handler.postDelayed(runnable, 1200000);

        return 1;
    }


    /**
     * Only null-checks message and writes nothing, so the log calls in this class produce no
     * output; AppLogger and Log.e are the calls that write.
     */
    public final void log(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Removing the pending callback ends the loop; without it the main-thread Handler would
        // keep calling checkAndSendStatus on the destroyed service every 20 minutes.
        if (this.refreshHandler != null && this.refreshTask != null) {
            this.refreshHandler.removeCallbacks(this.refreshTask);
        }
        super.onDestroy();
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(t) so the
        // compiler sees that path end.
        throw (T) thrown;
    }

    /**
     * Holds no members; its public constructor takes a marker argument only to reach the private
     * one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
