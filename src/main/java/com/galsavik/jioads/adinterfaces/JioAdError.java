/*
 * Carries an ad error as a code, a title and a description, plus a blocked-request time. Instances
 * are built by the single factory held in Companion, which the two static getJioAdError overloads
 * call. One overload copies the code, the constant name and the message from a JioAdErrorType; the
 * other stores only a raw code. Code and title have private setters, so they are fixed once the
 * factory returns, while the description and the blocked time stay writable by callers.
 */
package com.galsavik.jioads.adinterfaces;

/**
 * A class representing JioAdError objects, containing error codes and descriptions.
 * This class provides methods to retrieve error information related to JioAds.
 */
public final class JioAdError {

    /**
     * The error code associated with the JioAdError.
     */
    private String errorCode;

    /**
     * The error title associated with the JioAdError.
     */
    private String errorTitle;

    /**
     * The description of the error associated with the JioAdError.
     */
    private String errorDescription;

    /**
     * Time for which the ad request is blocked.
     */
    private int requestBlockedTime;

    /**
     * Sole factory instance; its constructor is private, so every error goes through this object.
     */
    public static final JioAdErrorFactory Companion = new JioAdErrorFactory();

    /**
     * Builds a fully populated error from an enum constant; for example ERROR_NOFILL yields code
     * m104, title ERROR_NOFILL and description No Fill.
     */
    public static final JioAdError getJioAdError(JioAdErrorType errorType){
        return Companion.createError(errorType);
    }

    /**
     * Stores the given code without matching it to an enum constant, so title and description stay
     * null even for a known code such as m104.
     */
    public static final JioAdError getJioAdError(String errorCode){
        return Companion.createErrorFromCode(errorCode);
    }

    public static final class JioAdErrorFactory {

        /**
         * Private, so the static Companion field is the only instance.
         */
        private JioAdErrorFactory(){

        }

        /**
         * A null type throws NullPointerException at the getErrorCode call, so no error is
         * returned.
         */
        public final JioAdError createError(JioAdErrorType jioAdErrorType){
            JioAdError error = new JioAdError();
            error.setErrorCode(jioAdErrorType.getErrorCode());
            // The title is the constant's Java name, so renaming a constant changes the title
            // callers see.
            error.setErrorTitle(jioAdErrorType.name());
            error.setErrorDescription(jioAdErrorType.getErrorMessage());
            return error;
        }

        /**
         * Leaves the title and description null and requestBlockedTime at 0; callers reading those
         * fields must handle the nulls.
         */
        public final JioAdError createErrorFromCode(String errorCode){
            JioAdError error = new JioAdError();
            error.setErrorCode(errorCode);
            return error;
        }
    }

    public final String getErrorCode() {
        return errorCode;
    }

    public final String getErrorTitle() {
        return errorTitle;
    }

    public final String getErrorDescription() {
        return errorDescription;
    }

    /**
     * Code and title setters are private; within this class only the nested factory calls them, so
     * they do not change after creation.
     */
    private final void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    private final void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    /**
     * Public, unlike the code and title setters, so callers may replace the description after the
     * factory has filled it.
     */
    public final void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    /**
     * Neither factory method sets the blocked time, so it reads 0 until the setter below is
     * called.
     */
    public final int getRequestBlockedTime$jioadsdk_release() {
        return requestBlockedTime;
    }

    public final void setRequestBlockedTime$jioadsdk_release(int requestBlockedTime) {
        this.requestBlockedTime = requestBlockedTime;
    }

