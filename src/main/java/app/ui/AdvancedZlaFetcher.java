/*
 * Fetches a zero-login session from the advance service and turns it into signage parameters.
 * ZlaFetchTask runs in the background and calls makeAdvanceZlaCall only when JioTuneManager
 * reports the carrier network. That call sends a GET with device headers, follows temporary
 * redirects, reads the body and parses it as JSON, logging a success or error event with the
 * elapsed time. Back on the main thread, onPostExecute accepts the result only if it has a
 * non-blank msisdn and is not flagged unsuccessful, then copies its tokens into
 * JioSaavnSdk.setSignageParams. Every other outcome clears JioSaavnSdk.loginInProgress.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;

public class AdvancedZlaFetcher {

  /**
   * Shared by all instances. makeAdvanceZlaCall logs it and resets it to false when the call
   * finishes, and volatile makes that write visible to other threads.
   */
  public static volatile boolean loginZlaInProgress = false;

  /** The carrier's advanced zero-login service, a setting (a run points it at a stand-in on this machine). */
  public static String advanceUrl = "http://api.service.example/v2/users/me/advance";

  /**
   * Makes the advanced ZLA call.
   *
   * @return JSONObject of the response from server or null in case of error.
   * */
  public static JSONObject makeAdvanceZlaCall(final AdvancedZlaFetcher advancedZlaFetcher) {

    DebugLog2.debug("AdvancedZLAFetcher", "makeAdvanceZLACall");

    // The start event is sent before any network work, so it is recorded even when the request
    // later fails.
    StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(),
      "android:adv_zla:start_sync", null, null);
    DebugLog2.debug("AdvancedZLAFetcher",
        "isLoginZLAInProgress is " + advancedZlaFetcher.loginZlaInProgress);

    // Start time handed to logSuccess and logError, which report the elapsed milliseconds as the
    // current time minus this value.
    final long time = System.currentTimeMillis();
    Map<String, String> headers = new HashMap<>();
    Context context = JioSaavnSdk.getNonUiAppContext();
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    // Avoids repeating the maker when the model already begins with it: manufacturer "Acme" with
    // model "Acme X1" gives "Acme X1", and with model "X1" it also gives "Acme X1".
    String deviceName = model.startsWith(manufacturer) ? model : manufacturer + " " + model;
    headers.put("x-consumption-device-name", deviceName);
    headers.put("x-device-type", "android");
    headers.put("x-device-name", model);
    // Read through the app context's content resolver and sent as the x-android-id header.
    String android_id =
      Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    headers.put("x-android-id", android_id);
    Cipher cipher = JioTuneManager.cipher;
    headers.put("app-name", "YOUR_APP_NAME");
    headers.put("Content-Type", "application/json");
    headers.put("X-API-KEY", "YOUR_API_KEY");

    // Starts empty, so any failure before a body is read leaves a string that org.json cannot
    // parse, which routes the call to logError and a null return.
    String responseString ="";
    JSONObject finalResponse = null;

    DebugLog2.debug("AdvancedZLAFetcher", "getContentWithHeaders");

    // Making HTTP request
    try {
      // The target comes from the mutable static advanceUrl, so callers can change it before the
      // call.
      URL url1 = new URL(advanceUrl);
      HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();

      BufferedReader in = null;
      int responseCode = -1;
      try {
        try {
          // The read timeout is 35 s and the connect timeout is 30 s; the same values are applied
          // again to each redirected connection.
          urlConnection.setReadTimeout(35000);
          urlConnection.setConnectTimeout(30000);
          urlConnection.setRequestMethod("GET");

          // Null keys are skipped; the same header map is sent on the first request and again on
          // each redirect.
          for (String key : headers.keySet()) {
            if (key != null) {
              urlConnection.setRequestProperty(key, headers.get(key));
            }
          }

          urlConnection.connect();
          int redirectCount = 0;

          // getResponseCode sends the request if it has not been sent and blocks until the status
          // line arrives.
          responseCode = urlConnection.getResponseCode();
          DebugLog2.info("AdvancedZLAFetcher", " response code: " + responseCode);

          // A 302 defers reading to the redirect loop. Any other status reads the input stream for
          // 200 and the error stream for every other code.
          if (responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
            if (responseCode != HttpURLConnection.HTTP_OK) {
              InputStream error = urlConnection.getErrorStream();
              in = new BufferedReader(new InputStreamReader(error));
            } else {
              InputStream responseStream = urlConnection.getInputStream();
              in = new BufferedReader(new InputStreamReader(responseStream));
            }
          }

          // Follow at most 10 temporary redirects
          while (responseCode == HttpURLConnection.HTTP_MOVED_TEMP && redirectCount < 10) {
            // Each hop opens a fresh connection to the Location header with the same timeouts,
            // method and headers. After 10 hops the loop stops even if the status is still 302.
            String location = urlConnection.getHeaderField("Location");

            urlConnection = (HttpURLConnection) new URL(location).openConnection();
            urlConnection.setReadTimeout(35000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("GET");

            for (String key : headers.keySet()) {
              if (key != null) {
                urlConnection.setRequestProperty(key, headers.get(key));
              }
            }

            urlConnection.connect();
            redirectCount++;

            responseCode = urlConnection.getResponseCode();

            // Same stream choice as the first response. A further 302 picks the error stream, but
            // the loop then moves on to the next hop.
            if (responseCode != HttpURLConnection.HTTP_OK) {
              InputStream error = urlConnection.getErrorStream();
              in = new BufferedReader(new InputStreamReader(error));
            } else {
              InputStream responseStream = urlConnection.getInputStream();
              in = new BufferedReader(new InputStreamReader(responseStream));
            }
          }

          // Lines are joined with no separator, so a multi-line body becomes one string before it
          // is parsed.
          String newLine = in.readLine();

          while (newLine != null) {
            responseString = responseString + newLine;
            newLine = in.readLine();
          }
          in.close();
        } catch (Exception e) {
          // Any exception while requesting or reading resets responseString to empty and discards
          // a partly read body.
          e.printStackTrace();
          responseString = "";
        }
      } finally {
        // Disconnects the last connection opened, whether or not reading succeeded.
        urlConnection.disconnect();
      }

    } catch (Exception e) {
    }

    // Dealing with the response
    try {
      // A body that fails to parse goes to logError with the exception message. A parsed body goes
      // to logSuccess, which still logs an error when msisdn is blank.
      finalResponse = new JSONObject(responseString);
      advancedZlaFetcher.logSuccess(responseString, time);
    } catch (Exception e) {
      String errorMessage = e.getMessage();
      advancedZlaFetcher.logError(errorMessage, time);
      e.printStackTrace();
    }

    // Reached on both the success and the failure path, because both exceptions above are caught.
    advancedZlaFetcher.loginZlaInProgress = false;
    DebugLog2.debug("AdvancedZLAFetcher",
        "changing: isLoginZLAInProgress is " + loginZlaInProgress);

    // Null whenever no JSON object could be parsed from the body.
    return finalResponse;
  }


  /**
   * Inner class, so it needs an enclosing AdvancedZlaFetcher; doInBackground passes that instance
   * to makeAdvanceZlaCall.
   */
  public class ZlaFetchTask extends AsyncTask<Void, Void, JSONObject> {

    @Override public void onPreExecute() {}


    @Override public JSONObject doInBackground(Void... params) {
      JSONObject response = null;
      try {
        // Without the carrier network no request is made. The pending-login flag is cleared and
        // null is returned, and onPostExecute clears the flag again for null.
        if (!JioTuneManager.isJioNetworkAvailable()) {
          JioSaavnSdk.loginInProgress = false;
        } else {
          response = makeAdvanceZlaCall(AdvancedZlaFetcher.this);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return response;
    }

    @Override public void onPostExecute(JSONObject jsonObject) {

      boolean isError = false;


      // A response is used only when msisdn is non-blank; otherwise the login flag is cleared.
      if (jsonObject != null && StringUtils2.isNotBlank(jsonObject.optString("msisdn"))) {
        ContentInfo loginInfo = null;
        try {
          // optString with a null fallback returns null only when the success key is absent. A
          // missing key therefore counts as success, and only an explicit false marks an error.
          if (jsonObject.optString("success", null) != null) {
            if (!jsonObject.optBoolean("success")) {
              DebugLog2.debug("AdvancedZLAFetcher", "isError in response yes");
              isError = true;
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        try {
          if (!isError) {
            // Empty default, so the user fields read below come back as empty strings when
            // sessionAttributes.user is absent.
            JSONObject userObject = new JSONObject();

            if (jsonObject.has("sessionAttributes") &&
                jsonObject.optJSONObject("sessionAttributes").has("user")) {
              userObject = jsonObject.optJSONObject("sessionAttributes").optJSONObject("user");
            }

            loginInfo = new ContentInfo(jsonObject.optString("jToken"),
                jsonObject.optString("lbCookie"),
                jsonObject.optString("ssoToken"),
                userObject.optString("subscriberId"),
                userObject.optString("commonName"),
                "",
                userObject.optString("preferredLocale"));

            String ssoLevel = userObject.optString("ssoLevel");
            String encryptedMobileNo = jsonObject.optString("msisdn");
          }
        } catch (Exception e) {
        }
        // loginInfo stays null when success was false or building it threw, and in that case login
        // is marked as no longer in progress.
        if (loginInfo != null) {
          // The signage parameters read jToken from title, lbCookie from subtitle, ssoToken from
          // imageUrl and subscriberId from actionUrl of the ContentInfo built above.
          final HashMap<String, String> sigParams = new HashMap<>();
          sigParams.put("subscriberId", loginInfo.actionUrl);
          sigParams.put("lbCookie", loginInfo.subtitle);
          sigParams.put("ssoToken", loginInfo.imageUrl);
          sigParams.put("jToken", loginInfo.title);
          JioSaavnSdk.setSignageParams(sigParams);
        } else {
          JioSaavnSdk.loginInProgress = false;
        }

      } else {
        JioSaavnSdk.loginInProgress = false;
      }
    }
  }

  /**
   * Method responsible for logging error while Advanced ZLA call.
   *
   * @param msisdn    response or error message to log
   * @param timeTaken start time of the call, in milliseconds
   */
  public void logError(String msisdn, long timeTaken) {
    try {
      // Elapsed time as a decimal string: a call started at 1000 ms and logged at 1450 ms reports
      // "time:450".
      String time = "" + (System.currentTimeMillis() - timeTaken);
      StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:adv_zla:error",
          null, "resp:" + msisdn + ";time:" + time);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Method responsible for logging success for Advanced ZLA call.
   *
   * @param result    result of the response.
   * @param timeTaken start time of the call, in milliseconds
   */
  public void logSuccess(String result, long timeTaken) {
    try {
      // Parses the raw body again. A success event needs a non-blank top-level msisdn; otherwise
      // the whole body is sent through logError.
      JSONObject jsonObject = new JSONObject(result);
      String encryptedNo = jsonObject.optString("msisdn");
      String subscriberId = jsonObject.optString("subscriberId");
      String time = "" + (System.currentTimeMillis() - timeTaken);
      if (StringUtils2.isNotBlank(encryptedNo)) {
        StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(),
          "android:adv_zla:success", null,
            "encNo:" + encryptedNo + ";subId:" + subscriberId + ";time:" + time);
      } else {
        logError(result, timeTaken);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // A parse failure also falls back to logError with the raw body as the message.
      logError(result, timeTaken);
    }
  }


}
