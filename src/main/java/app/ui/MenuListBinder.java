/*
 * Holds an activity and a playlist list; the constructor stores only these two, leaving listView
 * and listener unset.
 */
package app.ui;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

public class MenuListBinder {
    public Activity activity;
    public ListView listView;
    public List<Playlist> items ;
    public PlaylistListAdapter listener;



    public MenuListBinder(Activity activity, List<Playlist> items, boolean showEmpty, int gridViewResourceId){
        this.activity = activity;
        this.items = items;
    }
}
