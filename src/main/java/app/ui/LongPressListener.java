/*
 * Opens a song menu fragment for the pressed item on a long press and shows it through Launcher
 * inside an AnalyticsEvent, typed "android:long_press" with priority 6 and the position as a
 * string. Returning true marks the long click as consumed.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class LongPressListener implements View.OnLongClickListener {

    public final MediaEntity model;
    public final int position;

    public LongPressListener(final ListCellAdapter adapter,MediaEntity model, int position) {

        this.model = model;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {

        SongMenuFragment  fragment =  SongMenuFragment.newInstance(SaavnActivity.currentActivity, model, position, "type_isaavnmodel");

        AnalyticsEvent event = new AnalyticsEvent();
        event.setEntity(model.getLink(), model.getId(), model.getType(), "" + position, model);
        event.eventType = "android:long_press";
        event.priority = 6;
        event.fragment = fragment;

        Launcher.show(event);
        return true;

    }
}
