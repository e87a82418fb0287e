package callback;

import com.galsavik.jioads.adinterfaces.JioAdError;

/**
 * Result of an asynchronous step of the ad SDK, such as the ad-level targeting check: its value,
 * or the error that ended it.
 */
public interface AdCallback {
    void onSuccess(Object result);

    void onFailure(JioAdError error);
}
