/*
 * Holds a context and a string and, when run, passes both to SaavnUtils.logout on whatever thread
 * executes it.
 */
package app.ui;

import android.content.Context;

public class OpenLinkRunnable implements Runnable {
    public final Context context;
    public final String url;

    public OpenLinkRunnable(Context context, String str) {
        this.context = context;
        this.url = str;
    }

    @Override // java.lang.Runnable
    public void run() {
        SaavnUtils.logout(this.context, this.url);
    }
}
