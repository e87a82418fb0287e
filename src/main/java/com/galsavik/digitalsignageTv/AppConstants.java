/*
 * Holds app-wide settings as public static fields: character and product code strings, session
 * cookie and key names, timeouts and intervals, orientation names, the default portal URL, a USB
 * permission action string and a server environment enum.
 */
package com.galsavik.digitalsignageTv;

public class AppConstants {

    public static String alphanumericChars = "AaBbCcDdEeFfGgHhIiJjKkLlMmNnOoPpQqRrSsTtUuVvWwXxYyZz1234567890";
    /**
     * The codes are joined with no separator, and defaultProductCode is its last part.
     */
    public static String jsbProductCodes = "JSB3000JSB20211JSBB210JSBJ100";
    public static String defaultProductCode = "JSBJ100";

    public static String sessionCookieName = "_digital_signage_session";
    public static String sessionKeyName = "js_digital_signage_session";

    public static String apiKey = "YOUR_API_KEY";
    public static String adsProviderName = "JioAds";

    public static long shortTimeoutMillis = 20000L;

    public static long shortDelayMillis = 2500L;
    /**
     * 30 × 60 × 1000 = 1800000 ms; the next field and halfHourRetryMillis hold the same value.
     */
    public static long halfHourMillis = 1800000L;
    public static long halfHourIntervalMillis = 1800000L;

    public static long halfHourRetryMillis = 1800000L;
    /**
     * Measured in seconds, not milliseconds: 2 × 86400 = 172800.
     */
    public static long twoDaySeconds = 172800L;
    public static long fiveMinuteMillis = 300000L;
    public static long twoMinuteMillis = 120000L;

    public static int maxItems = 100;

    public static String defaultName = "Default";


    public static String portraitOrientation = "portrait";
    public static String landscapeOrientation = "landscape";
    public static String portraitFlippedOrientation = "portraitFlipped";

    public static int defaultCounter = 0;

    public static String baseUrl = "https://portal.example";
    /**
     * Built from the package name when this class is first initialized, so that must happen after
     * NCSignageApp.onCreate has set the application instance, or getInstance returns null here.
     */
    public static final String usbPermissionAction = NCSignageApp.getInstance().getPackageName() + ".action.USB_PERMISSION";

    public static String screenshotFileName = "screenshot.JPEG";

    public enum ServerEnvironment {
        PRODUCTION,
        PREPROD,
        SIT2,
        SIT1,
        STANDALONE
    }
}
