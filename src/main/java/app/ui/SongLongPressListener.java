/*
 * On a long press, opens a SongMenuFragment for the model through a long-press event with priority
 * 6 and the item's module, dispatched by SaavnActionExecutor.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;

public class SongLongPressListener implements View.OnLongClickListener {
    public final MediaEntity model;
    public final int position;
    public final SectionItem songItem;

    public SongLongPressListener(ArtistViewHolder holder, MediaEntity model22, int position23, List listData, SectionItem songItem24) {
        model = model22;
        position = position23;
        songItem = songItem24;
    }

    @Override
    public boolean onLongClick(View v) {
        SongMenuFragment menu = SongMenuFragment.newInstance(SaavnActivity.currentActivity, model, position, "type_isaavnmodel");
        AnalyticsEvent AE = new AnalyticsEvent();
        // The position is logged 1-based: position 0 is sent as 1.
        AE.setEntity(model.getLink(), model.getId(), model.getType(), "" + (position + 1), model);
        AE.eventType = "android:long_press";
        AE.priority = 6;
        AE.fragment = menu;
        AE.setModuleFromItem(songItem);

        new SaavnActionExecutor(AE).logMemoryAndDispatch();

        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
