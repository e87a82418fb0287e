/*
 * Runnable that persists a PlayerQueue by saving its queue to disk and then its player state, both
 * with the SDK's non-UI app context.
 */
package app.ui;

import app.deeplink.JioSaavnSdk;

public class DataRefreshTask implements Runnable {
  public final PlayerQueue presenter;

  @Override
  public void run() {
    presenter.saveQueueToDisk(JioSaavnSdk.getNonUiAppContext());
    presenter.savePlayerState(JioSaavnSdk.getNonUiAppContext());
  }

  public DataRefreshTask(PlayerQueue playerQueue) {

    presenter = playerQueue;
  }
}
