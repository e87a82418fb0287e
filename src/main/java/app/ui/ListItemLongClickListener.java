/*
 * Opens the overflow menu for the queued song that was long-pressed in the play list.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;

public class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final PlayFragment listFragment;

    public ListItemLongClickListener(PlayFragment fragment) {
        listFragment = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header rows; with 2 headers, position 5 maps to queue index 3.
        int adjustedIndex = position - listFragment.songList.getHeaderViewsCount();
        ArrayList<Media> queue = (ArrayList) PlayerQueue.getInstance().getSongsCopy();
        if (adjustedIndex < queue.size() && adjustedIndex >= 0) {
            Media item = queue.get(adjustedIndex);
            if (item != null) {
                listFragment.showOverflowMenu(item, adjustedIndex);
                return true;
            }
            return true;
        }
        // Out-of-range presses, such as on a header row, return false so the event is not
        // consumed.
        return false;
    }
}
