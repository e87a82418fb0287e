/*
 * Collects the constants shared by the ad-serving code: request keys, response header and JSON
 * keys, endpoint strings, numeric codes, enums with string values, and one mutable logging flag.
 * Most groups are built the same way: an interface whose fields copy compile-time constants from a
 * nested final Companion class with a private constructor and a static INSTANCE. Callers can
 * therefore write either Group.KEY or Group.Companion.KEY and get the same value. Because these
 * are constant expressions, the Java compiler inlines them into calling classes, so a changed
 * value only shows up in classes rebuilt afterwards. The enums expose their stored text through
 * getters, and SupportedMimeTypes adds a lookup over its own values.
 */
package com.galsavik.jioads.util;

import kotlin.jvm.internal.Intrinsics;

/**
 * Final class with a private constructor and one static INSTANCE, so no other instance can exist;
 * every other top-level field is static, so INSTANCE carries no state of its own.
 */
public final class Constants {

    public static final Constants INSTANCE = new Constants();

    /**
     * One-letter key, distinct from MasterConfigKeys.EXPIRY ('exp'), MasterConfigKeys.PGM_EXPIRY
     * ('pgm_expiry') and InstructionResponseKeys.EXPIRY ('expiry'); the four expiry names are not
     * interchangeable.
     */
    public static final String CAMPAIGN_EXPIRY = "e";

    /**
     * Same number as DEFAULT_ERROR_CHUNK_SIZE (1536), but the two are separate constants, so
     * editing one leaves the other unchanged.
     */
    public final static int DEFAULT_URL_SIZE = 1536;

    public static final String PLACEHOLDER_PGM_ID = "pid";

    public static final String PLACEHOLDER_PGM_MEDIA = "";
    /**
     * Three status strings whose values are their own constant names in lower case, e.g.
     * PGM_NO_FILL holds 'pgm_no_fill'.
     */
    public static final String PGM_NO_FILL = "pgm_no_fill";
    public static final String PGM_SUCCESS = "pgm_success";
    public static final String PGM_REPLACED = "pgm_replaced";

    /**
     * Both are long; the video value (2000) is twice the display value (1000).
     */
    public static final long VIEWABLE_TIME_DISPLAY_AD = 1000;
    public static final long VIEWABLE_TIME_VIDEO_AD = 2000;

    /**
     * A compile-time false: the compiler folds it into any condition that reads it, so setting it
     * to true takes effect only in classes rebuilt after the change.
     */
    public static final boolean IS_AJIO_CLICK_ENABLED = false;

    /**
     * String concatenation after a number yields a full label, e.g. 20 + OFFER_TEXT gives '20%
     * Off'.
     */
    public static final String OFFER_TEXT = "% Off";

    /**
     * Percent values per their names; the native value (5) is one tenth of the default (50). In
     * int arithmetic 50 / 100 is 0, so a share must be scaled before dividing, e.g. 400 * 50 / 100
     * = 200.
     */
    public static final int IMPRESSION_FIRING_PERC_DEFAULT = 50;
    public static final int IMPRESSION_FIRING_PERC_NATIVE = 5;

    public static final int DEFAULT_ERROR_CHUNK_SIZE = 1536;

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds; the L suffix makes it long, so 30 * ONE_DAY =
     * 2,592,000,000 is computed without passing the int limit of 2,147,483,647.
     */
    public static final long ONE_DAY = 86400000L;

    public static final String JIO_STORE_CONTENT_URI_PART = "content://com.jiostore.contentprovider.DataProvider/cte";

    public static final String BPID_APPNAME = "YOUR_BPID_APP_NAME";
    /**
     * The only non-final field in the class: any code may change it at run time, and every reader
     * in the process sees the one shared value, which starts as false.
     */
    public static boolean shouldWriteLogInFile = false;
    /**
     * The UID fetch timeout (2) is half the JS targeting timeout (4); no unit is fixed here, so
     * callers supply it.
     */
    public static final long UID_FETCH_OPERATION_TIMEOUT = 2;

    public static final long JS_TARGETTING_OPERATION_TIMEOUT = 4;

    public static final int VIDEO_AD_SELECTION_THRESHOLD = 2;

    /**
     * Being Strings rather than chars, they concatenate as text: LEFT_BRACKET + 5 + RIGHT_BRACKET
     * gives '(5)', whereas the char '(' + 5 would give the int 45.
     */
    public static final String LEFT_BRACKET = "(";
    public static final String RIGHT_BRACKET = ")";

    public static final String JIOADS_PUSH_ADSERVICE_CONTENT_URI = "content://com.galsavik.stbadservice.SubscriberIdProvider/cte";

    public static final String STB_BPID_APP_NAME = "YOUR_STB_BPID_APP_NAME";
    public static final String STB_BPID_API_KEY = "YOUR_STB_BPID_API_KEY";

    /**
     * Matches the last path segment of SDKUrls.TARGETING_JS_URL; the two only agree as long as
     * both are edited together.
     */
    public static final String TARGETING_JS_FILE_NAME = "TargetingValidator.js";

    private Constants() {
        // private constructor
    }

    /**
     * First group built as interface plus Companion: the interface field copies a compile-time
     * constant, so SDKVersion.LIBRARY_VERSION is inlined into callers and a new version string
     * reaches them only after they are recompiled.
     */
    public interface SDKVersion {
        final class Companion {
            /**
             * Package-private singleton of the holder; the constants are static, so this object
             * holds no data.
             */
            static final Companion INSTANCE = new Companion();
            private Companion() {
                // private cotr of Companion
            }

            public static final String LIBRARY_VERSION = "AN-1.15.10";
        }

        String LIBRARY_VERSION = Companion.LIBRARY_VERSION;
    }

    /**
     * One log tag string, readable as LogTags.TAG or LogTags.Companion.TAG with the same result.
     */
    public interface LogTags {
        final class Companion {
            static final Companion INSTANCE = new Companion();
            private Companion() {
                // private cotr of Companion
            }

            public static final String TAG = "merc";
        }

        String TAG = Companion.TAG;
    }

    // Define URL
    public interface SDKUrls {
        /**
         * Endpoints grouped by environment suffix (DEV, SIT, STAGING or STG, PRODUCTION or PROD),
         * with VMAP variants beside the Mercury base URLs; the interface below re-exports each one
         * under the same name.
         */
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final String BASE_URL_MERCURY_DEV = "";
            public static final String BASE_URL_MERCURY_DEV_VMAP = "";
            public static final String BASE_URL_MERCURY_SIT = "";
            public static final String BASE_URL_MERCURY_SIT_VMAP = "";
            public static final String BASE_URL_MERCURY_STAGING = "";
            public static final String BASE_URL_MERCURY_STAGING_VMAP = "";
            /**
             * The production base URL and its VMAP counterpart differ only in the final file name,
             * so a host change has to be applied to both.
             */
            public static final String BASE_URL_MERCURY_PRODUCTION = "https://adserver.example/delivery/api.php";
            public static final String BASE_URL_MERCURY_PRODUCTION_VMAP = "https://adserver.example/delivery/vapi.php";
            public static final String MULTI_AD_BASE_URL_DEV = "";
            public static final String MULTI_AD_BASE_URL_PROD = "https://adserver.example/delivery/mapi.php";
            public static final String MULTI_AD_BASE_URL_SIT = "";
            public static final String MULTI_AD_BASE_URL_STAGING = "";

            public static final String MASTER_CONFIG_DEV_URL = "";
            public static final String MASTER_CONFIG_SIT_URL = "";
            public static final String MASTER_CONFIG_STG_URL = "";
            /**
             * Ends in '/', as CDN_SLOT_DETAILS_URL does, while the delivery endpoints end in a
             * file name; text appended here needs no leading slash to form a path.
             */
            public static final String MASTER_CONFIG_PROD_URL = "https://cdn.example/cfg/an/";

            public static final String CDN_SLOT_DETAILS_URL_STG = "";
            public static final String CDN_SLOT_DETAILS_URL = "https://cdn.example/prism/";

