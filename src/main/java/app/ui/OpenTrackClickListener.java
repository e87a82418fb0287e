/*
 * Handles a tap in the membership modal: it dismisses the modal when allowed, looks up the modal's
 * linked entity on a background thread and, when one is found, starts its playback on the main
 * thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class OpenTrackClickListener implements View.OnClickListener {
    public final MembershipModalFragment owner;

    public OpenTrackClickListener(MembershipModalFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        this.owner.dismissIfAllowed();
        new Thread(new Runnable() {
            public void run() {
                final String itemId = owner.modalContent.entityId;

                final String entityType = owner.modalContent.entityType;
                // The fetch blocks off the UI thread; a null result means nothing is played.
                final MediaEntity res = new MediaFactory("").fetchObject(itemId, entityType);
                if (res != null) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // Playback is started on the main looper, so the result is posted there
                    // instead of being played from the worker thread.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            new SaavnActionExecutor(null).playItem(res);
                        }
                    });
                }
            }
        }).start();
    }
}
