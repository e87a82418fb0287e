package app.ui;

import android.content.Context;

/**
 * The device's media store, where local playlists are saved; one instance, made on first use.
 */
public class LocalMediaStore {
    public static LocalMediaStore instance;
    public final Context context;

    public LocalMediaStore(Context context) {
        this.context = context;
    }
}
