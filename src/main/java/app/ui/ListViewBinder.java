/*
 * Attaches an array adapter to a song list view, falling back to the activity's songListView when
 * no view is passed, and registers the list for the activity's context menu.
 */
package app.ui;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;
import com.galsavik.digitalsignageTv.R;
import android.widget.ArrayAdapter;

public class ListViewBinder {
    public ArrayAdapter adapter;
    public Activity activity;
    public ListView listView;

    public ListViewBinder(Activity activity, List<Media> list) {
        this.activity = activity;
    }

    public void attachAdapter(ListView listView, ArrayAdapter songAdapter) {
        this.listView = listView;
        this.adapter = songAdapter;
        // This throws a NullPointerException when the adapter is null, before any list view is
        // looked up.
        songAdapter.getClass();
        if (this.listView == null) {
            this.listView = (ListView) this.activity.findViewById(R.id.songListView);
        }
        this.listView.setAdapter(songAdapter);
        this.activity.registerForContextMenu(this.listView);
    }
}
