/*
 * Static helpers for the ad player. Config and per-time-slot ad data are kept in the
 * SharedPreferences file named by AdLoader.bootup_shared_pref. The saved fetch time and expiry
 * decide whether config must be fetched again. Impression and tracking URLs are fired after their
 * ccb query value is rewritten. Until storeConfig has run, shouldFetchConfig asks for a fetch and
 * getScheduleSlotTime falls back to one hour. Firing goes through isNetworkAvailable, a blocking
 * socket probe, so the caller waits for it, and compress gzips a string and returns it
 * Base64-encoded.
 */
package com.galsavik.digitalsignageTv.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.galsavik.digitalsignageTv.NCSignageApp;
import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.ads.model.Ad;
import com.galsavik.digitalsignageTv.ads.model.AdData;
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.TrackingEvents;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.CRC32;
import java.util.zip.Checksum;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class Util {

    /**
     * Where isNetworkAvailable connects: a public DNS server; a run or test points it at a server
     * on this machine.
     */
    public static String probeHost = "8.8.8.8";
    public static int probePort = 53;

    /**
     * Reads the JSON list of AdData saved for the slot and deletes, for each entry, the local file
     * with the same name as its media URL.
     */
    public static void deleteExistingCache(Context context,String timeSlot) {
        String mediaAndTrackers = getMediaAndTrackers(context,timeSlot);
        // Nothing saved for the slot gives "" and nothing is deleted; Gson returns null for empty
        // input, so the loop below needs this return.
        if(mediaAndTrackers.isEmpty())
            return;
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<AdData> adDataList = gson.fromJson(mediaAndTrackers, new TypeToken<ArrayList<AdData>>(){}.getType());

        for(int i=0;i<adDataList.size();i++){
            String mediaURL = adDataList.get(i).getMediaURL();
            // Only the last path segment is kept, so a URL whose path ends in /a/clip.mp4 maps to
            // clip.mp4 in the getJioadsDir() directory, and two URLs ending in the same name map
            // to one local file.
            Uri uri = Uri.parse(mediaURL);
            File file = new File(uri.getPath());
            String filePath = NCSignageApp.getInstance().getJioadsDir() + "/" + file.getName();
            File fileToRemove = new File(filePath);
            // A file already gone is skipped, and the boolean from delete() is not checked.
            if (fileToRemove.exists()) {
                fileToRemove.delete();
            }
        }
    }

    /**
     * Reads only the first element of the "ads" array; when the network probe fails nothing is
     * fired or logged.
     */
    public static void fireImpressionUrl(Context context,String jsonOutStr, String ccbValue) {
        JsonObject jsonObject = new Gson().fromJson(jsonOutStr, JsonObject.class);
        JsonArray jsonArr = jsonObject.getAsJsonArray("ads");
        JsonElement jsonEle = jsonArr.get(0);
        Ad ad = new Gson().fromJson(jsonEle, Ad.class);
        List<String> impressionURLs = ad.getImpression();

        if(isNetworkAvailable(context)) {
            for (int i = 0; i < impressionURLs.size(); i++) {

                Uri originalUri = Uri.parse(impressionURLs.get(i));
                Set<String> queryParams = originalUri.getQueryParameterNames();

                // The query is cleared and rebuilt so only ccb changes. Example: a=1&ccb=old with
                // ccbValue 9f becomes a=1&ccb=9f, and a URL without ccb gets none added.
                // getQueryParameterNames yields each name once and getQueryParameter gives its
                // first value, so a repeated parameter comes back once.
                Uri.Builder modifiedUriBuilder = originalUri.buildUpon().clearQuery();

                for (String param : queryParams) {
                    // Check if the parameter is "ccb"
                    if (!param.equals("ccb")) {
                        modifiedUriBuilder.appendQueryParameter(param, originalUri.getQueryParameter(param));
                    } else {
                        modifiedUriBuilder.appendQueryParameter("ccb", ccbValue);
                    }
                }

                // Each request goes to a new HttpHandler whose result is not awaited, so the log
                // below records the original URL, not the rewritten one, and no response.
                HttpHandler httpHandler = new HttpHandler(context, 2, null);
                httpHandler.execute(String.valueOf(modifiedUriBuilder.build()));

                AppLogger.getInstance().debug(AdLoader.TAG, "Impression fired: " + impressionURLs.get(i));
            }
        }
    }

    /**
     * isEndCall skips the network probe, so URLs are handed off even when offline. Returns false
     * only when the probe ran and failed; true means every URL was passed to HttpHandler, not that
     * it was delivered. The ccb rewriting matches fireImpressionUrl.
     */
    public static boolean fireTrackingEvents(Context context, List<String> trackingEvents,
                                              String ccbValue, boolean isEndCall) {
        if(!isEndCall && !isNetworkAvailable(context))
            return false;

        AppLogger.getInstance().debug(AdLoader.TAG, "Firing online trackers");

        for (int i = 0; i < trackingEvents.size(); i++) {
            Uri originalUri = Uri.parse(trackingEvents.get(i));
            Set<String> queryParams = originalUri.getQueryParameterNames();

            Uri.Builder modifiedUriBuilder = originalUri.buildUpon().clearQuery();

            for (String param : queryParams) {
                // Check if the parameter is "ccb"
                if (!param.equals("ccb")) {
                    modifiedUriBuilder.appendQueryParameter(param, originalUri.getQueryParameter(param));
                } else {
                    modifiedUriBuilder.appendQueryParameter("ccb", ccbValue);
                }
            }

            HttpHandler httpHandler = new HttpHandler(context, 2, null);
            httpHandler.execute(String.valueOf(modifiedUriBuilder.build()));
        }
        return true;
    }

    /**
     * Joins current millis, package name, two random longs and yo into one string and returns its
     * CRC32 as lower-case hex without leading zeros, so the result has 1 to 8 characters; a
     * checksum of 255 gives ff.
     */
    public static String getCcbValue(Context context, String yo) {

        try {
            // Generate a unique CCB value based on the provided parameters
            Random random = new Random();
            String ccbValue = System.currentTimeMillis() + ":" +
                    context.getPackageName() + ":" + random.nextLong()
                    + ":" + random.nextLong() + yo;

            // Calculate the CRC32 checksum of the ccbValue string
            Checksum checksum = new CRC32();
            byte[] ccbBytes = ccbValue.getBytes();
            checksum.update(ccbBytes, 0, ccbBytes.length);
            long checksumValue = checksum.getValue();

            return Long.toHexString(checksumValue);
        } catch (Exception e) {
            // The fallback joins the first two characters of the package name, the first half of a
            // random long's decimal digits and the first two characters of yo; any exception
            // there, such as yo shorter than two characters, gives "".
            try {
                // If an exception occurs during the checksum calculation, use a simpler method
                Random random = new Random();
                String packageName = context.getPackageName();
                String randomValue = "" + random.nextLong();
                return packageName.substring(0, 2) + ":" + randomValue.substring(0, randomValue.length() / 2) + yo.substring(0, 2);
            } catch (Exception ignored) {
                // If everything fails, return an empty string
                return "";
            }
        }
    }

    /**
     * Missing configExpiry or slotDuration keys are stored as 0 through optInt, and the fetch time
     * is saved as time of day only, which is what shouldFetchConfig compares against.
     */
    public static boolean storeConfig(Context context, String configResponse) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AdLoader.bootup_shared_pref
                    , Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Parsing comes before apply(), so a response that is not a JSON object leaves every
            // stored key unchanged and false is returned.
            JSONObject jsonObject = new JSONObject(configResponse);
            editor.putInt("configExpiry", jsonObject.optInt("configExpiry"));
            editor.putInt("slotDuration", jsonObject.optInt("slotDuration"));
            editor.putString("configFetchTime",
                    new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date()));
            editor.putString("configResponse", configResponse);
            // apply() updates memory at once and writes to disk in the background, unlike the
            // commit() in updateMediaAndTrackers.
            editor.apply();
            return true;
        } catch (Exception e) {
            AppLogger.getInstance().error(AdLoader.TAG, "Exception in storeConfig");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when a non-empty configResponse is stored; a read failure counts as absent.
     */
    public static boolean isConfigPresent(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AdLoader.bootup_shared_pref, Context.MODE_PRIVATE);
            String retryConfigString = sharedPreferences.getString("configResponse", "");
            return retryConfigString != null && !TextUtils.isEmpty(retryConfigString);
        } catch (Exception e) {
            AppLogger.getInstance().error(AdLoader.TAG, "Exception in isConfigPresent");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Compares time of day only, so a negative difference means the fetch was made before midnight
     * and one day is added. Example: saved 23:50, now 00:10 gives 20 minutes.
     */
    public static boolean shouldFetchConfig(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AdLoader.bootup_shared_pref,
                    Context.MODE_PRIVATE);
            int configExpiry = sharedPreferences.getInt("configExpiry", 0);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
            String configFetchTime = sharedPreferences.getString("configFetchTime", null);
            // With no saved fetch time a fetch is due; any exception returns false, so no fetch.
            if (configFetchTime != null) {
                Date configFetchDate = simpleDateFormat.parse(configFetchTime);
                Date now = simpleDateFormat.parse(new SimpleDateFormat("HH:mm:ss",
                        Locale.getDefault()).format(new Date()));
                long timeDiff = now.getTime() - configFetchDate.getTime();
                if (timeDiff < 0) {
                    timeDiff += 24L * 60 * 60 * 1000;
                }
                // Whole minutes only: with configExpiry 30 and a fetch at 10:00:00, 10:29:59 gives
                // 29 and no fetch, 10:30:00 gives 30 and a fetch. An expiry of 0 makes every call
                // due.
                long minutesDiff = timeDiff / 1000 / 60;
                return minutesDiff >= configExpiry;
            }
            return true;
        } catch (Exception e) {
            AppLogger.getInstance().error(AdLoader.TAG, "Exception in shouldFetchConfig");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the slot length in seconds: slotDuration is stored in minutes, so 15 gives 900,
     * while zero, negative or missing gives 3600.
     */
    public static Long getScheduleSlotTime(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(AdLoader.bootup_shared_pref,
                Context.MODE_PRIVATE);
        int time = sharedPreferences.getInt("slotDuration", 0);
        AppLogger.getInstance().debug(AdLoader.TAG, "Scheduled timeslot from config in minutes: " + time);
        if (time > 0) {
            return (long) (time * 60);
        } else {
            return (long) 1 * 60 * 60;
        }
    }

    /**
     * Returns the string saved under the key named by timeSlot, or "" when none is saved or
     * reading fails; deleteExistingCache relies on that empty result.
     */
    public static String getMediaAndTrackers(Context context,String timeSlot) {
        String mediaAndTrackers = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AdLoader.bootup_shared_pref,
                    Context.MODE_PRIVATE);
            mediaAndTrackers = sharedPreferences.getString(timeSlot, "");
        } catch (Exception ex) {
            AppLogger.getInstance().error(AdLoader.TAG, "Exception in getRetryDuration");
            ex.printStackTrace();
        }
        return mediaAndTrackers;
    }

    public static void updateMediaAndTrackers(Context context,String adInfo, String timeSlot) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(AdLoader.bootup_shared_pref,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Replaces any earlier value for the slot; commit() blocks until the write reaches
            // disk.
            editor.putString(timeSlot,adInfo).commit();
        } catch (Exception ex) {
            AppLogger.getInstance().error(AdLoader.TAG, "Exception in updateAdCounter");
            ex.printStackTrace();
        }
    }

    /**
     * Blocks the caller until a TCP connect to probeHost:probePort succeeds or fails;
     * no timeout is set, so it can wait for the system connect timeout.
     */
    public static Boolean isNetworkAvailable(Context context) {
        // A new single-thread executor is created per call and shut down after the submit.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    // Use a socket to check for network connectivity
                    Socket socket = new Socket();
                    SocketAddress socketAddress = new InetSocketAddress(probeHost, probePort);
                    // Any failure, such as an unreachable host or a refused connection, returns
                    // false; on success the socket is closed at once, so only the connect counts.
                    socket.connect(socketAddress);
                    socket.close();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
        Future<Boolean> future = executor.submit(callable);
        // shutdown() lets the submitted task finish and then ends the thread.
        executor.shutdown();
        try {
            // get() blocks until the probe ends; an interrupt while waiting also returns false.
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Like fireImpressionUrl, reads only the first ad of the "ads" array; returns null when that
     * ad has no trackingEvents key.
     */
    public static TrackingEvents getTrackingUrls(String jsonOutStr) {
        JsonObject jsonObject = new Gson().fromJson(jsonOutStr, JsonObject.class);
        JsonArray jsonArr = jsonObject.getAsJsonArray("ads");
        JsonElement jsonEle = jsonArr.get(0);
        Ad ad = new Gson().fromJson(jsonEle, Ad.class);
        return ad.getTrackingEvents();
    }

    /**
     * Gzips the default-charset bytes of data and Base64-encodes them; null and "" come back
     * unchanged, and an IOException gives "". On API 26 and up java.util.Base64 gives one unbroken
     * line, while below it android.util.Base64.DEFAULT inserts line breaks.
     */
    public static String compress(String data) {

        if(data == null || data.length() == 0) {
            return data;
        }
        String compressedData = data;
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        try{
            GZIPOutputStream gzip = new GZIPOutputStream(obj);
            gzip.write(data.getBytes());
            gzip.close();
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
                compressedData = Base64.getEncoder().encodeToString(obj.toByteArray());
            else
                compressedData = android.util.Base64.encodeToString(obj.toByteArray(),android.util.Base64.DEFAULT);
        }
        catch (IOException e){
            e.printStackTrace();
            return "";
        }
        return compressedData;
    }
}
