/*
 * Runs a library sync on whatever thread executes it: it lazily creates the shared
 * LibrarySyncManager instance from the session holder's context, passes the JSON payload to
 * syncLibrary, then logs completion.
 */
package app.ui;

import android.content.Context;

import org.json.JSONObject;

public class LibrarySyncRunnable implements Runnable {
    public final UserSessionManager holder;
    public final JSONObject payload;

    @Override
    public void run() {
        try {
            Context context = this.holder.context;
            if (LibrarySyncManager.instance == null) {
                LibrarySyncManager.instance = new LibrarySyncManager(context);
            }
            LibrarySyncManager.instance.syncLibrary(this.payload);
            DebugLog2.info(new StringBuilder().append("MyLibraryManager").append("dataLoad").toString(), "startSync Finished");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LibrarySyncRunnable(UserSessionManager sessionInitiator, JSONObject updates) {
        this.holder = sessionInitiator;
        this.payload = updates;
    }
}
