/*
 * Posts JSON status reports to the backend over HTTP and reduces each reply to a success flag.
 * sendHdmiStatus and sendDownloadedBandwidth both need the app singleton's display preference,
 * which supplies the CSRF token header; with no preference they return false without sending a
 * request. Each builds its URL through buildUrl and sends through post, where only status 200
 * counts as OK. The constructor installs a new process-wide default CookieHandler, and every
 * ApiClient created replaces it again.
 */
package app.signage.sync;

import android.content.Context;

import app.display.model.ApiResponse;
import app.network.CookieAttachInterceptor;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ApiClient {

    /**
     * post only ever assigns OK or ERROR, and no other method here sets a code.
     */
    public enum ResponseCode {OK, REQUIRE_UPDATE ,ERROR, SSL_ERROR, NETWORK_ERROR, BAD_RESPONSE, UNKNOWN_ERROR}

    private String baseUrl;
    private final String tag = getClass().getSimpleName();
    public static class ApiException extends Exception {
    }

    private Context context;
    
    public ApiClient(String baseUrl,String protocol, Context context) {
        this.baseUrl = baseUrl;
        this.context=context;
        // Replaces any JVM-wide default set earlier; OkHttp reads this default only through a
        // JavaNetCookieJar, which post does not configure.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Returns false when there is no display preference, on a non-200 reply, or on any exception,
     * because the whole body is caught; the declared ApiException does not escape.
     */
    public boolean sendHdmiStatus(boolean isHdmiConnected) throws ApiException {

        HashMap<String, String> headers=new HashMap<>();
        ApiResponse response = new ApiResponse();
        boolean isSuccess = false;
        try {
            if (NCSignageApp.getInstance().displayPreference!=null){

                JSONObject jsonObject=new JSONObject();
                jsonObject.put("display_id",NCSignageApp.getInstance().displayPreference.getDisplayId());
                // Example: true sends display_id with hdmi_status "Connected", and false sends
                // "Disconnected".
                if (isHdmiConnected)
                    jsonObject.put("hdmi_status","Connected");
                else
                    jsonObject.put("hdmi_status","Disconnected");

                // If the CSRF token is null, Headers.of in post rejects it and throws; the catch
                // below turns that into false.
                headers.put("Content-Type","application/json");
                headers.put("X-Csrf-Token",NCSignageApp.getInstance().displayPreference.getCsrfToken());

                AppLogger.getInstance().debug(tag,"Hdmi Detection API Params: "+jsonObject.toString());

                response=post(buildUrl("/v1/hdmi_detection_details"),headers,jsonObject.toString());
                AppLogger.getInstance().debug(tag,"hdmiDetectionAPI response is: "+response.toString());

                if(response.responseCode == ResponseCode.OK){
                    isSuccess = true;
                }else{
                    isSuccess = false;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return  isSuccess;
    }


    /**
     * Builds a fresh OkHttpClient on each call and blocks until the whole reply is read, so on
     * Android it must not run on the main thread.
     */
    public ApiResponse post(String url, HashMap<String, String> headers, String jsonMessage) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new CookieAttachInterceptor())
                .build();

        ApiResponse apiRes = new ApiResponse();
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        // The charset in the media type makes the string be encoded as UTF-8.
        RequestBody body = RequestBody.create(JSON, jsonMessage );


        // Headers.of rejects null names or values, and it runs before the try block, so that
        // exception reaches the caller.
        Request.Builder builder=new Request.Builder()
                .url(url)
                .headers(Headers.of(headers))
                .post(body);


        Request request = builder.build();
        // header values carry the CSRF token, so only the names are logged
        AppLogger.getInstance().debug(tag,"All headers: "+request.headers().names().toString());
        try {
            Response response = okHttpClient.newCall(request).execute();

            // Only exactly 200 maps to OK; for example, 201, 204 or 500 all become ERROR, though
            // the body is still stored.
            apiRes.responseCode = response.code()==200?ResponseCode.OK:ResponseCode.ERROR;
            // string() reads the whole body and then closes it, which also releases the response.
            apiRes.responseJson = response.body().string();
            AppLogger.getInstance().debug(tag,"Reeponse All headers: "+response.headers().names());
        }
        catch (Exception e) {
            // Any I/O or read failure gives ERROR with an empty string body, never a null one.
            apiRes.responseCode = ResponseCode.ERROR;
            apiRes.responseJson = "";
            e.printStackTrace();
        }
        return apiRes;
    }

    /**
     * Sends the already serialised JSON string unchanged. An exception from header building in
     * post is not caught here and reaches the caller.
     */
    public boolean sendDownloadedBandwidth(String jsonObject) {

        boolean isSuccess = false;
        if(NCSignageApp.getInstance().displayPreference != null){
            AppLogger.getInstance().debug(tag,"Send Files size Params: "+jsonObject);
            // The double-brace block is an anonymous HashMap subclass filled by its initializer,
            // with the same two headers that sendHdmiStatus sets.
            ApiResponse apiResponse = post(buildUrl("/v1/downloaded_bandwidth"), new HashMap<String, String>() {{
                put("Content-Type", "application/json");
                put("X-Csrf-Token", NCSignageApp.getInstance().displayPreference.getCsrfToken());
            }}, jsonObject);
            if (apiResponse.responseCode == ResponseCode.OK) {
                isSuccess = true;
            }
        }
        AppLogger.getInstance().debug(tag,"sendFilesSize: isSuccess = "+isSuccess);
        return isSuccess;

    }

    /**
     * Prefixes the app singleton's base URL, not this object's baseUrl field, so setBaseUrl does
     * not change request URLs. No separator is added, hence the leading slash.
     */
    public String buildUrl(String pathWithLeadingSlash) {
        return NCSignageApp.getInstance().getBaseUrl() + pathWithLeadingSlash;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
