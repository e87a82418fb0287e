/*
 * Holds an activity beside a list view and song adapter; the constructor stores only the activity,
 * so listView and adapter start as null.
 */
package app.deeplink;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import app.ui.Media;
import app.ui.SongAdapter;

public class PlaylistListHolder {

    public Activity activity;

    public ListView listView;
    public SongAdapter adapter;

    public PlaylistListHolder(Activity activity, List<Media> list) {
        this.activity = activity;
    }

}
