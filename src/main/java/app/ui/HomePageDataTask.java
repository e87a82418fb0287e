package app.ui;

import org.json.JSONObject;

/**
 * Reads the home page's featured stations, top shows and channels out of the launch data, off the main
 * thread.
 */
public class HomePageDataTask implements Runnable {
    public final JSONObject data;

    public HomePageDataTask(JSONObject data) {
        this.data = data;
    }

    @Override
    public void run() {
        HomeSections sections = HomeSections.getInstance();
        sections.parseFeaturedStations(data);
        sections.parseTopShows(data);
        sections.parseChannels(data.optJSONArray("channels"));
    }
}
