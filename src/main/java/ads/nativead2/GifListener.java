/*
 * Callbacks for playback state, a load finished with its AdCache, and a start.
 */
package ads.nativead2;

import cache.AdCache;

public interface GifListener {
    void setPlaying(boolean playing);

    void onSuccess(AdCache adCache);

    void onStart2();
}
