package app.ui;

import java.util.HashMap;

/**
 * A companion ad's tracker with its URL: the click-through that AdClickListener opens, and the
 * tracking call that onEvent fires. An error call sends the VAST code in place of [ERRORCODE].
 */
public class AdContent implements AdEventTracker {
    public String url;

    public AdContent(String url) {
        this.url = url;
    }

    @Override
    public void onEvent() {
        send(url);
    }

    @Override
    public void onEventWithData(VastErrorCode vastErrorCode) {
        send(url.replace("[ERRORCODE]", vastErrorCode.toString()));
    }

    public final void send(final String trackingUrl) {
        if (!StringUtils2.isNotBlank(trackingUrl) || !trackingUrl.startsWith("http")) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                UrlBuilder.makeRequest(trackingUrl, new HashMap<String, String>(), 1, AdManager.applicationContext);
            }
        }).start();
    }
}
