package reporting;

import com.galsavik.jioads.network.NetworkTaskListener;

import java.util.Map;

/**
 * The listener of an error-log request: the log is sent once and its answer is not needed.
 */
public class AdCallback implements NetworkTaskListener {
    @Override
    public void onSuccess(String response, Map<String, String> headers) {
    }

    @Override
    public void onError(int code, Object data) {
    }
}
