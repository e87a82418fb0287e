/*
 * Gson model of one element of the "ads" array that Util reads: media details, impression URLs,
 * per-event tracking URLs and click data. SerializedName ties each field to its JSON key, so
 * "media" fills adMedia, and a key absent from the JSON leaves its field null.
 */
package com.galsavik.digitalsignageTv.ads.model;

import com.google.gson.annotations.SerializedName;
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.TrackingEvents;

import java.util.List;

public class Ad {

    @SerializedName("media")
    private AdMedia adMedia;

    /**
     * Each entry is one URL; fireImpressionUrl replaces its ccb value before firing it.
     */
    @SerializedName("impression")
    private List<String> impression;

    @SerializedName("trackingEvents")
    private TrackingEvents trackingEvents;

    @SerializedName("videoClicks")
    private VideoClicks videoClicks;

    public AdMedia getAdMedia() {
        return adMedia;
    }

    public List<String> getImpression() {
        return impression;
    }

    public TrackingEvents getTrackingEvents() {
        return trackingEvents;
    }

    public VideoClicks getVideoClicks() {
        return videoClicks;
    }

    public void setAdMedia(AdMedia adMedia) {
        this.adMedia = adMedia;
    }

    public void setImpression(List<String> impression) {
        this.impression = impression;
    }

    public void setTrackingEvents(TrackingEvents trackingEvents) {
        this.trackingEvents = trackingEvents;
    }

    public void setVideoClicks(VideoClicks videoClicks) {
        this.videoClicks = videoClicks;
    }
}
