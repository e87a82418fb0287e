/*
 * Mutable holder for one linear ad. It keeps a list of media file entries, each with bitrate, url,
 * type and ad-system defaults, plus a duration, a flag, and event trackers keyed by name.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

public class AdModel
{
    public ArrayList<MediaFile> mediaFiles = new ArrayList<>();
    /**
     * The duration
     */
    public int duration;
    public boolean flagged = false;

    public AdModel()
    {

    }

    public HashMap<String, AdEventTracker> extensions = new HashMap<>();

    /**
     * The type MediaFile for the linear ad.
     */
    public abstract static class MediaFile
    {

        public int bitrate = 128;
        public String url;
        public String type = "";
        public String adSystem = "gma";
    }

    @Override
    public String toString()
    {
        // toString reports only the media files and the duration; flagged and extensions are left
        // out.
        return "LinearAdModel{" +
                "mMediaFiles=" + mediaFiles +
                ", mDuration=" + duration +
                '}';
    }

}