            public static final String FTTH_NETWORK_CHECK_URL = "http://api.example/ftth/v1/network/check";
            public static final String MERCURY_CONVERSION_TRIGGER_PROD = "https://conversion.example/delivery/cn.php";
            public static final String MERCURY_CONVERSION_TRIGGER_STG = "";

            public static final String MOBILE_BPID_URL = "http://api.example/v2/users/me";
            public static final String STB_BPID_URL = "http://api.example/ftth/v2/users/me";
            public static final String BPID_FILLSTATUS_URL = "https://beacon.example/beacon/anb.gif";

            /**
             * Holds the literal token <PACKAGE_NAME> in its path; nothing in this file substitutes
             * it.
             */
            public static final String CDN_ERROR_LOGGING = "https://cdn.example/err/<PACKAGE_NAME>/an_err.gif";
            public static final String TARGETING_JS_URL = "https://cdn.example/mdt/TargetingValidator.js";
        }

        /**
         * Each field is implicitly public static final and a constant expression, so SDKUrls.X and
         * SDKUrls.Companion.X are the same String and both are inlined where used.
         */
        String BASE_URL_MERCURY_DEV = Companion.BASE_URL_MERCURY_DEV;
        String BASE_URL_MERCURY_DEV_VMAP = Companion.BASE_URL_MERCURY_DEV_VMAP;
        String BASE_URL_MERCURY_SIT = Companion.BASE_URL_MERCURY_SIT;
        String BASE_URL_MERCURY_SIT_VMAP = Companion.BASE_URL_MERCURY_SIT_VMAP;
        String BASE_URL_MERCURY_STAGING = Companion.BASE_URL_MERCURY_STAGING;
        String BASE_URL_MERCURY_STAGING_VMAP = Companion.BASE_URL_MERCURY_STAGING_VMAP;
        String BASE_URL_MERCURY_PRODUCTION = Companion.BASE_URL_MERCURY_PRODUCTION;
        String BASE_URL_MERCURY_PRODUCTION_VMAP = Companion.BASE_URL_MERCURY_PRODUCTION_VMAP;

        String MULTI_AD_BASE_URL_DEV = Companion.MULTI_AD_BASE_URL_DEV;
        String MULTI_AD_BASE_URL_PROD = Companion.MULTI_AD_BASE_URL_PROD;
        String MULTI_AD_BASE_URL_SIT = Companion.MULTI_AD_BASE_URL_SIT;
        String MULTI_AD_BASE_URL_STAGING = Companion.MULTI_AD_BASE_URL_STAGING;

        String MASTER_CONFIG_DEV_URL = Companion.MASTER_CONFIG_DEV_URL;
        String MASTER_CONFIG_SIT_URL = Companion.MASTER_CONFIG_SIT_URL;
        String MASTER_CONFIG_STG_URL = Companion.MASTER_CONFIG_STG_URL;
        String MASTER_CONFIG_PROD_URL = Companion.MASTER_CONFIG_PROD_URL;
        String FTTH_NETWORK_CHECK_URL = Companion.FTTH_NETWORK_CHECK_URL;
        String MOBILE_BPID_URL = Companion.MOBILE_BPID_URL;
        String STB_BPID_URL = Companion.STB_BPID_URL;

        String MERCURY_CONVERSION_TRIGGER_PROD = Companion.MERCURY_CONVERSION_TRIGGER_PROD;
        String MERCURY_CONVERSION_TRIGGER_STG = Companion.MERCURY_CONVERSION_TRIGGER_STG;

