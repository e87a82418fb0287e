/*
 * Opens the song menu for one tile of a ContentTileAdapter on long press and reports it as an
 * analytics event through SaavnActionExecutor. When the adapter's searchQuery equals
 * HomeFragment's class string, it starts TransActivity from the app context and builds the menu
 * 100 ms later. Otherwise it builds the menu at once. Both paths label grid positions the same way
 * and return true, so the long press is always consumed.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.TransActivity;

import app.deeplink.JioSaavnSdk;

public class ItemLongClickListener implements View.OnLongClickListener {
    /**
     * The item is looked up by this position in the adapter's list as it is when the press is
     * handled, not when the listener was made.
     */
    public final ContentTileAdapter adapter;
    public final int position;

    public ItemLongClickListener(ContentTileAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View v) {
        // HomeFragment.class.toString() has the form "class " followed by the full class name, so
        // searchQuery must hold exactly that text for this branch.
        if (StringUtils2.isNotBlank(adapter.searchQuery)&&adapter.searchQuery.equals(HomeFragment.class.toString())) {
            Intent intent = new Intent(JioSaavnSdk.getAppContext(), TransActivity.class);
            JioSaavnSdk.getAppContext().startActivity(intent);
            // The Handler posts to the looper of the thread handling the press; the menu is built
            // on whatever SaavnActivity.currentActivity is 100 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SongMenuFragment songMenuFragment = SongMenuFragment.newInstance(SaavnActivity.currentActivity, adapter.items.get(position), position, "type_isaavnmodel");
                    AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                    String type;
                    int positionTemp = position;
                    String positionText = TextBuilder.appendSumAndText(position, 1, new StringBuilder(), "");
                    // Missing, zero-column or single-column sections keep the default label; grids
                    // are labelled column.row. With 3 columns in a paged section, position 0 is
                    // "featured". Position 5 becomes index 4, so column is 4 % 3 + 1 = 2 and row
                    // is 4 / 3 + 1 = 2, giving "2.2".
                    if (adapter.contentList == null || adapter.contentList.type.getColumnCount() == 0 || adapter.contentList.type.getColumnCount() == 1) {

                    } else {
                        if (position == 0 && adapter.contentList.isPaged) {
                            positionText = "featured";
                        } else {
                            if (adapter.contentList.isPaged)
                                positionTemp--;
                            if (positionTemp >= 0) {
                                int row, col;
                                col = positionTemp % adapter.contentList.type.getColumnCount() + 1;
                                row = positionTemp / adapter.contentList.type.getColumnCount() + 1;
                                row += 0;
                                positionText = col + "." + row;
                            }
                        }
                    }
                    type = adapter.items.get(position).getType();
                    // An item whose type is playlist must be a Playlist instance for this cast; a
                    // mix playlist is reported as type mix.
                    if (type != null && type.equals("playlist") && ((Playlist) adapter.items.get(position)).isMix())
                        type = "mix";
                    analyticsEvent.setEntity(adapter.items.get(position).getLink(), adapter.items.get(position).getId(), type, positionText, adapter.items.get(position));
                    analyticsEvent.eventType = "android:long_press";
                    analyticsEvent.priority = 6;
                    analyticsEvent.fragment = songMenuFragment;
                    analyticsEvent.setModuleFromItem(adapter.contentList);
                    // The event carries the menu fragment with priority 6 and the section as its
                    // module.
                    new SaavnActionExecutor(analyticsEvent).logMemoryAndDispatch();
                }
            }, 100);

        } else {
            // Any failure here, such as an out-of-range position or a failed cast, is caught and
            // printed; the press is still reported as handled.
            try {
                SongMenuFragment songMenuFragment = SongMenuFragment.newInstance(SaavnActivity.currentActivity, adapter.items.get(position), position, "type_isaavnmodel");
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                String type;
                int positionTemp = position;
                // Integer addition happens before string concatenation, so position 5 gives "6".
                String positionText = position + 1 + "";
                if (adapter.contentList == null || adapter.contentList.type.getColumnCount() == 0 || adapter.contentList.type.getColumnCount() == 1) {

                } else {
                    if (position == 0 && adapter.contentList.isPaged) {
                        positionText = "featured";
                    } else {
                        if (adapter.contentList.isPaged)
                            positionTemp--;
                        if (positionTemp >= 0) {
                            int row, col;
                            col = positionTemp % adapter.contentList.type.getColumnCount() + 1;
                            row = positionTemp / adapter.contentList.type.getColumnCount() + 1;
                            row += 0;
                            positionText = col + "." + row;
                        }
                    }
                }
                type = adapter.items.get(position).getType();
                if (type != null && type.equals("playlist") && ((Playlist) adapter.items.get(position)).isMix())
                    type = "mix";

                analyticsEvent.setEntity(adapter.items.get(position).getLink(), adapter.items.get(position).getId(), type, positionText, adapter.items.get(position));
                analyticsEvent.eventType = "android:long_press";
                analyticsEvent.priority = 6;
                analyticsEvent.fragment = songMenuFragment;
                analyticsEvent.setModuleFromItem(adapter.contentList);
                new SaavnActionExecutor(analyticsEvent).logMemoryAndDispatch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
