/*
 * Seeks playback once the user releases the seek bar. onStopTrackingTouch sends the bar's progress
 * as "seek_position" in a seek-action intent to the audio service, through the player controller's
 * service binder. The other callbacks do nothing, so dragging alone never seeks, and the fragment
 * passed in is not kept.
 */
package app.ui;

import android.content.Intent;
import android.widget.SeekBar;

import com.galsavik.media.androidsdk.player.SaavnAudioService;
import app.deeplink.JioSaavnSdk;

public class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener
{
  public PlayerSeekListener(PlayFragment fragment)
  {
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekbbar)
  {
    int i = seekbbar.getProgress();
    AppPlayerController controller = AppPlayerController.getInstance();
    Intent intent = new Intent();
    intent.setAction(PlayerActions.mediaSeekAction);
    // Without an app context no intent is sent, and the seek is dropped.
    if (JioSaavnSdk.getNonUiAppContext() != null) {
      intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
      intent.putExtra("seek_position", i);
      controller.mediaServiceBinder.startService(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class, intent);
    }
  }
}