    /**
     * An enum class representing different types of errors related to JioAds.
     */
    public enum JioAdErrorType {
        /**
         * Each constant pairs a code with a message; the m codes run from m101 to m136 without
         * gaps and are all distinct. ERROR_UNKNOWN here and UNKNOWN_ERROR below are separate
         * constants with different codes.
         */
        ERROR_FETCHING_ADVID("m101", "Error while fetching advid"),
        ERROR_FETCHING_UID("m102", "Error while fetching UID"),
        ERROR_FETCHING_VAST_META_DATA("m103", "Error fetching vast meta data"),
        ERROR_NOFILL("m104", "No Fill"),
        ERROR_INTERNET_NOT_AVAILABLE("m105", "Internet is not available"),
        ERROR_TIMEOUT("m106", "Timeout while fetching ad"),
        ERROR_MISMATCH_AD_TYPE("m107", "Wrong UX type"),
        ERROR_NETWORK_ERROR("m108", "Network Error"),
        ERROR_MANDATORY_PARAM_MISSING("m109", "Mandatory parameters missing"),
        ERROR_RENDITION_ERROR("m110", "Ad rendition error"),
        ERROR_PARSING("m111", "Parsing error"),
        ERROR_UNKNOWN("m112", "Unknown error"),
        ERROR_AD_DOWNLOADING("m113", "Error while downloading ad"),
        ERROR_AD_SPOT_DOES_NOT_EXIST("m114", "Ad spot does not exist"),
        ERROR_REQUEST_BLOCKED("m115", "AD request not allowed"),
        ERROR_ADSPOT_NOT_LINKED("m116", "Adspot is not linked to app/webiste"),
        ERROR_INVALID_RESTRICTED_ORIGIN_REQUEST("m117", "Request from Invalid/restricted origin"),
        ERROR_UA_INVALID("m118", "UA is Invalid/doesn't exist"),
        ERROR_OS_INVALID("m119", "OS is Invalid/doesn't exist"),
        ERROR_FETCHING_ADVID_OR_UID("m120", "Error while fetching advid or uid"),
        ERROR_ADPOD_TIMEOUT("m121","AdPod Timeout error"),
        ERROR_RESTRICTED_API("m122","Restricted api, please contact your account manager for more details"),
        ERROR_PLAYER_PREPARATION_FAILED("m123","Player preparation failed"),
        ERROR_DAILY_IMPRESSION_LIMIT_REACHED("m124","User daily impression limit reached"),
        ERROR_LIFETIME_IMPRESSION_LIMIT_REACHED("m125","user lifetime impression limit reached"),
        ERROR_DAILY_CLICK_LIMIT_REACHED("m126","user click daily limit reached"),
        ERROR_LIFETIME_CLICK_LIMIT_REACHED("m127","user click lifetime limit reached"),
        ERROR_DAILY_VIEW_LIMIT_REACHED("m128","user completed view daily limit reached"),
        ERROR_LIFETIME_VIEW_LIMIT_REACHED("m129","user completed view lifetime limit reached"),
        ERROR_MINUTE_IMPRESSION_LIMIT_REACHED("m130","user minute wise impression limit reached"),
        ERROR_HOUR_IMPRESSION_LIMIT_REACHED("m131","user hourly impression limit reached"),
        ERROR_MINUTE_CLICK_LIMIT_REACHED("m132","user click minute wise limit reached"),
        ERROR_HOUR_CLICK_LIMIT_REACHED("m133","user click hourly limit reached"),
        ERROR_MINUTE_VIEW_LIMIT_REACHED("m134","user completed view minute wise limit reached"),
        ERROR_HOUR_VIEW_LIMIT_REACHED("m135","user completed view hourly limit reached"),
        ERROR_INVALID_AD_REQUEST_PARAMETERS("m136", "Invalid Ad Request Parameters"),
        /**
         * Codes s101 to s110 cover stream setup and network-call failures, judging by their
         * messages, and do not overlap the m codes.
         */
        ERROR_STREAM_URL_EMPTY("s101", "Stream view url cannot be empty"),
        ERROR_VOD_HEADERS_NULL("s102", "Headers cannot be null for VOD stream type"),
        ERROR_VOD_HEADERS_MARKERS_EMPTY("s103", "Headers markers cannot be empty"),
        ERROR_VOD_HEADERS_CONTENT_EMPTY("s104", "Headers content URL cannot be empty"),
        MALFORMED_URL("s105", "Malformed URL Observed:"),
        SOCKET_TIMEOUT("s106", "Socket Timeout while network call"),
        CONNECTION_REFUSED("s107", "Unable to connect while network call."),
        PEER_UNVERIFIED("s108", "SSLPeerUnverifiedException while network call."),
        IO_ERROR("s109", "IOException while network call."),
        UNKNOWN_ERROR("s110", "Unknown exception while network call.");

        /**
         * The error code associated with the JioAdErrorType.
         */
        private final String errorCode;

        /**
         * The error message associated with the JioAdErrorType.
         */
        private final String errorMessage;

        /**
         * Enum constructors are implicitly private; each constant's code and message are set once
         * here and cannot change.
         */
        JioAdErrorType(String errorCode2, String errorMessage2) {
            this.errorCode = errorCode2;
            this.errorMessage = errorMessage2;
        }

        /**
         * Retrieves the error code associated with the JioAdErrorType.
         *
         * @return The error code as a String.
         */
        public final String getErrorCode() {
            return this.errorCode;
        }

        /**
         * Retrieves the error message associated with the JioAdErrorType.
         *
         * @return The error message as a String.
         */
        public final String getErrorMessage() {
            return this.errorMessage;
        }
    }
}
