package app.ui;

import app.deeplink.AppConstants;

public class DataRefreshTask implements Runnable {
  public final PlayerQueue presenter;

  @Override
  public void run() {
    presenter.saveQueueToDisk(AppConstants.JioSaavnSdk.getNonUiAppContext());
    presenter.savePlayerState(AppConstants.JioSaavnSdk.getNonUiAppContext());
  }

  public DataRefreshTask(PlayerQueue playerQueue) {

    presenter = playerQueue;
  }
}
