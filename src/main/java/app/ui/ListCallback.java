/*
 * Callback contract for a paged song list, covering refresh, page changes, load state, errors and
 * delivery of loaded or appended songs.
 */
package app.ui;

import java.util.List;

public interface ListCallback {
    void onRefresh();

    void onPageChanged(int next);

    void onStateChanged(boolean success, boolean moreAvailable, boolean isInitialLoad);

    void onError();

    void onSongsLoaded(List<Media> songs, boolean append);

    void onSongsAppended(List<Media> songs, int start);
}
