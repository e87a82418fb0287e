/*
 * A click opens a new QueueDeleteFragment, wrapped in a player_queue_delete event of priority 6
 * and shown through Launcher. The PlayFragment argument is not kept.
 */
package app.ui;

import android.view.View;

public class PlayerQueueDeleteListener implements View.OnClickListener {
    public PlayerQueueDeleteListener(PlayFragment f) {}

    @Override
    public void onClick(View view) {
        QueueDeleteFragment fragment = new QueueDeleteFragment();
        AnalyticsEvent event = ComponentFactory.create("player_queue_delete", "player_queue_delete", "icon", "", null);
        event.priority = 6;
        event.fragment = fragment;
        Launcher.show(event);
    }
}
