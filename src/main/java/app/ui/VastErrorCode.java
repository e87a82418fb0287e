/*
 * Lists ad error types, each holding a fixed numeric code in groups of hundreds (100s, 200s, 300s,
 * 400s, 600s and 900s). toString returns only that code as a decimal string, so string
 * concatenation yields "405" for FAILED_TO_PLAY rather than the constant name.
 */
package app.ui;

public enum VastErrorCode {
    // codes below 400
    XML_PARSING_ERROR(100),
    DAAST_SCHEMA_VALIDATION_ERROR(101),
    DAAST_VERSION_NOT_SUPPORTED(102),
    // codes below 500
    TRAFFICKING_ERROR_RECEIVED(200),
    DIFFERENT_DAAST_AD_FORMAT(201),
    DIFFERENT_DURATION(202),
    EXPECTING_DIFFERENT_SIZE(203),
    // codes below 400
    GENERAL_WRAPPER_ERROR(300),
    TIMEOUT_OF_DAAST_URI_PROVIDED(301),
    TOO_MANY_WRAPPER_RESPONSES(302),
    NO_ADS_DAAST_RESPONSE_AFTER_ONE_OR_MORE_WRAPPERS(303),
    // codes below 500
    GENERAL_UNABLE_TO_DISPLAY_LINEAR_AD(400),
    MEDIA_FILE_NOT_FOUND_FROM_URI(401),
    TIMEOUT_OF_MEDIAFILE_URI(402),
    UNSUPPORTED_MEDIA_FILE(403),
    FAILED_TO_PLAY(405),
    MEDIA_FILE_TOO_LONG(406),
    // codes below 700
    GENERAL_COMPANIONADS_ERROR(600),
    COMPANION_AD_DO_NOT_FIT(601),
    UNABLE_TO_DISPLAY_REQUIRED_COMPANION(602),
    UNABLE_TO_FETCH_COMPANIONADS(603),
    UNSUPPORTED_COMPANION_RESOURCE(604),
    // codes below 1000
    UNDEFINED_ERROR(900),
    GENERAL_API_ERROR(901);

    /**
     * Fixed per constant, and toString uses it.
     */
    public final int code;

    VastErrorCode(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // name() still returns the constant's name, and valueOf looks constants up by that name,
        // not by this code.
        return Integer.toString(code);
    }

}
