/*
 * A bottom sheet whose clear button empties the shared PlayerQueue, pauses playback and tells
 * queue listeners, then dismisses itself. Creating the view also builds a view analytics event for
 * this screen, hands it to the action helper's setSource and applies the theme to the inflated
 * layout.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsavik.digitalsignageTv.R;

public class QueueDeleteFragment extends BottomSheetFragment {
    public View view;

    public String screenName = "queue_delete_screen";

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.view = layoutInflater.inflate(R.layout.queueDeleteLayout, viewGroup, false);
        this.view.findViewById(R.id.clearQueueButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerQueue playerQueue = PlayerQueue.getInstance();
                playerQueue.getClass();
                AppPlayerController.getInstance().getPlayerState();
                // The write lock is taken before the null check and released on both branches, so
                // each path unlocks exactly once.
                playerQueue.songsLock.writeLock().lock();
                if (playerQueue.songs != null) {
                    playerQueue.songs.clear();
                    new Thread(new RefreshRunnable(playerQueue)).start();
                    playerQueue.songsLock.writeLock().unlock();
                    // The count is read after unlocking; when it is zero the index becomes -1, the
                    // shuffle order is cleared, playback is paused and each listener's onError
                    // runs. With a null songs list none of this happens, only the dismissal.
                    if (playerQueue.getSongCount() == 0) {
                        playerQueue.currentIndex = -1;
                        playerQueue.clearShuffleOrder();
                        AppPlayerController.getInstance().pause();
                        for (ListCallback listCallback : playerQueue.listeners) {
                            listCallback.onError();
                        }
                    }
                } else {
                    playerQueue.songsLock.writeLock().unlock();
                }
                QueueDeleteFragment.this.dismissBottomSheet();
            }
        });
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.eventType = "android:view";
        analyticsEvent.setScreen(this.screenName);
        SaavnActionHelper.setSource(analyticsEvent);
        ThemeManager.INSTANCE.applyThemeRecursive(this.view);
        return this.view;
    }
}
