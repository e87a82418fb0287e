/*
 * Dismisses the host modal on click, then fetches the media entity named by the modal's
 * success-page id and type on a background thread. If an entity comes back, playback is posted to
 * the main looper so the player is driven from the UI thread.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class JioTuneClickListener implements View.OnClickListener {

    /**
     * Host modal that is asked to dismiss and whose content supplies the entity to play; it is
     * read on the worker thread after dismissal.
     */
    public final MembershipModalFragment host;

    public JioTuneClickListener(MembershipModalFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.dismissIfAllowed();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProTier.SuccessPage successPage = host.modalContent;
                String key = successPage.entityId;
                String type = successPage.entityType;
                MediaFactory factory = new MediaFactory("");
                MediaEntity data = factory.fetchObject(key, type);
                // A null fetch result ends the work silently: nothing plays and no error is shown.
                if (data != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            SaavnActionExecutor actionExecutor = new SaavnActionExecutor(null);

                            actionExecutor.playItem(data);
                        }
                    });
                }


            }
        }).start();
    }
}
