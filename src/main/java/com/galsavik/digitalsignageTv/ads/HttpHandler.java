/*
 * Sends one HTTP request per instance on an AsyncTask background thread, then acts on the result
 * on the UI thread. Request type 1 POSTs the JSON in params[1] to the URL in params[0]; any other
 * type sends a GET to params[0]. doInBackground keeps a 200 reply body in the response field, and
 * onPostExecute reads that same field. Types 1 and 2 only log the body. Every other type treats it
 * as a new configuration: it stops AdLoader's cancel timer, saves the body through
 * Util.storeConfig and asks AdLoader to show an ad, or falls back to a stored configuration or
 * reports an error to the listener.
 */
package com.galsavik.digitalsignageTv.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galsavik.digitalsignageTv.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHandler extends AsyncTask<String, Void, String> {
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private String TAG = getClass().getName();

    private Context context;

    /* 0 fetches the configuration, 1 posts tracker data, 2 fires a tracker */
    private int requestType;

    /**
     * Set only when the reply is 200; it stays null for other statuses and for failures.
     */
    private String response;

    /**
     * May be null, and then configuration errors are not reported anywhere.
     */
    private AdLoader.NetworkListener networkListener;

    private long startTime = 0;

    /**
     * Stays 0 when no status arrives, for example when the connection fails.
     */
    private int responseCode = 0;

    public HttpHandler(Context context, int requestType, AdLoader.NetworkListener networkListener) {
        this.context = context;
        this.networkListener = networkListener;
        this.requestType = requestType;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection httpURLConnection = null;
        // POST branch with 20-second connect and read timeouts. A missing params[1] throws inside
        // this try, is caught, and leaves the result null.
        if (this.requestType == 1) {
            try {
                URL url = new URL(params[0]);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(20000);
                httpURLConnection.setConnectTimeout(20000);
                httpURLConnection.setInstanceFollowRedirects(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
                httpURLConnection.connect();
                // The writer is closed in finally, before the status is read, so the body is
                // complete before the server's reply is awaited.
                BufferedWriter bufferedWriter = null;
                try {
                    bufferedWriter = new BufferedWriter(new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8"));
                    bufferedWriter.write(params[1]);
                    bufferedWriter.flush();
                } finally {
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    }
                }
                // Only exactly 200 keeps the body; 204 or any redirect status left after following
                // leaves the response null.
                this.responseCode = httpURLConnection.getResponseCode();
                AppLogger.getInstance().debug(this.TAG, "Http response code for Tracker Firing: " + this.responseCode);
                if (this.responseCode == 200) {
                    this.response = readStream(httpURLConnection.getInputStream());
                    AppLogger.getInstance().debug(this.TAG, "Http server_response2022-04-22 16:22:09.711 17194-17194/com.galsavik.sample D/BootUpAds: Tracker Response: {\"statusCode\":200,\"success\":true,\"result\":[\"Impressions are received successfully\"],\"errors\":[]}\n: " + this.response);
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e3) {
                e3.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        } else {
            // Every type other than 1, including 0 and 2, is a GET with 5-second timeouts, and
            // params[1] is ignored.
            try {
                URL url2 = new URL(params[0]);
                AppLogger.getInstance().debug(this.TAG, "url: " + url2);
                httpURLConnection = (HttpURLConnection) url2.openConnection();
                httpURLConnection.setConnectTimeout(5000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setReadTimeout(5000);
                httpURLConnection.setInstanceFollowRedirects(true);
                httpURLConnection.connect();
                this.responseCode = httpURLConnection.getResponseCode();
                AppLogger.getInstance().debug(this.TAG, "Http response code: " + this.responseCode);
                if (this.responseCode == 200) {
                    this.response = readStream(httpURLConnection.getInputStream());
                }
            } catch (MalformedURLException e4) {
                e4.printStackTrace();
            } catch (IOException e5) {
                e5.printStackTrace();
            } catch (Exception e6) {
                e6.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }
        }
        // The result is the body of a 200 answer, and null for any other answer or a failure.
        return this.response;
    }

    /**
     * Joins lines with no separator because readLine drops line endings, so "a\nb" becomes "ab".
     * It decodes with the platform default charset, and on a read error it returns the text
     * gathered so far.
     */
    private String readStream(InputStream inputStream) {
        StringBuffer stringBuffer = new StringBuffer();
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Runs on the main thread with the value doInBackground returned, which is the same as the
     * response field.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            int i = this.requestType;
            if (i == 1) {
                AppLogger.getInstance().debug(this.TAG, "Tracker Response: " + this.response);
            } else if (i == 2) {
                AppLogger.getInstance().debug(this.TAG, "Tracker Response: " + this.response);
            } else {
                AppLogger.getInstance().debug(this.TAG, "Response: " + this.response);
                // Any configuration reply, even a failed one, stops AdLoader's timer and sets its
                // cancelled flag.
                if (AdLoader.getInstance().mAdCanceltimer != null) {
                    AppLogger.getInstance().debug(this.TAG, "Stopping the timer...");
                    AdLoader.getInstance().mAdCanceltimer.cancel();
                    AdLoader.getInstance().isAdCancelTimerCancelled = true;
                }
                // The requestType check sends every type other than 0, 1 and 2 down this fallback
                // path even when a body arrived. For example, type 0 with an empty body falls
                // back, while type 0 with a body goes on to storeConfig.
                if (this.response == null || TextUtils.isEmpty(this.response) || this.requestType != 0) {
                    // On a failed fetch, an ad is still requested if an older configuration is
                    // stored; otherwise the listener gets NO_CONFIGURATION.
                    if (Util.isConfigPresent(this.context)) {
                        AppLogger.getInstance().debug(this.TAG, "Failure while fetching New config, hence showing ad with old config");
                        AdLoader.getInstance().handleAdRequest(this.context);
                    } else if (this.networkListener != null) {
                        this.networkListener.onAdError("NO_CONFIGURATION", "No configuration data available");
                    }
                } else if (Util.storeConfig(this.context, this.response)) {
                    AdLoader.getInstance().handleAdRequest(this.context);
                } else if (this.networkListener != null) {
                    this.networkListener.onAdError("INCORRECT_CONFIGURATION", "Incorrect configuration data");
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().error(this.TAG, "Exception in HttpHandler: ");
            e.printStackTrace();
        }
    }
}
