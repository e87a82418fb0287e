/*
 * Gson model of an ad's click data: one click-through URL and a list of click-tracking URLs,
 * filled by field name since no SerializedName is used.
 */
package com.galsavik.digitalsignageTv.ads.model;

import java.util.List;

public class VideoClicks {
    private String clickThrough;
    private List<String> clickTracking;

    public String getClickThrough() {
        return clickThrough;
    }

    public List<String> getClickTracking() {
        return clickTracking;
    }

    public void setClickThrough(String clickThrough) {
        this.clickThrough = clickThrough;
    }

    public void setClickTracking(List<String> clickTracking) {
        this.clickTracking = clickTracking;
    }
}
