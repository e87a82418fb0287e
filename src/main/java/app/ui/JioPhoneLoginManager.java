/*
 * Runs the phone-number OTP flow against the shared login state held in auth. showMessage stores
 * the number, cancels an OTP request still running and starts a new OtpRequestTask. Its background
 * step calls the send-OTP API only for login type 3 and records a success or failure event. Its
 * main-thread step copies the correlation id, OTP duration and remaining attempts into auth and
 * reports to the listener. onStatusChanged then stores the entered OTP and starts PhoneLoginTask
 * with the same auth.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Requests OTPs for phone number login and hands the results to the screen's listener.
 */
public class JioPhoneLoginManager extends VerificationHandler {
    /**
     * Holds the latest request, so a new number can cancel one still in flight.
     */
    public OtpRequestTask otpTask;
    public static JioPhoneLoginManager instance;
    /**
     * Either "send_otp" or "resend_otp". The value is reported with the stats event of the next
     * OTP request.
     */
    public String otpType = "send_otp";


    /**
     * Stores the received OTP and starts the phone login task.
     *
     * @param status : OTP
     */
    @Override
    public void onStatusChanged(String status) {
        // The OTP goes into auth before the login task starts, because that task receives the same
        // auth object.
        JioPhoneLoginManager.this.auth.otp = status;

        SaavnUtils.hideKeyboard(SaavnActivity.currentActivity);
        // Reset so that a later request reports "send_otp" unless it again comes from the OTP
        // screen.
        otpType = "send_otp";

        AsyncTask aTask = new PhoneLoginTask(auth, presenter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Stores the entered number and requests an OTP for it.
     *
     * @param phoneNumber    : Mobile number
     * @param activityState: Activity instance
     */
    @Override
    public void showMessage(String phoneNumber, Activity activityState) {
        auth.enteredMobileNumber = phoneNumber;
        auth.identifier = phoneNumber;
        DebugLog2.info("JioPhoneLoginManager", "in JioPhoneLoginManager/verifyPN" + phoneNumber);
        // Only a RUNNING task is cancelled. A cancelled AsyncTask runs onCancelled instead of
        // onPostExecute, so its listener is not called.
        if (otpTask != null && otpTask.getStatus() == AsyncTask.Status.RUNNING) {
            otpTask.cancel(true);
            otpTask = null;
        }
        // A request made while the OTP screen is the presenter counts as a resend.
        if (presenter instanceof LoginOtpFragment) {
            otpType = "resend_otp";
        }
        otpTask = new OtpRequestTask(auth, presenter);
        otpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Sends the OTP request and reports the outcome to the listener.
     */
    public class OtpRequestTask extends AsyncTask {
        public MobileLoginInfo loginState;
        public ActionListener callback;

        /**
         * @param mobileLoginState: Login State of the user
         * @param successListener:  Listener
         */
        public OtpRequestTask(MobileLoginInfo mobileLoginState, ActionListener successListener) {
            this.loginState = mobileLoginState;
            this.callback = successListener;

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Calls the send OTP API for Jio logins and records the result.
         *
         * @param params: unused
         * @return the API response, or null if none was received
         */
        @Override
        public Object doInBackground(Object[] params) {
            String[] name = (String[]) params;
            LogBuilder.appendAndLog(StringBuilderUtil.create("mobile number:"), loginState.enteredMobileNumber, "JioPhoneLoginManager");
            JSONObject jsonObject = null;
            // For any login type other than 3 no call is made. jsonObject stays null, a failure
            // event is sent and null is returned.
            if (loginState.loginType == 3) {
                Activity contextObj = SaavnActivity.currentActivity;
                HashMap params1 = MapUtils.singletonMap("__call", "jio.sendOtp");
                params1.put("phone_number", loginState.enteredMobileNumber);
                try {
                    String response = ApiClient.executeApiCall(contextObj, params1, 2, true);
                    jsonObject = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String value = loginState.loginType == 3 ? "phone_jio" : "phone_firebase";

            String message;
            String status;
            // optString returns "" for a missing key, so success requires a non-empty "data"
            // value.
            if (jsonObject != null && jsonObject.optString("data") != null && !jsonObject.optString("data").equals("")) {
                message = otpType;
                status = StringBuilderUtil.create("mob:").append(loginState.enteredMobileNumber).toString();
                StatsTracker.sendContextEvent("android:success;", message, value, status);
            } else {
                status = otpType;
                // For example, a response with msg "Invalid number" yields "err_msg:Invalid
                // number". With no response the text is just "err_msg:".
                message = StringBuilderUtil.create("err_msg:").append(jsonObject != null ? jsonObject.optString("msg") : "").toString();
                StatsTracker.sendContextEvent("android:failure;", status, value, message);

            }
            return jsonObject;
        }

        /**
         * Saves the OTP details from a valid response and notifies the listener.
         *
         * @param result: API response
         */
        @Override
        public void onPostExecute(Object result) {
            JSONObject response = (JSONObject) result;
            Handler handler = new Handler(Looper.getMainLooper());
            try {
                // A null result throws on toString and ends in the catch branch, which reports
                // ERROR_EXCEPTION.
                if (StringUtils2.isNotBlank(response.toString())) {
                    DebugLog2.info("JioPhoneLoginManager", "Response:" + response.toString());
                    // onPostExecute already runs on the main thread, so posting defers the error
                    // handling until after this method returns.
                    if (response.has("status") && !(response.get("status") == null) && response.get("status").equals("error")) {
                        ErrorResponseTask task = new ErrorResponseTask(JioPhoneLoginManager.this, response);
                        try {
                            handler.post(task);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.has("data")) {
                        // getJSONObject throws if "data" is not an object, and a non-numeric
                        // attempts value makes parseInt throw. In both cases, fields stored before
                        // the throw stay in auth.
                        JSONObject jsonObject = response.getJSONObject("data");
                        if (jsonObject.has("correlation_id"))
                            auth.correlationId = jsonObject.get("correlation_id").toString();
                        if (jsonObject.has("otpDuration"))
                            auth.otpDuration = jsonObject.get("otpDuration").toString();
                        if (jsonObject.has("remainingOtpAttempts"))
                            auth.remainingOtpAttempts = Integer.parseInt(jsonObject.get("remainingOtpAttempts").toString());
                        // A correlation id in auth is what counts as success. Without it the
                        // listener gets a toast error followed by VERIFICATION_FAILED.
                        if (callback != null && auth.correlationId != null) {
                            callback.onRefresh();
                        } else if (callback != null && auth.correlationId == null) {
                            callback.onToggle("Something went wrong!", "ERROR_SOMETHING_WENT_WRONG", true);
                            callback.onAction(response.toString(), "VERIFICATION_FAILED");
                        }
                    }
                } else {
                    if (callback == null)
                        return;
                    callback.onToggle("Empty response", "ERROR_EMPTY_RESPONSE", true);
                    callback.onAction("Empty response", "VERIFICATION_FAILED");
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    showVerificationError(e, "ERROR_EXCEPTION");
                    callback.onAction(e.getMessage(), "ERROR_EXCEPTION");
                }
            } finally {
                // Clearing the callback in finally means the listener is told at most once and is
                // not kept by the finished task.
                callback = null;
            }

        }
    }


    /**
     * @return the current login state
     */
    @Override
    public MobileLoginInfo getAuth() {
        return auth;
    }

}
