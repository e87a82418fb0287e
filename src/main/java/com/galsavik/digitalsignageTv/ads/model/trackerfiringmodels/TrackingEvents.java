/*
 * Gson model mapping each playback event key to its list of tracking URLs; getTrackingUrls returns
 * it, and a list whose key is absent from the JSON stays null.
 */
package com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels;

import java.util.List;

public class TrackingEvents {
    public List<String> start;
    public List<String> skip;
    public List<String> mute;
    public List<String> unmute;
    public List<String> midpoint;
    public List<String> firstQuartile;
    public List<String> thirdQuartile;
    public List<String> complete;
    public List<String> pause;
    public List<String> resume;
}
