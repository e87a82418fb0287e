package app.ui;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the main thread, for work that screens post or delay there.
 */
public final class MainHandler {
    public static final Handler handler = new Handler(Looper.getMainLooper());
}
