/*
 * Runs on its own thread after a playlist is created, passing the new playlist to the session
 * manager's follow-state update with fixed flags.
 */
package app.deeplink;

import app.ui.Playlist;
import app.ui.UserSessionManager;

public class PlaylistRefresher implements Runnable {
    public final Playlist playlist;

    public PlaylistRefresher(PlaylistCreateTask task, Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public void run() {
        UserSessionManager.getInstance().applyFollowChange(playlist, false, true, false);
    }
}
