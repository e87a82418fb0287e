/*
 * Holds the signed-in user's subscription status as one shared instance from getInstance and
 * derives an integer user state from it. updateFromJson loads server JSON into the fields, maps
 * type to a state through mapTypeToState, refines it through computeUserState and saves the result
 * to shared preferences; setFreeState resets to free. computeUserState checks login, connection
 * type and expiry, and also writes the static planLabel and timeLeftText. The access checks
 * hasPlusAccess, hasFullProAccess and isActiveSubscriber each recompute the state, so every call
 * can rewrite those static texts. Products come from productDetails or from the static products
 * list, and offers are looked up from offersJson and shownProducts.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class SubscriptionManager {


    public String type = null;
    public String title;
    public String subtitle;
    public long expirationTime = 0;
    public String pastState;
    /**
     * Window, in days after expiry, in which an expired state-5 user still counts as in grace for
     * isInGracePeriod. It is reset to 365 for expired data and taken from a matched product's
     * period when that period is at least 60.
     */
    public int dormantDays = 365;
    /**
     * Days after expiry that a state-3 user keeps state 3 in the connection-type-3 branch of
     * computeUserState. A matched product's gracePeriod replaces it when positive.
     */
    public int graceDays = 7;
    public JSONObject rawData;
    public JSONObject offersJson;
    public boolean offerTrial;
    public Set<String> proFeatures = new HashSet<String>();
    public String productId = null;
    public HashMap<String, String> offerCodes = null;
    public HashMap<String, ProTier> shownProducts = new HashMap<>();


    public String vendor = "";
    public String autoRenewal = "0";
    /**
     * 1 free, 2 trial, 3 pro, 4 expired with a past state other than pro, 5 expired with past
     * state pro (see mapTypeToState); computeUserState can also yield 6 for expired users still
     * inside their window.
     */
    public int userState;

    /**
     * Written by computeUserState on most paths, so the latest call, from any instance, decides
     * the shown text.
     */
    public static String planLabel = "";
    public static String timeLeftText = "";

    public ProductInfo productDetails;
    public ArrayList<ProTier> offerList = new ArrayList<>();

    public static ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
    public static SubscriptionManager instance;

    public String defaultTitle = "Pro page";
    public String extraInfo = "";

    public String tierId;

    /**
     * The parsed productDetails wins when its name is non-blank. Otherwise the first entry in
     * products whose name equals productId, ignoring case, and whose offerIds has a key equal to a
     * non-blank vendor is returned. For example, productId "plus_monthly" with vendor "google"
     * matches only a product carrying a "google" offer id. Any exception during the scan yields
     * null.
     */
    public ProductInfo findMatchingProduct() {
        ProductInfo matchedProduct = null;
        if (productDetails != null && StringUtils2.isNotBlank(productDetails.name)) {
            matchedProduct = productDetails;
        }
        if (matchedProduct == null) {
            String productId = this.productId;
            String vendor = this.vendor;
            if (vendor != null && productId != null) {
                try {
                    for (int i = 0; i < products.size(); ++i) {
                        ProductInfo p = products.get(i);
                        if (p.name.toLowerCase().equalsIgnoreCase(productId)) {
                            if (StringUtils2.isNotBlank(vendor) && p.offerIds.size() > 0
                                    && p.offerIds.containsKey(vendor)) {
                                return products.get(i);
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
        return matchedProduct;
    }

    public void setFreeState(Context context) {
        try {
            // Resets the fields and then persists them; the prostatus and product keys are removed
            // so that stale pro data does not linger in sdk_app_state.
            userState = 1;
            expirationTime = 0;
            type = "free";
            SharedPrefsHelper.putPrefString(context, "sdk_app_state",
                    "user_type", "free");
            // update expiration timestamp
            SharedPrefsHelper.putPrefInt(context, "sdk_app_state",
                    "expiration_time", (int) expirationTime);
            // update user state
            SharedPrefsHelper.putPrefInt(context, "sdk_app_state",
                    "user_state", UserStates.toPrefValue(userState));
            SharedPreferences.Editor editor = context
                    .getSharedPreferences(
                            "sdk_app_state",
                            Activity.MODE_PRIVATE).edit();
            editor.remove("prostatus");
            editor.apply();

            SharedPreferences.Editor editor2 = context
                    .getSharedPreferences(
                            "sdk_app_state",
                            Activity.MODE_PRIVATE).edit();
            editor2.remove("product");
            editor2.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the effective state, which defaults to 1 when an exception occurs, and may also move
     * the field userState from 2 to 4 or from 3 to 5 when expirationTime has passed.
     */
    public int computeUserState(Context context) {
        int state = 1;
        try {
            int connectionType = SaavnUtils.getConnectionType(context);
            // In this branch a trial past expiry returns 4 at once. A pro plan returns 5 only
            // after graceDays more days, so a pro plan that expired 3 days ago with graceDays 7
            // still comes back as 3.
            if (connectionType == 3
                    && (this.userState == 2 || this.userState == 3
                    )) {
                if (this.userState == 5
                        && isInGracePeriod()) {
                    state = 6;
                } else {

                    if (this.userState == 2 || this.userState == 3) {
                        long time = (long) (System.currentTimeMillis() / 1000);
                        if (expirationTime < time) {
                            if (this.userState == 2) {
                                return 4;
                            }
                            long gracePeriodExpiry = expirationTime
                                    + (long)(graceDays * 60 * 60 * 24);
                            if (gracePeriodExpiry < time) {
                                return 5;
                            }
                        }
                    }
                    if (!proFeatures.contains("full_pro")) {
                        planLabel = "Plus";
                    } else {
                        planLabel = "Pro";
                    }
                    timeLeftText = getTimeLeftText();
                    state = this.userState;
                }

            } else if (!SaavnUtils.isLoggedIn()) {
                state = 1;
                planLabel = "Free User";
                timeLeftText = "";
                type = "free";
                return state;
            } else if (userState == 2 || userState == 3) {

                long time = (long) (System.currentTimeMillis() / 1000);

                // Expired trial or pro states are rewritten in the field itself, so the tail block
                // below sees 4 or 5.
                if (expirationTime < time) {
                    if (this.userState == 2) {
                        this.userState = 4;
                    }
                    if (this.userState == 3) {
                        this.userState = 5;
                    }
                }
                if (expirationTime >= time) {
                    if (this.userState == 2) {
                        planLabel = "Free Trial";
                        timeLeftText = getTimeLeftText();
                        state = 2;
                    } else if (this.userState == 3) {

                        if (!proFeatures.contains("full_pro")) {
                            planLabel = "Plus";
                        } else {
                            planLabel = "Pro";
                        }
                        timeLeftText = getTimeLeftText();
                        state = 3;
                    }

                }
            }
            // Example: a pro user whose plan expired 2 days ago, on another connection type,
            // becomes 5 above. isInGracePeriod is then true with dormantDays 365, so the result is
            // 6 with the label "Free User".
            if (userState == 2
                    || userState == 3) {

            } else if (userState == 5 || userState == 4) {
                if (isInGracePeriod()) {
                    state = 6;
                    planLabel = "Free User";
                    timeLeftText = "";
                } else {
                    state = userState;
                    planLabel = "Free User";
                    timeLeftText = "";
                }
            } else if (userState == 6) {
                state = 6;
                planLabel = "Free User";
                timeLeftText = "";
            } else {
                planLabel = "Free User";
                timeLeftText = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return state;
    }

    /**
     * Both plan checks use the stored userState without recomputing it, and use
     * productDetails.category, where 1 counts as monthly and 2 as yearly.
     */
    public boolean isMonthlyPlan(){
        if(productDetails!=null && userState == 3 &&
                productDetails.category == 1){
            return true;
        }
        return false;
    }

    public boolean isYearlyPlan(){
        if(productDetails!=null && userState == 3 &&
                productDetails.category == 2){
            return true;
        }
        return false;
    }

    /**
     * Order matters here. type, proFeatures, expirationTime and pastState must be set before
     * mapTypeToState and computeUserState read them. findMatchingProduct still sees the
     * productDetails of an earlier call, because product_details is parsed only further down.
     * Logged-out users are reset to free and get "FREE".
     */
    public String updateFromJson(Context context, JSONObject data) {
        Log.i("SubscriptionManager:", "Subscription Data is: " + data.toString()
                + " * Utils.isUserLoggedIn(): " + SaavnUtils.isLoggedIn());

        if(!SaavnUtils.isLoggedIn() ){
            setFreeState(context);
            return "FREE";
        }
        String newType = data.optString("type");
        this.type = newType;
        tierId = data.optString("tier_id");

        try{
            // Features are replaced, not merged, so a feature dropped by the server also
            // disappears from the access checks.
            proFeatures.clear();
            JSONArray featureArray = data.optJSONArray("pro_features");
            if (featureArray != null && featureArray.length() > 0) {
                for (int i = 0; i < featureArray.length(); i++) {
                    try {
                        proFeatures.add(featureArray.optString((i)));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        title = data.optString("title");
        subtitle = data.optString("subtitle");
        if (userState == 2) {
            newType.equalsIgnoreCase("expired");
        }

        this.expirationTime = data.optLong("expiration_timestamp");

        //Check trial conditions
        offerTrial = (data.optString("offer_trial") != null &&
                data.optString("offer_trial").equals("yes"));

        // pastState is only refreshed for expired data and decides between states 5 and 4 in
        // mapTypeToState.
        if (type.equalsIgnoreCase("expired")) {
            pastState = data.optString("past_state");
            dormantDays = 365;
        }


        if (type.equalsIgnoreCase("pro")) {
            productId = data.optString("product");

            ProductInfo product = findMatchingProduct();
            if (product != null) {
                // Example: a matched product with period 30 and gracePeriod 0 leaves dormantDays
                // 365 and graceDays 7.
                dormantDays = product.period >= 60 ? product.period
                        : 365;
                graceDays = product.gracePeriod > 0 ? product.gracePeriod : 7;
                SharedPrefsHelper.putPrefInt(
                        JioSaavnSdk.getNonUiAppContext(), "app_state",
                        "dormant_duration", dormantDays);
                SharedPrefsHelper.putPrefInt(
                        JioSaavnSdk.getNonUiAppContext(), "app_state",
                        "grace_period", dormantDays);
            }
            SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(),
                    "app_state", "product", productId);

        }
        // mapTypeToState sets the base state from the new type, and computeUserState then adjusts
        // it for login, expiry and grace.
        userState = mapTypeToState();

        userState = computeUserState(context);

        try {
            autoRenewal = data.optString("auto_renewal");
            if (autoRenewal != null && autoRenewal.length() > 0) {
                Integer.parseInt(autoRenewal);
            }
            vendor = data.optString("vendor");

            JSONObject proProduct = data.optJSONObject("product_details");
            if (proProduct != null) {
                productDetails = new ProductInfo();
                productDetails.parseProduct(proProduct, new JSONObject());
                // The parsed product is registered under the current vendor key, so a later
                // findMatchingProduct can accept it by name alone.
                productDetails.offerIds.put(vendor, productDetails.name);
                productDetails.getIdFor("google");
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        if (type.equalsIgnoreCase("expired")) {
            isInGracePeriod();
        }


        SharedPrefsHelper.putPrefString(context, "sdk_app_state",
                "user_type", newType);
        // update pro status
        SharedPrefsHelper.putPrefString(context, "sdk_app_state",
                "prostatus", newType);
        // update expiration timestamp
        long expiration = this.expirationTime;
        try {
            SharedPreferences.Editor editor = context
                    .getSharedPreferences(
                            "sdk_app_state",
                            Activity.MODE_PRIVATE).edit();
            editor.putLong("expiration_time", expiration);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        SharedPrefsHelper.putPrefBoolean(context, "sdk_app_state",
                "offer_trial", offerTrial);

        // update user state
        SharedPrefsHelper.putPrefInt(context, "sdk_app_state",
                "user_state", UserStates.toPrefValue(userState));
        return newType;
    }

    /**
     * Created on first call and shared afterwards; the static planLabel and timeLeftText are
     * shared across instances as well.
     */
    public static SubscriptionManager getInstance() {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }

    /**
     * Returns null for tier 0 or without offersJson. Otherwise it reads offersJson[tierId or
     * "free"][ProFeatures.getProductName(tier)].product_shown and looks that name up in
     * shownProducts.
     */
    public ProTier getOfferForTier(int tier) {
        if (offersJson == null || tier == 0 || shownProducts == null)
            return null;
        String key = tierId;
        if(!StringUtils2.isNotBlank(key))
            key = "free";
        try {

            JSONObject tierData = offersJson.optJSONObject(key);
            String shownKey = ProFeatures.getProductName(tier);
            if (tierData != null) {

                JSONObject shownJson = tierData.optJSONObject(shownKey);
                if (shownJson != null) {
                    String eligible = shownJson.optString("product_shown");
                    if (StringUtils2.isNotBlank(eligible)) {
                        return shownProducts.get(eligible);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    public final String getTimeLeftText() {
        // Days remaining as a fraction, from expirationTime in seconds and the current time in
        // seconds.
        double days = (double) (expirationTime - (double) (System.currentTimeMillis() / 1000)) / (double) (60 * 60 * 24);

        // Under a day, the text switches to hours. Example: 0.5 days gives 12.00 hours, whose
        // ceiling is 12, so the text is "12 Hours Left"; 0.02 days gives 0.48 hours, ceiling 1, so
        // the text is "< 1 Hour Left".
        if (days < 1) {
            double hours = 1.0 * days * 24;
            BigDecimal roundedHours = new BigDecimal(hours).setScale(2, RoundingMode.HALF_EVEN);
            days = roundedHours.doubleValue();
            long iDays = (long) Math.ceil(days);
            if (iDays == 1)
                return "< 1 Hour Left";
            return Long.valueOf(iDays).toString() + " Hours Left";
        } else {
            // Rounding to two decimals comes before the ceiling. So 1.004 days becomes 1.00,
            // giving "< 1 Day Left", while 1.5 days becomes 2, giving "2 Days Left".
            BigDecimal roundedDays = new BigDecimal(days).setScale(2, RoundingMode.HALF_EVEN);
            days = roundedDays.doubleValue();
            long iDays = (long) Math.ceil(days);
            if (iDays == 1)
                return "< 1 Day Left";

            return Long.valueOf(iDays).toString() + " Days Left";
        }


    }

    /**
     * A purchase is pending while its payment status is still being polled.
     */
    public boolean isPurchasePending() {
        // When the poll thread has finished or was never started, this returns false.
        PaymentStatusPoller poller = PaymentStatusPoller.instance;
        return poller != null && poller.pollThread != null && poller.pollThread.isAlive();
    }

    /**
     * True only for trial (2) or pro (3). Expired users inside their grace window, state 6, count
     * as inactive.
     */
    public boolean isActiveSubscriber(Context context) {
        int userState = computeUserState(context);
        if (userState == 2 || userState == 3) {
            return true;
        }
        return false;

    }

    /**
     * An unknown or null type falls back to 1, free; "expired" depends on pastState having been
     * set before this call.
     */
    public int mapTypeToState() {
        if (type == null)
            return 1;
        if (type.equalsIgnoreCase("free"))
            return 1;
        if (type.equalsIgnoreCase("trial"))
            return 2;
        if (type.equalsIgnoreCase("pro"))
            return 3;
        if (type.equalsIgnoreCase("expired")) {
            if (pastState != null && pastState.equals("pro")) {
                return 5;
            } else {
                return 4;
            }
        }
        return 1;
    }

    /**
     * The window is measured in seconds since expirationTime: dormantDays worth for state 5 and a
     * fixed 365 days for state 4. Example: with dormantDays 365, a state-5 user is in grace until
     * 31,536,000 seconds after expiry.
     */
    public boolean isInGracePeriod() {
        if (userState == 5) {
            if (System.currentTimeMillis() / 1000 - expirationTime >= dormantDays * 60 * 60 * 24)
                return false;
            return true;
        } else if (userState == 4) {
            if (System.currentTimeMillis() / 1000 - expirationTime >= 60 * 60 * 24 * 365)
                return false;
            return true;
        }
        return false;
    }

    /**
     * Every trial user qualifies; a pro user qualifies only with the "full_pro" feature.
     */
    public boolean hasFullProAccess(){
        int state = computeUserState(JioSaavnSdk.getNonUiAppContext());
        if(state == 2)
        {
            return true;
        }else if(state == 3){
            if(proFeatures!=null){
                return proFeatures.contains("full_pro");
            }
        }
        return false;
    }



    /**
     * Looser than hasFullProAccess: a pro user with either "jtune" or "full_pro" qualifies, and
     * trial users always do.
     */
    public boolean hasPlusAccess(){
        int state = computeUserState(JioSaavnSdk.getNonUiAppContext());
        if(state == 2)
        {
            return true;
        }else if(state == 3){
            if(proFeatures!=null){
                return proFeatures.contains("jtune") || proFeatures.contains("full_pro");
            }
        }
        return false;
    }
}
