/*
 * Performs a phone-number login on a background thread and applies the result on the UI thread.
 * doInBackground picks one of three API calls by the request's loginType, toasts server errors
 * through the UI-thread helper, sends a success or failure stats event, and returns the parsed
 * JSON or null. onPostExecute then either reports the failure to the optional listener, or closes
 * the progress and listener dialogs. On success it also stores the parsed user state, refreshes
 * the subscription status, fetches launch data and finishes the current activity.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class PhoneLoginTask extends AsyncTask {
    /**
     * Holds the login type, phone number, token, OTP and correlation id, and only doInBackground
     * reads it.
     */
    public MobileLoginInfo loginRequest;
    /**
     * Optional: the one-argument constructor leaves it null, and on failure onPostExecute then
     * sends only the stats event.
     */
    public ActionListener loginListener;

    public PhoneLoginTask(MobileLoginInfo phoneNumberInfo) {
        this.loginRequest = phoneNumberInfo;
    }

    public PhoneLoginTask(MobileLoginInfo phoneNumberInfo, ActionListener listener) {
        this.loginRequest = phoneNumberInfo;
        this.loginListener = listener;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    public Object doInBackground(Object[] obj) {
        String[] params = (String[]) obj;
        DebugLog2.debug("onLogin", "PhnNoLoginTask: ");
        // Types 2 and 1 send a phone number with a token, and type 3 sends an OTP. Any other value
        // makes no call, leaves response null and reports a failure labelled "phone".
        byte loginType = loginRequest.loginType;
        String eventTrackString = "";
        JSONObject response = null;
        if (loginType == 2) {
            // The static current activity is read at call time and serves as the context for the
            // API call and for the toasts.
            Activity activity = SaavnActivity.currentActivity;
            { // FI-REBASE LOGIN

                String authId = ((MobileLoginInfo) loginRequest).idToken;
                String phone = ((MobileLoginInfo) loginRequest).enteredMobileNumber;
                boolean performFirehoseRegistration = ApiClient.firstLaunch;

                DebugLog2.info("firebasePhoneNumberLogin", "idToken:<redacted>");
                DebugLog2.info("firebasePhoneNumberLogin", "phoneNumber:" + phone);

                HashMap<String, String> params1 = new HashMap<String, String>();
                // The "__call" parameter selects the server method, and types 2 and 1 differ
                // mainly in this method name and in the token's parameter name.
                params1.put("__call", "user.pnLogin");

                params1.put("phone_number", phone);
                params1.put("idToken", authId);


                // Labels the stats event sent at the end. Type 1 never sets a label, so its
                // success sends no event and its failure is labelled "phone".
                eventTrackString = "phone_firebase";
                try {
                    // The API call returns its body as a string, and this runs on the background
                    // thread, so the wait does not block the UI.
                    JSONObject result = new JSONObject(ApiClient.executeApiCall(activity, params1, 2, true));
                    JSONObject error = result.optJSONObject("error");
                    // An "error" object means the server rejected the login, so its "msg" is
                    // toasted and response stays null.
                    if (error != null) {
                        String errorMsg = error.getString("msg");
                        int error_code = SaavnUtils.sdkVersion;
                        // Toasts go through the UI-thread helper because doInBackground does not
                        // run on the main thread.
                        ApiClient.showToastOnUiThread((Activity) activity,
                                errorMsg,
                                0);
                    } else {
                        JSONObject data = result.optJSONObject("data");
                        // A reply with no "data" object, or with an empty username, also counts as
                        // a failure even when it has no error object.
                        if (data == null || data.optString("username").contentEquals("")) {
                            {
                                String msg = SaavnUtils.getStringResource(R.string.loginErrorMessage);
                                int error_code = SaavnUtils.sdkVersion;
                                ApiClient.showToastOnUiThread((Activity) activity,
                                        msg,
                                        0);
                            }

                        } else {
                            //Appsflyer Code Start
                            try {
                                // The signup flag picks between a registration key and a login key
                                // for the event map.
                                boolean signup = data.optString("signup").equals("true");
                                Map<String, Object> eventValue = new HashMap<String, Object>();

                                if (signup) {
                                    eventValue.put("af_registration_method", "phone");
                                } else {
                                    eventValue.put("af_login_method", "phone");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //Appsflyer code end
                            response = result;
                        }

                    }
                } catch (Exception e) {
                    // Any exception from the call or the JSON parsing gives the generic error
                    // toast and leaves response null.
                    e.printStackTrace();
                    int error_code = SaavnUtils.sdkVersion;
                    ApiClient.showToastOnUiThread((Activity) activity,
                            "There has been an error. Please try again later.",
                            0);
                }
            }
        } else if (loginType == 3) {
            Activity activity = SaavnActivity.currentActivity;
            // Unlike types 1 and 2, the OTP login keeps whatever JSON the server returns, error
            // replies included, and shows no toast. Only an exception leaves response null.
            HashMap<String, String> params1 = MapUtils.singletonMap("__call", "user.jioOtpLogin");
            params1.put("phone_number", loginRequest.enteredMobileNumber);
            params1.put("otp", loginRequest.otp);
            params1.put("correlation_id", loginRequest.correlationId);
            eventTrackString = "phone_jio";
            try {
                String urlResponse = ApiClient.executeApiCall(activity, params1, 2, true);
                response = new JSONObject(urlResponse);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loginType == 1) {

            Activity activity = SaavnActivity.currentActivity;
            {

                String authId = ((MobileLoginInfo) loginRequest).idToken;
                String phone = ((MobileLoginInfo) loginRequest).enteredMobileNumber;
                boolean performFirehoseRegistration = ApiClient.firstLaunch;
                HashMap<String, String> params1 = new HashMap<String, String>();
                params1.put("__call", "user.appAccountsLogin");

                params1.put("phone_number", phone);
                // Type 1 sends its token as user_access_token, where type 2 sends it as idToken.
                params1.put("user_access_token", authId);
                try {
                    JSONObject result = new JSONObject(ApiClient.executeApiCall(activity, params1, 2, true));
                    JSONObject error = result.optJSONObject("error");
                    if (error != null) {
                        String errorMsg = error.getString("msg");
                        int error_code = SaavnUtils.sdkVersion;
                        ApiClient.showToastOnUiThread((Activity) activity,
                                errorMsg,
                                0);
                    } else {
                        JSONObject data = result.optJSONObject("data");
                        if (data == null || data.optString("username").contentEquals("")) {
                            {
                                String msg = SaavnUtils.getStringResource(R.string.loginErrorMessage);
                                int error_code = SaavnUtils.sdkVersion;
                                ApiClient.showToastOnUiThread((Activity) activity,
                                        msg,
                                        0);
                            }

                        } else {
                            //Appsflyer Code Start
                            try {
                                boolean signup = data.optString("signup").equals("true");
                                Map<String, Object> eventValue = new HashMap<String, Object>();

                                if (signup) {
                                    eventValue.put("af_registration_method", "phone");
                                } else {
                                    eventValue.put("af_login_method", "phone");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            //Appsflyer code end
                            response = result;
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    int error_code = SaavnUtils.sdkVersion;
                    ApiClient.showToastOnUiThread((Activity) activity,
                            "There has been an error. Please try again later.",
                            0);
                }
            }
        }
        // optString returns an empty string when "data" is absent, so this test separates replies
        // that carry data from those that do not. For example, a type 3 error reply without "data"
        // takes the failure branch.
        if (response != null && response.optString("data") != null && !response.optString("data").equals("")) {
            // a successful login without a tracking label sends no event
            if (eventTrackString.isEmpty()) {
                return response;
            }
            StatsTracker.sendContextEvent("android:success;", "validate_otp", eventTrackString, "");
        } else {
            // An empty label is replaced by "phone", so failures of type 1 and of unknown types
            // share that label.
            StatsTracker.sendContextEvent("android:failure;", "validate_otp", eventTrackString.isEmpty() ? "phone" : eventTrackString, "");
        }
        return response;
    }

    @Override
    public void onPostExecute(Object o) {
        JSONObject response = (JSONObject) o;
        super.onPostExecute(response);
        // A failure here means there is no data object. This "login" event is separate from the
        // validate_otp event sent in the background.
        if (response == null || response.optJSONObject("data") == null) {

            StatsTracker.sendContextEvent("android:failure;", "login", "phone", "");

            if (loginListener != null) {
                if (response != null) {
                    // When the server sent an error object, its "msg" goes to onToggle and the
                    // error JSON goes to onAction.
                    JSONObject error = response.optJSONObject("error");
                    if (error != null) {
                        try {
                            loginListener.onToggle(error.getString("msg"), "ERROR_SOMETHING_WENT_WRONG", true);
                            loginListener.onAction(error.toString(), "VERIFICATION_FAILED");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Without an error object, the toggle message depends on whether the reply
                        // has data with a non-empty username, and the whole reply is passed to
                        // onAction.
                        JSONObject data = response.optJSONObject("data");
                        if (data == null || data.optString("username").contentEquals("")) {
                            loginListener.onToggle("Sorry! Unable to login. Please try again.", "ERROR_SOMETHING_WENT_WRONG", true);
                        } else {
                            loginListener.onToggle("Something went wrong!", "ERROR_SOMETHING_WENT_WRONG", true);
                        }
                        loginListener.onAction(response.toString(), "VERIFICATION_FAILED");
                    }
                } else {
                    // A null response means no usable reply was produced, so the listener gets
                    // generic texts.
                    loginListener.onToggle("Something went wrong!", "ERROR_SOMETHING_WENT_WRONG", true);
                    loginListener.onAction("response is null", "VERIFICATION_FAILED");
                }

            }
        } else {
            ((SaavnActivity) SaavnActivity.currentActivity).progressHelper.dismiss();
            // When the listener is a dialog fragment, that dialog is closed on success.
            if(loginListener instanceof DialogFragment)
                ((DialogFragment) loginListener).dismiss();
            Activity activity = SaavnActivity.currentActivity;
            if (response.optJSONObject("data") == null) {
                SaavnUtils.showToast("", "Sorry! Unable to login. Please try again.", 0, 0);
            } else {
                // The stored user state is replaced by the state parsed from the reply's data
                // object.
                ApiClient.userState = ApiClient.parseUserState(response.optJSONObject("data"));
                // Subscription status is refreshed only when the parsed state counts as logged in
                // and the data includes a prostatus object.
                if(SaavnUtils.isLoggedIn() && response.optJSONObject("data").optJSONObject("prostatus") != null) {
                    SubscriptionManager.getInstance().updateFromJson(JioSaavnSdk.getNonUiAppContext(), response.optJSONObject("data").optJSONObject("prostatus"));
                }
                //not_logged_in to logged_in
                ApiClient.userState.put("user_logged_in", Integer.toString(1));
                String user_name = ApiClient.userState.get("username");
                String user_id = ApiClient.userState.get("firstname");

                if (user_id != null) {
                    if (!user_id.equals("")) {

                    }
                }
                // Refreshes launch data after the login, then finishes the activity that was
                // current.
                SaavnUtils.fetchLaunchData(activity, true, "PaywallLogInSignUpFragment");
                ((Activity) activity).finish();
            }//end of else
        }
    }
}