        String CDN_SLOT_DETAILS_URL_STG = Companion.CDN_SLOT_DETAILS_URL_STG;
        String CDN_SLOT_DETAILS_URL = Companion.CDN_SLOT_DETAILS_URL;
        String BPID_FILLSTATUS_URL = Companion.BPID_FILLSTATUS_URL;
        String CDN_ERROR_LOGGING = Companion.CDN_ERROR_LOGGING;
        String TARGETING_JS_URL = Companion.TARGETING_JS_URL;
    }

    public interface ContentTypes {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * MIME strings in lower case; a Content-Type header may carry parameters such as ';
             * charset=utf-8', in which case an exact equals against the whole header value fails
             * while a startsWith check matches.
             */
            public static final String JSON = "application/json";
            public static final String HTML = "text/html";
            public static final String XML = "application/xml";
            public static final String XHTML = "application/xhtml+xml";
        }

        String JSON = Companion.JSON;
        String HTML = Companion.HTML;
        String XML = Companion.XML;
        String XHTML = Companion.XHTML;
    }

    /**
     * Short request keys; several begin with the 'md_' text that META_KEY holds on its own, such
     * as DEVICE_BRAND 'md_dvb', HOUR 'md_hr', NETWORK_TYPE 'md_nt' and SERIAL_ID 'md_srid'.
     */
    public interface AdRequestParameterKeys {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final String IS_PREBUID_APP = "pb";
            public static final String AD_SEQUENCE = "seq";
            /**
             * Not the same keys as M_DEVICE_BRAND ('br') and M_DEVICE_MODEL ('mn'); using the
             * wrong pair sends the value under a different name.
             */
            public static final String DEVICE_BRAND = "md_dvb";
            public static final String DEVICE_MODEL = "md_dvm";
            public static final String DEVICE_TYPE = "dt";
            public static final String HOUR = "md_hr";
            public static final String MINUTE = "md_min";
            /**
             * Same text 'asi' as MasterConfigKeys.ASI.
             */
            public static final String M_ZONE_ID = "asi";
            public static final String M_LATITUDE = "la";
            public static final String M_LONGITUDE = "lo";
            public static final String M_ID_TYPE = "idtype";
            public static final String M_CC = "cc";
            public static final String M_CCB = "ccb";
            public static final String M_NC = "nc";
            public static final String META_KEY = "md_";
            public static final String NETWORK_TYPE = "md_nt";
            /**
             * 'osv' differs from OS_Ver ('md_osv'); the two constants differ only in letter case
             * of their names but hold different keys.
             */
            public static final String OS_VERSION = "osv";
            public static final String PM_AD = "pmad";
            public static final String PM_MIN_DURATION = "pmnd";
            public static final String PM_MAX_DURATION = "pmxd";
            public static final String M_DATE_TIME = "trq";
            public static final String M_LIMIT_AD_TRACKING = "lt";
            public static final String M_ADV_ID = "ifa";
            public static final String M_OPERATING_SYSTEM = "os";
            public static final String M_DEVICE_BRAND = "br";
            public static final String M_DEVICE_MODEL = "mn";
            public static final String OS_Ver = "md_osv";
            public static final String SERIAL_ID = "md_srid";
            public static final String SHA1IMSI = "s1i";
            public static final String SHA2IMSI = "s2i";
            public static final String SGL = "kr2v2";
            public static final String M_Accuracy = "acc";
            public static final String PACKAGE_ADDED = "pa";
            public static final String PACKAGE_REMOVED = "pr";
            public static final String M_VMAP_ZONE_ID = "vmi";
            public static final String CONNECTION_USED = "ap";
            public static final String USER_AGENT = "ua";
            public static final String SUBSCRIBERID = "uid";
            /**
             * Two distinct error-code keys, 'ERRORCODE' in upper case and 'ec'; string matching is
             * case-sensitive, so 'errorcode' equals neither.
             */
            public static final String ERROR_CODE = "ERRORCODE";
            public static final String ERROR_CODE_1 = "ec";
            public static final String SIM_OPERATOR = "so";
            public static final String SIM_SERIAL_NUMBER = "sn";
            public static final String LOCATION_AREA_CODE = "lac";
            public static final String CELL_SITE_ID = "ce";
            public static final String TIME_ZONE = "tz";
            /**
             * Same text 'te' as MasterConfigKeys.TE.
             */
            public static final String TE = "te";
            public static final String SUPPORTED_BANNER_SIZE = "sbz";
            public static final String BANNER_SIZE = "bz";
            public static final String NETWORK_OPERATOR = "no";
            public static final String LEFTOVER_DURATION = "lod";
            public static final String CONTENT_VIDEO_LENGHT = "cvl";
            public static final String CONTENT_AD_QUEPOINTS = "cue";
            public static final String CHILD_PACKAGE = "aic";
            public static final String TV = "tv";
            /**
             * Same text 'ao' as ResponseHeaderKeys.Jio_AD_ORIENTATION.
             */
            public static final String DEVICE_ORIENTATION = "ao";
            public static final String APP_VERSION = "av";
            public static final String APP_PACKAGE = "ai";
            public static final String FUNCTION_SUPPORT = "fn";
            /**
             * Same text 'vr' as MasterConfigKeys.CONFIG_VERSION.
             */
            public static final String SDK_VERSION = "vr";
            public static final String SCREEN_HEIGHT = "sh";
            public static final String SCREEN_WIDTH = "sw";
            public static final String LOCALE = "lc";
            public static final String GEO_TIME_STAMP = "gts";



            // prism key
            public static final String PRISM_SLOT_ID = "slt";
            /**
             * The prism keys are re-exported in the interface below in the same order.
             */
            public static final String PRISM_CONTENT_ID = "cci";
            public static final String PRISM_PRIMARY_CONTENT_ID = "pci";
            public static final String PRISM_WARMUP = "wu";
            public static final String PRISM_IMAGE_SIZE = "csz";
            public static final String PRISM_VIDEO_TIMER_MARKER = "vtm";

        }

        /**
         * Companion keys are re-exported here by name; the order differs in places (OS_Ver follows
         * OS_VERSION here), which has no effect since access is by name.
         */
        String IS_PREBUID_APP = Companion.IS_PREBUID_APP;
        String AD_SEQUENCE = Companion.AD_SEQUENCE;
        String DEVICE_BRAND = Companion.DEVICE_BRAND;
        String DEVICE_MODEL = Companion.DEVICE_MODEL;
        String DEVICE_TYPE = Companion.DEVICE_TYPE;
        String HOUR = Companion.HOUR;
        String MINUTE = Companion.MINUTE;
        String M_ZONE_ID = Companion.M_ZONE_ID;
        String M_LATITUDE = Companion.M_LATITUDE;
        String M_LONGITUDE = Companion.M_LONGITUDE;
        String M_ID_TYPE = Companion.M_ID_TYPE;
        String M_CC = Companion.M_CC;
        String M_CCB = Companion.M_CCB;
        String M_NC = Companion.M_NC;
        String META_KEY = Companion.META_KEY;
        String NETWORK_TYPE = Companion.NETWORK_TYPE;
        String OS_VERSION = Companion.OS_VERSION;
        String OS_Ver = Companion.OS_Ver;
        String PM_AD = Companion.PM_AD;
        String PM_MIN_DURATION = Companion.PM_MIN_DURATION;
        String PM_MAX_DURATION = Companion.PM_MAX_DURATION;
        String M_DATE_TIME = Companion.M_DATE_TIME;
        String M_LIMIT_AD_TRACKING = Companion.M_LIMIT_AD_TRACKING;
        String M_ADV_ID = Companion.M_ADV_ID;
        String M_OPERATING_SYSTEM = Companion.M_OPERATING_SYSTEM;
        String M_DEVICE_BRAND = Companion.M_DEVICE_BRAND;
        String M_DEVICE_MODEL = Companion.M_DEVICE_MODEL;
        String SERIAL_ID = Companion.SERIAL_ID;
        String SHA1IMSI = Companion.SHA1IMSI;
        String SHA2IMSI = Companion.SHA2IMSI;
        String SGL = Companion.SGL;
        String M_Accuracy = Companion.M_Accuracy;
        String PACKAGE_ADDED = Companion.PACKAGE_ADDED;
        String PACKAGE_REMOVED = Companion.PACKAGE_REMOVED;
        String M_VMAP_ZONE_ID = Companion.M_VMAP_ZONE_ID;
        String CONNECTION_USED = Companion.CONNECTION_USED;
        String USER_AGENT = Companion.USER_AGENT;
        String SUBSCRIBERID = Companion.SUBSCRIBERID;
        String ERROR_CODE = Companion.ERROR_CODE;
        String ERROR_CODE_1 = Companion.ERROR_CODE_1;
        String SIM_OPERATOR = Companion.SIM_OPERATOR;
        String SIM_SERIAL_NUMBER = Companion.SIM_SERIAL_NUMBER;
        String LOCATION_AREA_CODE = Companion.LOCATION_AREA_CODE;
        String CELL_SITE_ID = Companion.CELL_SITE_ID;
        String TIME_ZONE = Companion.TIME_ZONE;
        String TE = Companion.TE;
        String SUPPORTED_BANNER_SIZE = Companion.SUPPORTED_BANNER_SIZE;
        String BANNER_SIZE = Companion.BANNER_SIZE;
        String NETWORK_OPERATOR = Companion.NETWORK_OPERATOR;
        String LEFTOVER_DURATION = Companion.LEFTOVER_DURATION;
        String CONTENT_VIDEO_LENGHT = Companion.CONTENT_VIDEO_LENGHT;
        String CONTENT_AD_QUEPOINTS = Companion.CONTENT_AD_QUEPOINTS;
        String CHILD_PACKAGE = Companion.CHILD_PACKAGE;
        String TV = Companion.TV;
        String DEVICE_ORIENTATION = Companion.DEVICE_ORIENTATION;
        String APP_VERSION = Companion.APP_VERSION;
        String APP_PACKAGE = Companion.APP_PACKAGE;
        String FUNCTION_SUPPORT = Companion.FUNCTION_SUPPORT;
        String SDK_VERSION = Companion.SDK_VERSION;
        String SCREEN_HEIGHT = Companion.SCREEN_HEIGHT;
        String SCREEN_WIDTH = Companion.SCREEN_WIDTH;
        String LOCALE = Companion.LOCALE;
        String GEO_TIME_STAMP = Companion.GEO_TIME_STAMP;

        // prism
        String PRISM_SLOT_ID = Companion.PRISM_SLOT_ID;
        String PRISM_CONTENT_ID = Companion.PRISM_CONTENT_ID;
        String PRISM_PRIMARY_CONTENT_ID = Companion.PRISM_PRIMARY_CONTENT_ID;
        String PRISM_WARMUP = Companion.PRISM_WARMUP;
        String PRISM_IMAGE_SIZE = Companion.PRISM_IMAGE_SIZE;
        String PRISM_VIDEO_TIMER_MARKER = Companion.PRISM_VIDEO_TIMER_MARKER;
    }

    /**
     * Metadata keys whose field names keep mixed case while the values are short lower-case codes.
     * City is 'ci', Country 'co' and Pincode 'pc', whereas MasterConfigKeys and ResponseHeaderKeys
     * use 'ct', 'cn' and 'pn'; App_Version 'avr' differs from AdRequestParameterKeys.APP_VERSION
     * 'av'.
     */
    public interface META_KEYS {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final String App_Version = "avr";
            public static final String Pincode = "pc";
            /**
             * 'lang' and Language_of_Article's 'loa' are separate keys.
             */
            public static final String Language = "lang";
            public static final String Age = "ag";
            public static final String City = "ci";
            public static final String Gender = "gn";
            public static final String Channel_ID = "chid";
            public static final String Channel_Name = "chnm";
            public static final String Content_ID = "ctid";
            public static final String Vendor = "vnm";
            public static final String Show_Name = "shnm";
            public static final String Page_Category = "pcat";
            public static final String Keywords = "kwrds";
            public static final String Genre = "gnr";
            public static final String Country = "co";
            public static final String State = "st";
            public static final String Language_of_Article = "loa";
            public static final String Is_Kids_Protected = "iskp";
            public static final String Actor = "act";
            public static final String Objects = "obj";
            public static final String Placement_Name = "pln";
            public static final String Section_Category = "scat";
            public static final String Content_Type = "ctype";


        }

        /**
         * Content_Type and Section_Category appear here in swapped order relative to the
         * Companion; access is by name, so the order has no effect.
         */
        String App_Version = Companion.App_Version;
        String Pincode = Companion.Pincode;
        String Language = Companion.Language;
        String Age = Companion.Age;
        String City = Companion.City;
        String Gender = Companion.Gender;
        String Channel_ID = Companion.Channel_ID;
        String Channel_Name = Companion.Channel_Name;
        String Content_ID = Companion.Content_ID;
        String Vendor = Companion.Vendor;
        String Show_Name = Companion.Show_Name;
        String Page_Category = Companion.Page_Category;
        String Keywords = Companion.Keywords;
        String Genre = Companion.Genre;
        String Country = Companion.Country;
        String State = Companion.State;
        String Language_of_Article = Companion.Language_of_Article;
        String Is_Kids_Protected = Companion.Is_Kids_Protected;
        String Actor = Companion.Actor;
        String Objects = Companion.Objects;
        String Placement_Name = Companion.Placement_Name;
        String Content_Type = Companion.Content_Type;
        String Section_Category = Companion.Section_Category;
    }

    public interface NetworkParams {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Network types are the Strings '1' to '7', not ints: "5".equals(5) is false, so
             * compare against String values or parse first, e.g. Integer.parseInt(IS_4G_TYPE)
             * gives 5.
             */
            public static final String WIFI_TYPE = "1";
            public static final String CARRIER_TYPE = "2";
            public static final String IS_2G_TYPE = "3";
            public static final String IS_3G_TYPE = "4";
            public static final String IS_4G_TYPE = "5";
            public static final String IS_5G_TYPE = "6";
            public static final String IS_LAN_TYPE = "7";
        }

        String WIFI_TYPE = Companion.WIFI_TYPE;
        String CARRIER_TYPE = Companion.CARRIER_TYPE;
        String IS_2G_TYPE = Companion.IS_2G_TYPE;
        String IS_3G_TYPE = Companion.IS_3G_TYPE;
        String IS_4G_TYPE = Companion.IS_4G_TYPE;
        String IS_5G_TYPE = Companion.IS_5G_TYPE;
        String IS_LAN_TYPE = Companion.IS_LAN_TYPE;
    }

    public interface MaxBitRate {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Caps per device class and network. TV values are higher than mobile for each network
             * listed, e.g. 3G gives 320 for TV against 128 for mobile, and TV WIFI and TV 5G share
             * 3500; for mobile, 5G (1200) is above WIFI (640). Tablet values are given for 2G and
             * 3G.
             */
            public static final int MAX_BITRATE_FOR_MOBILE_IN_WIFI = 640;
            public static final int MAX_BITRATE_FOR_MOBILE_IN_2G = 64;
            public static final int MAX_BITRATE_FOR_MOBILE_IN_3G = 128;
            public static final int MAX_BITRATE_FOR_MOBILE_IN_4G = 500;
            public static final int MAX_BITRATE_FOR_MOBILE_IN_5G = 1200;

            public static final int MAX_BITRATE_FOR_TABLET_IN_2G = 128;
            public static final int MAX_BITRATE_FOR_TABLET_IN_3G = 160;

            public static final int MAX_BITRATE_FOR_TV_IN_WIFI = 3500;
            public static final int MAX_BITRATE_FOR_TV_IN_2G = 160;
            public static final int MAX_BITRATE_FOR_TV_IN_3G = 320;
            public static final int MAX_BITRATE_FOR_TV_IN_4G = 2000;
            public static final int MAX_BITRATE_FOR_TV_IN_5G = 3500;
        }

        int MAX_BITRATE_FOR_MOBILE_IN_WIFI = Companion.MAX_BITRATE_FOR_MOBILE_IN_WIFI;
        int MAX_BITRATE_FOR_MOBILE_IN_2G = Companion.MAX_BITRATE_FOR_MOBILE_IN_2G;
        int MAX_BITRATE_FOR_MOBILE_IN_3G = Companion.MAX_BITRATE_FOR_MOBILE_IN_3G;
        int MAX_BITRATE_FOR_MOBILE_IN_4G = Companion.MAX_BITRATE_FOR_MOBILE_IN_4G;
        int MAX_BITRATE_FOR_MOBILE_IN_5G = Companion.MAX_BITRATE_FOR_MOBILE_IN_5G;

        int MAX_BITRATE_FOR_TABLET_IN_2G = Companion.MAX_BITRATE_FOR_TABLET_IN_2G;
        int MAX_BITRATE_FOR_TABLET_IN_3G = Companion.MAX_BITRATE_FOR_TABLET_IN_3G;

        int MAX_BITRATE_FOR_TV_IN_WIFI = Companion.MAX_BITRATE_FOR_TV_IN_WIFI;
        int MAX_BITRATE_FOR_TV_IN_2G = Companion.MAX_BITRATE_FOR_TV_IN_2G;
        int MAX_BITRATE_FOR_TV_IN_3G = Companion.MAX_BITRATE_FOR_TV_IN_3G;
        int MAX_BITRATE_FOR_TV_IN_4G = Companion.MAX_BITRATE_FOR_TV_IN_4G;
        int MAX_BITRATE_FOR_TV_IN_5G = Companion.MAX_BITRATE_FOR_TV_IN_5G;
    }

    public interface ResponseType {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Format codes 0 to 2; RESPONSE_JSON is 0, which is also the default of an int field,
             * so an int field never assigned reads as JSON.
             */
            public static final int RESPONSE_JSON = 0;
            public static final int RESPONSE_VAST = 1;
            public static final int RESPONSE_HTML = 2;
        }

        int RESPONSE_JSON = Companion.RESPONSE_JSON;
        int RESPONSE_VAST = Companion.RESPONSE_VAST;
        int RESPONSE_HTML = Companion.RESPONSE_HTML;
    }

    public interface DeviceType {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * The values 1, 2 and 4 are distinct powers of two, so no two share a bit; 3 is not a
             * device type here.
             */
            public static final int DEVICE_TYPE_MOBILE = 1;
            public static final int DEVICE_TYPE_TABLET = 2;
            public static final int DEVICE_TYPE_STB = 4;
        }

        int DEVICE_TYPE_MOBILE = Companion.DEVICE_TYPE_MOBILE;
        int DEVICE_TYPE_TABLET = Companion.DEVICE_TYPE_TABLET;
        int DEVICE_TYPE_STB = Companion.DEVICE_TYPE_STB;
    }


   public interface AdCategory {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Codes are not contiguous: 1, then 5 to 11, with no constant for 2, 3 or 4, so a
             * range check such as 1 <= x && x <= 11 also accepts those three numbers.
             */
            public static final int VIDEO_INTERSTITIAL = 1;
            public static final int VIDEO_INSTREAM = 5;
            public static final int NATIVE_INTERSTITIAL = 6;
            public static final int NATIVE_BANNER = 7;
            public static final int NATIVE_BILLBOARD = 8;
            public static final int REWARDED_INTERSTITIAL = 9;
            public static final int DYNAMIC_DISPLAY = 10;
            public static final int AUDIO_INSTREAM = 11;
        }

        int VIDEO_INTERSTITIAL = Companion.VIDEO_INTERSTITIAL;
        int VIDEO_INSTREAM = Companion.VIDEO_INSTREAM;
        int NATIVE_INTERSTITIAL = Companion.NATIVE_INTERSTITIAL;
        int NATIVE_BANNER = Companion.NATIVE_BANNER;
        int NATIVE_BILLBOARD = Companion.NATIVE_BILLBOARD;
        int REWARDED_INTERSTITIAL = Companion.REWARDED_INTERSTITIAL;
        int DYNAMIC_DISPLAY = Companion.DYNAMIC_DISPLAY;
        int AUDIO_INSTREAM = Companion.AUDIO_INSTREAM;
    }


    // GET Or Post
    public interface HTTPMethod {

        /**
         * GET to PATCH run from 0 to 7 in order; DEPRECATED_GET_OR_POST is -1, below that range,
         * so method >= GET separates it from the named methods.
         */
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final int DEPRECATED_GET_OR_POST = -1;

            public static final int GET = 0;

            public static final int POST = 1;

            public static final int PUT = 2;

            public static final int DELETE = 3;

            public static final int HEAD = 4;

            public static final int OPTIONS = 5;

            public static final int TRACE = 6;

            public static final int PATCH = 7;
        }

        int DEPRECATED_GET_OR_POST = Companion.DEPRECATED_GET_OR_POST;

        int GET = Companion.GET;

        int POST = Companion.POST;

        int PUT = Companion.PUT;

        int DELETE = Companion.DELETE;

        int HEAD = Companion.HEAD;

        int OPTIONS = Companion.OPTIONS;

        int TRACE = Companion.TRACE;

        int PATCH = Companion.PATCH;

    }

    public interface UrlSchemes {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * The scheme name without the colon, the same form Android's Uri.getScheme() returns,
             * so it compares equal to that result rather than to a prefix like 'intent:'.
             */
            public static final String INTENT = "intent";
        }

        String INTENT = Companion.INTENT;
    }


    // Ad Response header names
    public enum ResponseHeaderKeys {
        /**
         * Each constant carries the wire text that getResponseHeader() returns, which is not
         * name(): Jio_AD_TYPE yields 'at' while its name() is 'Jio_AD_TYPE'. Values mix short
         * lower-case codes with full names such as 'Content-Type', keeping their case exactly.
         * Listing order fixes ordinal() and values() order, so inserting a constant in the middle
         * shifts the ordinals after it.
         */
        Jio_AD_ORIENTATION("ao"),
        ACCEPT_ENCODING("accept-encoding"),
        Content_Type("Content-Type"),
        Jio_AD_TYPE("at"),
        Jio_MEDIA_CACHING("mdc"),
        Jio_Ad_REFRESH("adr"),
        Jio_AD_REQ_TIMEOUT("adrt"),
        Jio_MEDIA_TIMEOUT("mdt"),
        Jio_PLAYER("plr"),
        Jio_NETWORK_HIT("nwhit"),
        Jio_SKIP_DURATION("skd"),
        Jio_LOCAL_STORE("ls"),
        Jio_REWARDED("rwin"),
        Jio_ERROR_LOGGING("cls"),
        Jio_BLOCK("blk"),
        Jio_TRUSTED_APP("ae"),
        Jio_MAIN_IMAGE("mim"),
        Jio_GLOBAL_ID("mid"),
        Jio_AD_SEQUENCING_CONFIG("adseq"),
        Jio_OPEN_IN_APP("oia"),
        Jio_PRIORITY_STREAMING("strm"),
        Jio_IM("im"),
        Jio_FC("fc"),
        Jio_FCAP("fcr"),
        /**
         * 'X-Jio-FCAP' is a different text from Jio_FC ('fc'), Jio_FCAP ('fcr') and
         * RequestHeader.X_Jio_FC ('X-Jio-FC').
         */
        Jio_FCAP_MAP("X-Jio-FCAP"),
        Jio_AD_CAMPAIGN_ID("X-Jio-CampaignId"),
        /**
         * Same text 'wh' as MasterConfigKeys.DYNAMIC_DISPLAY_AD_SIZE.
         */
        Jio_DYNAMIC_WH("wh"),
        /**
         * Same constant name as MasterConfigKeys.PGM_EXPIRY but a different value ('pgm_expiry'
         * there), so the enclosing type decides which text is meant.
         */
        PGM_EXPIRY("X-Jio-PGMExpiry"),
        Jio_STATE("st"),
        Jio_CITY("ct"),
        Jio_PINCODE("pn"),
        Jio_COUNTRY("cn"),

        JIO_VCE("vce"),

        Jio_ADS_MED("med"),

        // BPID
        JIO_DATA("X-Jio-Data"),
        JIO_AD_ID("X-Jio-AdId"),

        /**
         * The semicolon after the last constant is required because a field, constructor and
         * method follow in the enum body.
         */
        Jio_ADS_VIM("vim");


        /**
         * Assigned once in the constructor and final, so each constant's text is fixed for the
         * whole run.
         */
        private final String value;

        ResponseHeaderKeys(String value) {
            this.value = value;
        }

        /**
         * Returns the stored text; no two constants here share a text, so each result identifies
         * exactly one constant.
         */
        public String getResponseHeader() {
            return value;
        }

    }

    // Fcap
    public interface RequestHeader {
        /**
         * Holds the header name 'X-Jio-FC', one letter pair shorter than
         * ResponseHeaderKeys.Jio_FCAP_MAP's 'X-Jio-FCAP'; the two are not interchangeable.
         */
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final String X_Jio_FC = "X-Jio-FC";
        }

        String X_Jio_FC = Companion.X_Jio_FC;
    }



    /**
     * getValue() gives '1' for YES and '0' for NO, while ordinals run the other way (YES 0, NO 1),
     * so ordinal() cannot stand in for getValue().
     */
    public enum KIDS_PROTECTED {
        YES("1"),
        NO("0");


        private final String value;

        KIDS_PROTECTED(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Each value currently equals its constant's name(), but getValue() keeps returning the stored
     * text even if a constant is later renamed.
     */
    public enum GENDER {
        MALE("MALE"),
        FEMALE("FEMALE"),
        OTHER("OTHER");


        private final String value;

        GENDER(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

    }

    public interface NativeAdType {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Two type labels, 'Jio' and 'UNIFIED_AD', matched in the case written.
             */
            public static final String Jio_ADTYPE = "Jio";
            public static final String Jio_ADMOB_UNIFIED_AD = "UNIFIED_AD";
        }

        String Jio_ADTYPE = Companion.Jio_ADTYPE;
        String Jio_ADMOB_UNIFIED_AD = Companion.Jio_ADMOB_UNIFIED_AD;
    }

    public interface NativeAssetByteArrayKeys {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Keys that all end in 'ByteArray', one per image asset: custom, icon, main and
             * medium.
             */
            public static final String CUSTOM_IMAGE_KEY = "customImageByteArray";
            public static final String ICON_KEY = "iconByteArray";
            public static final String MAIN_IMAGE_KEY = "mainImageByteArray";
            public static final String MEDIUM_IMAGE_KEY = "mediumImageByteArray";
        }

        String CUSTOM_IMAGE_KEY = Companion.CUSTOM_IMAGE_KEY;
        String ICON_KEY = Companion.ICON_KEY;
        String MAIN_IMAGE_KEY = Companion.MAIN_IMAGE_KEY;
        String MEDIUM_IMAGE_KEY = Companion.MEDIUM_IMAGE_KEY;

    }


    public interface PackageName {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Android package names in dotted form; JIO_GAMES is the one whose prefix differs from
             * the other four.
             */
            public static final String JIO_PAGES = "com.galsavik.web";
            public static final String LIVE_TV = "com.galsavik.stb.catv";
            public static final String JIO_TV_MOBILE ="com.galsavik.jioplay.tv";
            public static final String JIO_STB_SCREENSAVER = "com.galsavik.stb.screensaver";
            public static final String JIO_GAMES = "com.jiostb.jiogames";
        }

        String JIO_PAGES = Companion.JIO_PAGES;
        String LIVE_TV = Companion.LIVE_TV;
        String JIO_TV_MOBILE = Companion.JIO_TV_MOBILE;
        String JIO_STB_SCREENSAVER = Companion.JIO_STB_SCREENSAVER;
        String JIO_GAMES = Companion.JIO_GAMES;
    }

    public interface VastTrackingEvents {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Event names in the case written, mostly camelCase such as 'exitFullscreen' and
             * 'firstQuartile'; EVENT_MID_QUARTILE holds 'midpoint', so its value cannot be derived
             * from its name.
             */
            public static final String EVENT_EXIT_FULLSCREEN = "exitFullscreen";
            public static final String EVENT_SKIP = "skip";
            public static final String EVENT_FULLSCREEN = "fullscreen";
            public static final String EVENT_CLOSE = "close";
            public static final String EVENT_PAUSE = "pause";
            public static final String EVENT_RESUME = "resume";
            public static final String EVENT_IMPRESSION = "impression";
            public static final String EVENT_MUTE = "mute";
            public static final String EVENT_UNMUTE = "unmute";
            public static final String EVENT_START = "start";
            public static final String EVENT_MID_QUARTILE = "midpoint";
            public static final String EVENT_FIRST_QUARTILE = "firstQuartile";
            public static final String EVENT_COMPLETE = "complete";
            public static final String EVENT_THIRD_QUARTILE = "thirdQuartile";
        }

        String EVENT_EXIT_FULLSCREEN = Companion.EVENT_EXIT_FULLSCREEN;
        String EVENT_SKIP = Companion.EVENT_SKIP;
        String EVENT_FULLSCREEN = Companion.EVENT_FULLSCREEN;
        String EVENT_CLOSE = Companion.EVENT_CLOSE;
        String EVENT_PAUSE = Companion.EVENT_PAUSE;
        String EVENT_RESUME = Companion.EVENT_RESUME;
        String EVENT_IMPRESSION = Companion.EVENT_IMPRESSION;
        String EVENT_MUTE = Companion.EVENT_MUTE;
        String EVENT_UNMUTE = Companion.EVENT_UNMUTE;
        String EVENT_START = Companion.EVENT_START;
        String EVENT_MID_QUARTILE = Companion.EVENT_MID_QUARTILE;
        String EVENT_FIRST_QUARTILE = Companion.EVENT_FIRST_QUARTILE;
        String EVENT_COMPLETE = Companion.EVENT_COMPLETE;
        String EVENT_THIRD_QUARTILE = Companion.EVENT_THIRD_QUARTILE;
    }

    public interface VideoAdParameters {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final String CLOSE_DELAY = "close_delay";
            public static final String SCREEN_ORIENTATION = "screen_orientation";
            public static final String VIDEO_URL = "video_url";
        }

        String CLOSE_DELAY = Companion.CLOSE_DELAY;
        String SCREEN_ORIENTATION = Companion.SCREEN_ORIENTATION;
        String VIDEO_URL = Companion.VIDEO_URL;
    }

    public interface MemorySizeRequired {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Ints with no unit stated here; VIDEO (50) is two and a half times IMAGE (20).
             */
            public static final int IMAGE = 20;
            public static final int VIDEO = 50;
        }

        int IMAGE = Companion.IMAGE;
        int VIDEO = Companion.VIDEO;
    }

    public interface DirectoryName {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * 'JioImage' starts with a capital letter while 'jioAudio' and 'jioVideo' do not; on a
             * case-sensitive file system 'jioImage' would name a different directory.
             */
            public static final String IMAGE = "JioImage";
            public static final String AUDIO = "jioAudio";
            public static final String VIDEO = "jioVideo";
        }

        String IMAGE = Companion.IMAGE;
        String AUDIO = Companion.AUDIO;
        String VIDEO = Companion.VIDEO;
    }

    public interface OrientationType {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * One-letter codes 'l', 'p' and 'a'; XrayOrientation uses '1' and '2' instead, so the
             * two orientation sets never share a value.
             */
            public static final String LANDSCAPE = "l";
            public static final String PORTRAIT = "p";
            public static final String ADAPTIVE = "a";
        }

        String LANDSCAPE = Companion.LANDSCAPE;
        String PORTRAIT = Companion.PORTRAIT;
        String ADAPTIVE = Companion.ADAPTIVE;
    }

    public interface AdVisibility {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * INVISIBLE is 1 and VISIBLE is 2, so 0, the default of an int field, matches neither.
             */
            public static final int INVISIBLE = 1;

            public static final int VISIBLE = 2;
        }

        int INVISIBLE = Companion.INVISIBLE;

        int VISIBLE = Companion.VISIBLE;
    }
    public interface AdSize {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Three pairs reappear as DynamicDisplaySize strings: 320 by 50 as '320x50', 728 by 90
             * as '728x90' and 300 by 250 as '300x250'; NATIVE_ICON_SIZE is a single value.
             */
            public static final int MOBILE_BANNER_WIDTH = 320;
            public static final int MOBILE_BANNER_HEIGHT = 50;
            public static final int TABLET_BANNER_WIDTH = 728;
            public static final int TABLET_BANNER_HEIGHT = 90;
            public static final int BILLBOARD_WIDTH = 300;
            public static final int BILLBOARD_HEIGHT = 250;
            public static final int NATIVE_ICON_SIZE = 48;
        }

        int MOBILE_BANNER_WIDTH = Companion.MOBILE_BANNER_WIDTH;

        int MOBILE_BANNER_HEIGHT = Companion.MOBILE_BANNER_HEIGHT;

        int TABLET_BANNER_WIDTH = Companion.TABLET_BANNER_WIDTH;

        int TABLET_BANNER_HEIGHT = Companion.TABLET_BANNER_HEIGHT;

        int BILLBOARD_WIDTH = Companion.BILLBOARD_WIDTH;

        int BILLBOARD_HEIGHT = Companion.BILLBOARD_HEIGHT;

        int NATIVE_ICON_SIZE = Companion.NATIVE_ICON_SIZE;
    }
    public interface VastErrorCode {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Codes are Strings grouped by hundreds, as the names show: 1xx for XML, schema and
             * version, 2xx for player type, 3xx for wrapper, redirect and empty responses, 4xx for
             * media files. Compare them with equals; Integer.parseInt turns '401' into 401 where a
             * number is needed.
             */
            public static final String VAST_XML_PARSING_ERROR = "100";
            public static final String VAST_SCHEMA_VALIDATION_ERROR = "101";
            public static final String VAST_RESPONSE_VERSION_NOT_SUPPORTED_ERROR = "102";
            public static final String VIDEO_PLAYER_EXPECTED_DIFFERENT_TYPE_ERROR = "200";
            public static final String WRAPPER_ERROR = "300";
            public static final String VAST_REDIRECT_TIMEOUT_REACHED_ERROR = "301";
            public static final String EMPTY_VAST_RESPONSE_ERROR = "303";
            public static final String MEDIA_FILE_NOT_FOUND_ERROR = "401";
            public static final String MEDIA_DOWNLOADING_TIMEOUT_ERROR = "402";
            public static final String MEDIA_FILE_DISPLAY_ERROR = "405";
        }

        String VAST_XML_PARSING_ERROR = Companion.VAST_XML_PARSING_ERROR;
        String VAST_SCHEMA_VALIDATION_ERROR = Companion.VAST_SCHEMA_VALIDATION_ERROR;
        String VAST_RESPONSE_VERSION_NOT_SUPPORTED_ERROR = Companion.VAST_RESPONSE_VERSION_NOT_SUPPORTED_ERROR;
        String VIDEO_PLAYER_EXPECTED_DIFFERENT_TYPE_ERROR = Companion.VIDEO_PLAYER_EXPECTED_DIFFERENT_TYPE_ERROR;
        String WRAPPER_ERROR = Companion.WRAPPER_ERROR;
        String VAST_REDIRECT_TIMEOUT_REACHED_ERROR = Companion.VAST_REDIRECT_TIMEOUT_REACHED_ERROR;
        String EMPTY_VAST_RESPONSE_ERROR = Companion.EMPTY_VAST_RESPONSE_ERROR;
        String MEDIA_FILE_NOT_FOUND_ERROR = Companion.MEDIA_FILE_NOT_FOUND_ERROR;
        String MEDIA_DOWNLOADING_TIMEOUT_ERROR = Companion.MEDIA_DOWNLOADING_TIMEOUT_ERROR;
        String MEDIA_FILE_DISPLAY_ERROR = Companion.MEDIA_FILE_DISPLAY_ERROR;
    }

    public interface AdSequenceParamsKeys {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Two-letter keys except LAST_AD_REQUEST_TIME; SHOW_AD_COUNTER 'sh' has the same text
             * as AdRequestParameterKeys.SCREEN_HEIGHT, so a single map holding both groups would
             * mix them.
             */
            public static final String AD_REQUEST_SLEEP_TIME = "sl";
            public static final String AD_REQUEST_SKIP_COUNTER = "sk";
            public static final String LAST_AD_REQUEST_TIME = "last_adRequest_time";
            public static final String SHOW_AD_COUNTER = "sh";
        }

        String AD_REQUEST_SLEEP_TIME = Companion.AD_REQUEST_SLEEP_TIME;
        String AD_REQUEST_SKIP_COUNTER = Companion.AD_REQUEST_SKIP_COUNTER;
        String LAST_AD_REQUEST_TIME = Companion.LAST_AD_REQUEST_TIME;
        String SHOW_AD_COUNTER = Companion.SHOW_AD_COUNTER;
    }

    public interface MasterConfigKeys {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Config keys; some constants here share text with each other or with other groups,
             * listed next to the entries below.
             */
            public static final String ERRORS = "errors";
            public static final String CONFIG_VERSION = "vr";
            /**
             * 'exp' is distinct from SKIP_EXPIRY 'skexpiry' and PGM_EXPIRY 'pgm_expiry'.
             */
            public static final String EXPIRY = "exp";
            public static final String SKIP_EXPIRY = "skexpiry";
            public static final String TE = "te";
            public static final String ALLOCATION = "itr";
            public static final String MOD = "mod";
            public static final String PODC = "podc";


            // Campaigns
            public static final String CAMPAIGNS = "cmps";
            public static final String STATUS_URLS = "surl";

            public static final String LOCAL_STORE = "ls";
            public static final String STATUS_CODE = "statusCode";
            /**
             * URL and AD_URL both hold 'ad_url', so either name reads the same field.
             */
            public static final String URL = "ad_url";
            public static final String DOMAIN = "dom";

            // Campaign Status
            public static final String QUERY = "query";
            public static final String SUCCESS = "success";
            /**
             * A String with leading zeros: "001".equals("1") is false, so it must be matched as
             * text rather than converted to a number first.
             */
            public static final String STATUS_NO_FILL = "001";

            // Ad params
            public static final String AD_PARAMS = "ad_params";
            public static final String METHOD = "method";
            public static final String AD_URL = "ad_url";
            public static final String REQUEST_ID = "request-id";
            public static final String RESULT = "result";
            public static final String CID = "cid";
            /**
             * Same text 'st' as ResponseHeaderKeys.Jio_STATE and META_KEYS.State.
             */
            public static final String STATE = "st";
            public static final String TARGETING = "trgt";
            public static final String VIDEO_DURATION = "vd";

            // Pod
            public static final String POD = "pod";

            // Prism
            public static final String AD = "ad";
            public static final String REMAINING_DURATION = "remaining_duration";
            public static final String PROMOTIONS = "prm";

            // Prebid
            public static final String MULTI_ADS = "ma";
            public static final String DIRECT_DEAL = "dd";
            public static final String CPD = "cpd";
            public static final String WEIGHT = "wt";
            public static final String BACKUP_ADS = "bkp";
            public static final String CONFIG = "config";
            public static final String ADS = "ads";

            //Dynamic Ad
            public static final String ASI = "asi";
            public static final String DYNAMIC_DISPLAY_AD_SIZE = "wh";

            // Geo
            public static final String LOC = "loc";
            /**
             * 'ct', 'cn' and 'pn' match ResponseHeaderKeys.Jio_CITY, Jio_COUNTRY and Jio_PINCODE,
             * not the META_KEYS codes 'ci', 'co' and 'pc'.
             */
            public static final String CITY = "ct";
            public static final String COUNTRY = "cn";
            public static final String PIN = "pn";

            // Frequency Cap
            public static final String FCR = "fcr";

            // Prebuid App
            public static final String PROGRAMMATIC = "pgm";
            public static final String PGM_EXPIRY = "pgm_expiry";

            //AdPod
            public static final String CUSTOM_DATA_EXPRESSION = "cde";

            public static final String PACING = "pacing";

            //Programmatic
            public static final String MULTI_AD_CAPPING_PREF = "multiAdCappingPref";
        }

        String ERRORS = Companion.ERRORS;
        String CONFIG_VERSION = Companion.CONFIG_VERSION;

        String EXPIRY = Companion.EXPIRY;

        String SKIP_EXPIRY = Companion.SKIP_EXPIRY;
        String TE = Companion.TE;
        String ALLOCATION = Companion.ALLOCATION;

        String MOD = Companion.MOD;

        String PODC = Companion.PODC;

        String CAMPAIGNS = Companion.CAMPAIGNS;
        String STATUS_URLS = Companion.STATUS_URLS;
        String LOCAL_STORE = Companion.LOCAL_STORE;
        String STATUS_CODE = Companion.STATUS_CODE;
        String URL = Companion.URL;
        String DOMAIN = Companion.DOMAIN;
        String QUERY = Companion.QUERY;
        String SUCCESS = Companion.SUCCESS;
        String STATUS_NO_FILL = Companion.STATUS_NO_FILL;
        String AD_PARAMS = Companion.AD_PARAMS;
        String METHOD = Companion.METHOD;
        String AD_URL = Companion.AD_URL;
        String REQUEST_ID = Companion.REQUEST_ID;
        String RESULT = Companion.RESULT;
        String CID = Companion.CID;
        String STATE = Companion.STATE;
        String TARGETING = Companion.TARGETING;
        String VIDEO_DURATION = Companion.VIDEO_DURATION;
        String POD = Companion.POD;
        String AD = Companion.AD;
        String REMAINING_DURATION = Companion.REMAINING_DURATION;
        String PROMOTIONS = Companion.PROMOTIONS;
        String MULTI_ADS = Companion.MULTI_ADS;
        String DIRECT_DEAL = Companion.DIRECT_DEAL;
        String CPD = Companion.CPD;
        String WEIGHT = Companion.WEIGHT;
        String BACKUP_ADS = Companion.BACKUP_ADS;
        String CONFIG = Companion.CONFIG;

        String ADS = Companion.ADS;
        String ASI = Companion.ASI;
        String DYNAMIC_DISPLAY_AD_SIZE = Companion.DYNAMIC_DISPLAY_AD_SIZE;
        String LOC = Companion.LOC;
        String CITY = Companion.CITY;
        String COUNTRY = Companion.COUNTRY;
        String PIN = Companion.PIN;
        String FCR = Companion.FCR;

        String PROGRAMMATIC = Companion.PROGRAMMATIC;
        String PGM_EXPIRY = Companion.PGM_EXPIRY;

        String CUSTOM_DATA_EXPRESSION = Companion.CUSTOM_DATA_EXPRESSION;

        String PACING = Companion.PACING;

        String MULTI_AD_CAPPING_PREF= Companion.MULTI_AD_CAPPING_PREF;
    }


    public interface InstructionResponseKeys {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * 'expiry' is spelled out here, unlike MasterConfigKeys.EXPIRY ('exp').
             */
            public static final String INSTRUCTIONS = "instructions";
            public static final String ACTION = "action";
            public static final String EXPIRY = "expiry";
        }

        String INSTRUCTIONS = Companion.INSTRUCTIONS;

        String ACTION = Companion.ACTION;

        String EXPIRY = Companion.EXPIRY;
    }

    public interface ConfigKeys {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final String FORMAT = "fmt";
        }
        String FORMAT = Companion.FORMAT;
    }

    public interface  JioBodyJsonKeys {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * FCR and MOD carry the same text as MasterConfigKeys.FCR and MOD, while 'campaignid'
             * differs from the header name held by ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID.
             */
            public static final String CAMPAIGN_ID = "campaignid";
            public static final String FCR = "fcr";
            public static final String MOD = "mod";
        }

        String CAMPAIGN_ID = Companion.CAMPAIGN_ID;
        String FCR = Companion.FCR;
        String MOD = Companion.MOD;
    }

    public enum SupportedMimeTypes {
        /**
         * MIME strings that contains() accepts: two audio entries first, then video types and the
         * HLS playlist type 'application/x-mpegURL', whose mixed case must be matched exactly.
         */
        TYPE_MP3("mp3-audio/mpeg"),
        TYPE_AUDIO_MPEG("audio/mpeg"),
        TYPE_MP4("video/mp4"),
        TYPE_3GPP("video/3gpp"),
        TYPE_WEBM("video/webm"),
        TYPE_M3U8("application/x-mpegURL"),
        TYPE_MPEG("video/mpeg"),
        TYPE_3GP("video/3gp"),
        TYPE_3G2("video/3gpp2"),
        TYPE_MKV("video/x-matroska"),
        TYPE_TS("video/mp2ts"),
        TYPE_AVI("video/avi"),
        TYPE_DL("video/dl"),
        TYPE_DV("video/dv"),
        TYPE_FLI("video/fli"),
        TYPE_M4V("video/m4v"),
        TYPE_QUICK_TIME("video/quicktime"),
        TYPE_VND_MPEGURL("video/vnd.mpegurl"),
        TYPE_X_LA_ASF("video/x-la-asf"),
        TYPE_X_MNG("video/x-mng"),
        TYPE_MS_ASF("video/x-ms-asf"),
        TYPE_MS_WM("video/x-ms-wm"),
        TYPE_MS_WMV("video/x-ms-wmv"),
        TYPE_MS_WMX("video/x-ms-wmx"),
        TYPE_MS_WVX("video/x-ms-wvx"),
        TYPE_MSVIDEO("video/x-msvideo"),
        TYPE_SGI_MOVIE("video/x-sgi-movie"),
        TYPE_WEBX("video/x-webex");

        private final String value;

        SupportedMimeTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Static field named Companion holding the only instance the private constructor allows;
         * Java lets a field and a nested class share a name, and in
         * SupportedMimeTypes.Companion.contains(...) the name resolves to this field.
         */
        public static final Companion Companion = new Companion();

        /**
         * Holder for the lookup; unlike the other Companion classes it has no INSTANCE field,
         * because the enum's Companion field plays that part.
         */
        public static final class Companion {
            private Companion() {}
            /**
             * Linear scan over values(), a fresh copy of the 28 entries on each call, returning on
             * the first exact, case-sensitive match. Intrinsics.areEqual is null-safe, so
             * contains(null) is false since no value is null. Example: 'video/mp4' matches
             * TYPE_MP4, the third entry; 'VIDEO/MP4' and 'application/x-mpegurl' return false.
             */
            public final boolean contains(String value) {
                for (SupportedMimeTypes mimeType : SupportedMimeTypes.values()) {
                    if (Intrinsics.areEqual(mimeType.getValue(), value)) {
                        return true;
                    }
                }
                // Reached when no entry matched, including null input and any differently cased
                // text.
                return false;
            }
        }
    }
    public interface DELIVERY_TYPE {

        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Lower-case delivery words, matched as written.
             */
            public static final String DELIVERY_PROGRESSIVE = "progressive";
            public static final String DELIVERY_STREAMING = "streaming";
        }

        String DELIVERY_PROGRESSIVE = Companion.DELIVERY_PROGRESSIVE;
        String DELIVERY_STREAMING = Companion.DELIVERY_STREAMING;
    }

    public enum DynamicDisplaySize {

        /**
         * Values are WIDTHxHEIGHT with a lower-case x, width first: splitting SIZE_300x250's
         * getDynamicSize() on 'x' gives '300' and '250'.
         */
        SIZE_160x600("160x600"),
        SIZE_300x50("300x50"),
        SIZE_300x250("300x250"),
        SIZE_300x600("300x600"),
        SIZE_320x50("320x50"),
        SIZE_320x100("320x100"),
        SIZE_728x90("728x90"),
        SIZE_970x90("970x90"),
        SIZE_970x250("970x250");

        private final String value;

        DynamicDisplaySize(String value) {
            this.value = value;
        }

        public String getDynamicSize() {
            return value;
        }
    }

    public enum AdPodVariant {

        /**
         * Enum with no stored text; NONE is first, so its ordinal() is 0, and constants compare by
         * identity with == or in a switch.
         */
        NONE,
        DEFAULT_ADPOD,
        INFINITE_AD_DURATION_WITH_LOOP
    }

    public enum CompanionAdSize {

        /**
         * Names use '_' between the numbers while values use 'x', so SIZE_320_480 returns
         * '320x480'. Several sizes come as mirrored pairs, such as 320x480 and 480x320, so width
         * and height order matters.
         */
        SIZE_320_480("320x480"),
        SIZE_480_320("480x320"),
        SIZE_300_250("300x250"),
        SIZE_240_260("240x260"),
        SIZE_320_184("320x184"),
        SIZE_1024_768("1024x768"),
        SIZE_768_1024("768x1024"),
        SIZE_1920_1080("1920x1080"),
        SIZE_1080_1920("1080x1920");

        private final String value;

        CompanionAdSize(String value) {
            this.value = value;
        }

        public String getCompanionAdSize() {
            return value;
        }
    }


    public enum XrayOrientation{

        /**
         * HORIZONTAL gives '1' and VERTICAL '2' as Strings; their ordinals are 0 and 1, one lower
         * than the parsed values.
         */
        HORIZONTAL("1"),
        VERTICAL("2");

        private final String value;

        XrayOrientation(String value) {
            this.value = value;
        }

        public String getOrientation() {
            return value;
        }
    }

    public enum VideoAdType {

        /**
         * Two constants with no stored text; VOD has ordinal 0 and STREAMING 1.
         */
        VOD,
        STREAMING

    }


    public interface MediationJsonKeys {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            public static final String NETWORK_NAME = "network_name";

            public static final String TYPE = "type";

            public static final String ADNETWORK_CLASS = "adnetwork_class";

            /**
             * The key text is 'adtagcode', so the constant name AD_TAG_URL and its value differ.
             */
            public static final String AD_TAG_URL = "adtagcode";
        }

        String NETWORK_NAME = Companion.NETWORK_NAME;

        String TYPE = Companion.TYPE;

        String ADNETWORK_CLASS = Companion.ADNETWORK_CLASS;

        String AD_TAG_URL = Companion.AD_TAG_URL;

    }


    public interface MediationLocalExtraKeys {
        final class Companion {
            static final Companion INSTANCE = new Companion();

            private Companion() {
                // private cotr of Companion
            }

            /**
             * Keys mix styles: mostly lower case ('appversion', 'packagename'), camelCase for
             * 'timeOut', 'isAutoPlayEnabled', 'isInlineDisplay' and 'jioAdPartner', and upper case
             * for 'UX_TYPE'; string lookups are case-sensitive, so the exact form matters.
             * APP_VERSION here differs from AdRequestParameterKeys.APP_VERSION ('av').
             */
            public static final String APP_VERSION = "appversion";
            public static final String LANGUAGE = "language";
            public static final String GENDER = "gender";
            public static final String LOCATION = "location";
            public static final String PACKAGE_NAME = "packagename";
            public static final String AGE = "age";
            public static final String CITY = "city";
            public static final String TIMEOUT = "timeOut";
            public static final String ADV_ID = "advid";
            public static final String AD_VIEW = "adview";
            public static final String IS_AUTO_PLAY_ENABLED = "isAutoPlayEnabled";
            public static final String IS_INLINE_DISPLAY = "isInlineDisplay";
            public static final String AD_SIZE = "adsize";
            public static final String UX_TYPE = "UX_TYPE";
            public static final String JIO_AD_PARTNER = "jioAdPartner";
        }

        String APP_VERSION = Companion.APP_VERSION;
        String LANGUAGE = Companion.LANGUAGE;
        String GENDER = Companion.GENDER;
        String LOCATION = Companion.LOCATION;
        String PACKAGE_NAME = Companion.PACKAGE_NAME;
        String AGE = Companion.AGE;
        String CITY = Companion.CITY;
        String TIMEOUT = Companion.TIMEOUT;
        String ADV_ID = Companion.ADV_ID;
        String AD_VIEW = Companion.AD_VIEW;

        String IS_AUTO_PLAY_ENABLED = Companion.IS_AUTO_PLAY_ENABLED;

        String IS_INLINE_DISPLAY = Companion.IS_INLINE_DISPLAY;

        String AD_SIZE = Companion.AD_SIZE;

        String UX_TYPE = Companion.UX_TYPE;

        String JIO_AD_PARTNER = Companion.JIO_AD_PARTNER;
    }

}
