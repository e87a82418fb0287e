package ad.controller;

import app.logging.AdUtils;
import app.logging.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.galsavik.jioads.adinterfaces.JioAdView;

import java.util.List;
import java.util.Map;

import reporting.AdCallback;
import reporting.ErrorReport;

import vast.VastCreative;
import vast.VastModel;

import ads.media.cache.NetworkRequest2;

/**
 * VastErrorReporter is a helper class which fires the VAST error urls
 * for the error codes handled below.
 */
public final class VastErrorReporter {

    /**
     * Context which will be used for firing error logs
     */
    private final Context context;

    /**
     * This flag is passed on to the error requests and the error report.
     */
    private final Boolean logEnabled;

    public VastErrorReporter(Context context, Boolean logEnabled) {
        this.context = context;
        this.logEnabled = logEnabled;
    }

    /**
     * fireMediaDisplayError fires the error case
     * 405 – Media file display error
     *
     * @param mediaFileURl
     * @param requestedTags
     */
    public final void fireMediaDisplayError(String mediaFileURl, String adSpotId, String advertisingId, String supplyRequestId,
                                      Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {
        // The null check comes before isEmpty, and a blank URL fires nothing.
        if (mediaFileURl != null && !TextUtils.isEmpty(mediaFileURl)) {
            logError(mediaFileURl, "405", adSpotId, advertisingId, supplyRequestId,
                    customHeaders, requestedTags, publisherId, jioAdView);
            Logger.logger.debug("Firing MediaFile Display Error = " + mediaFileURl);

        }
    }

    /**
     * fireInvalidSchemaError fires the error case if
     * the inline part of the creative has an error url
     * 101 – Not valid schema
     *
     * @param vastMainModel
     * @param requestedTags
     */
    public final void fireInvalidSchemaError(VastCreative vastMainModel, String adSpotId, String advertisingId,
                                       String supplyRequestId, Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {

        if (vastMainModel != null && vastMainModel.getInline() != null) {
            String errorUrlder = vastMainModel.getInline().getErrorUrl();
            if (errorUrlder != null && !TextUtils.isEmpty(errorUrlder)) {
                Logger.logger.debug("Firing Not Valid Schema Error 101");
                logError(errorUrlder, "101", adSpotId, advertisingId, supplyRequestId,
                        customHeaders, requestedTags, publisherId, jioAdView);
            }

        }

    }


    /**
     * @param vastMainModel
     * @param requestedTags
     *
     * fireWrapperMediaErrors fires error code 100 for every creative
     * whose inline part, or else wrapper part, has an error url
     */
    public final void fireWrapperMediaErrors(VastModel vastMainModel, String adSpotId, String advertisingId,
                                       String supplyRequestId, Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {

        // Every creative is visited, so one call can send several code 100 reports; inline wins
        // over wrapper when a creative has both.
        if (vastMainModel != null && vastMainModel.getCreatives() != null) {
            List<VastCreative> creatives = vastMainModel.getCreatives();
            int size = creatives.size();
            for (int i = 0; i < size; i++) {
                // Re-reads the list from the model on each pass, while size is taken once before
                // the loop.
                VastCreative vastModel = vastMainModel.getCreatives().get(i);
                if (vastModel != null && vastModel.getInline() != null) {
                    String errorUrlder = vastModel.getInline().getErrorUrl();
                    if (errorUrlder != null && !TextUtils.isEmpty(errorUrlder)) {
                        logError(errorUrlder, "100", adSpotId, advertisingId, supplyRequestId,
                                customHeaders, requestedTags, publisherId, jioAdView);
                    }
                } else if (vastModel != null && vastModel.getWrapper() != null) {
                    String errorUrlder = vastModel.getWrapper().getErrorUrl();
                    if (errorUrlder != null && !TextUtils.isEmpty(errorUrlder)) {
                        logError(errorUrlder, "100", adSpotId, advertisingId, supplyRequestId,
                                customHeaders, requestedTags, publisherId, jioAdView);
                    }
                }
            }

        }

    }


    /**
     * fireMediaUriTimeout fires the error case if MediaURI
     * request timed out
     * 402 – Timeout of Media file URI
     *
     * @param mediaFileURl
     * @param requestedTags
     */
    public final void fireMediaUriTimeout(String mediaFileURl, String adSpotId, String advertisingId, String supplyRequestId,
                                    Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {
        if (mediaFileURl != null && !TextUtils.isEmpty(mediaFileURl)) {

            Logger.logger.debug("Firing Media URI Request TimeOut Error 402");
            logError(mediaFileURl, "402", adSpotId, advertisingId, supplyRequestId,
                    customHeaders, requestedTags, publisherId, jioAdView);
        }
    }


    /**
     * fireRedirectError fires the redirect error case if
     * the wrapper of the creative has an error url
     * 301 – Wrapper redirect error
     *
     * @param vastMainModel
     * @param requestedTags
     */
    public final void fireRedirectError(VastCreative vastMainModel, String adSpotId, String advertisingId, String supplyRequestId,
                                  Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {
        if (vastMainModel != null && vastMainModel.getWrapper() != null) {
            String errorUrlder = vastMainModel.getWrapper().getErrorUrl();
            if (errorUrlder != null && !TextUtils.isEmpty(errorUrlder)) {
                Logger.logger.debug("Firing Wrapper Redirect Error Event 301");
                logError(errorUrlder, "301", adSpotId, advertisingId, supplyRequestId,
                        customHeaders, requestedTags, publisherId, jioAdView);
            }

        }
    }

    /**
     * fireMediaUriTimeoutRetry fires the error case if MediaURI
     * request timed out
     * 402 – Timeout of Media file URI
     *
     * @param mediaFileURl
     * @param requestedTags
     */
    public final void fireMediaUriTimeoutRetry(String mediaFileURl, String adSpotId, String advertisingId, String supplyRequestId,
                                         Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {
        // Sends the same code 402 as fireMediaUriTimeout; only the order of logging and sending
        // differs.
        if (mediaFileURl != null && !TextUtils.isEmpty(mediaFileURl)) {
            logError(mediaFileURl, "402", adSpotId, advertisingId,
                    supplyRequestId, customHeaders, requestedTags, publisherId, jioAdView);
            Logger.logger.debug("Firing Media URI Request TimeOut Error 402");

        }
    }
    /**
     * fireWrapperError fires the wrapper error
     * case if the wrapper of the creative has an error url
     * 300 – Wrapper Error
     *
     * @param vastCreative
     * @param requestedTags
     */
    public final void fireWrapperError(VastCreative vastCreative, String adSpotId, String advertisingId,
                                 String supplyRequestId, Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {
        if (vastCreative != null && vastCreative.getWrapper() != null) {
            String errorUrlder = vastCreative.getWrapper().getErrorUrl();
            if (errorUrlder != null && !TextUtils.isEmpty(errorUrlder)) {
                Logger.logger.debug("Firing Wrapper Error Event 300");
                logError(errorUrlder, "300", adSpotId, advertisingId, supplyRequestId,
                        customHeaders, requestedTags, publisherId, jioAdView);
            }

        }
    }


    /**
     * fireEmptyWrapperError fires the empty wrapper error
     * 303 – Wrapper Empty Error
     *
     * @param errorUrlder
     * @param requestedTags
     */
    public final void fireEmptyWrapperError(String errorUrlder, String adSpotId, String advertisingId,
                                      String supplyRequestId, Map<String, String> customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {
        // Unlike the other methods, nothing fires when adSpotId is null.
        if (errorUrlder != null && TextUtils.isEmpty(errorUrlder) == false) {
            if (adSpotId != null) {
                Logger.logger.debug("Firing Wrapper Empty Error Event 303");
                logError(errorUrlder, "303", adSpotId, advertisingId, supplyRequestId,
                        customHeaders, requestedTags, publisherId, jioAdView);

            }
        }
    }
    /**
     * Expands the macros in url with the given code and request data, then sends the result and
     * records a high-priority error event.
     */
    private final void logError(String url, String vastErrorCode, String adSpotId, String advertisingId,
                                       String supplyRequestId, Map<String,String>
                                               customHeaders, String requestedTags, String publisherId, JioAdView jioAdView) {
        String errorUrl = null;
        // With a null context no macros are replaced and no request or event is sent; only the
        // debug line runs.
        if(context != null) {
            errorUrl = AdUtils.replaceMacros(context, url, adSpotId,
                    AdUtils.getAdSpotValue(context, adSpotId),
                    advertisingId,
                    supplyRequestId, customHeaders, vastErrorCode, JioAdView.AD_TYPE.INSTREAM_VIDEO,"",1,false,
                    requestedTags, publisherId, jioAdView,false);
        }
        Logger.logger.debug("Error Logging : "+vastErrorCode+" ,Error Url->"+errorUrl);
        if (context != null) {
            NetworkRequest2 netWorkRequest= new NetworkRequest2(context);
            // Headers come from AdUtils, not from customHeaders, which are used only in macro
            // replacement.
            netWorkRequest.send(0, errorUrl !=
                    null ? errorUrl.trim() : null, null, AdUtils.getRequestHeaders(context), 0, null, false, true);
            AdUtils.logErrorEvent(context, adSpotId, ErrorReport.ErrorPriority.HIGH, "VAST Error", ("Error in VAST ad.ErrorCode:" + vastErrorCode), new AdCallback(), publisherId, "fireApiCall",
                    "ErrorLoggingController", logEnabled, null);
        }
    }

}
