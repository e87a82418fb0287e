package com.galsavik.jioads.network;

import java.util.Map;

/**
 * Result of one request of the ad SDK's network layer: the response body with the first value of
 * each response header, or the HTTP status (0 when no answer came) with the error body or message.
 */
public interface NetworkTaskListener {
    void onSuccess(String response, Map<String, String> headers);

    void onError(int code, Object data);
}
