/*
 * Pushes the current queue song to the platform remote control client that drives lock screen
 * controls. Each run registers the media button receiver and the remote control client through
 * reflected AudioManager methods. It then sets the playback state and transport flags and writes
 * singer, album, title and artwork through a reflected metadata editor. The client wrapper lives
 * in the static SaavnAudioService.playerInstance, which is created on the first run and reused
 * afterwards. Nothing happens when the queue has no current song.
 */
package app.ui;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;

import com.galsavik.media.androidsdk.player.SaavnAudioService;

import java.lang.reflect.InvocationTargetException;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class LockScreenMetadataUpdater implements Runnable {
    public final Context context;

    /**
     * Only the context is kept; it supplies the audio manager, the resources and the image
     * loading.
     */
    public LockScreenMetadataUpdater(PlaybackTracker playbackTracker, Context context) {
        this.context = context;
    }

    @Override // java.lang.Runnable
    public void run() {
        Media currentSong = PlayerQueue.getInstance().getCurrentSong();
        if (currentSong != null) {
            DebugLog2.debug("LockScreenDebug", "changing the metadata for the song");
            AudioManager audioManager = AudioFocusManager.getInstance(this.context).audioManager;
            ComponentName componentName = SaavnAudioService.componentName;
            // The reflected registration method may be absent, and in that case this step is
            // skipped.
            if (MediaButtonHelper.registerReceiverMethod != null) {
                try {
                    MediaButtonHelper.registerReceiverMethod.invoke(audioManager, componentName);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) {
                        throw ((RuntimeException) cause);
                    }
                    if (cause instanceof Error) {
                        throw ((Error) cause);
                    }
                    throw new RuntimeException(e);
                } catch (Exception e2) {
                    if (e2 instanceof IllegalAccessException) {
                        DebugLog2.warning("MediaButtonHelper", "IllegalAccessException invoking registerMediaButtonEventReceiver.");
                    } else if (e2 instanceof IllegalArgumentException) {
                        DebugLog2.warning("MediaButtonHelper", "IllegalArgumentException invoking registerMediaButtonEventReceiver.");
                    }
                    e2.printStackTrace();
                }
            }
            // The client is built once, around a broadcast PendingIntent that targets the
            // service's media button component, and later runs reuse it.
            if (SaavnAudioService.playerInstance == null) {
                Intent intent = new Intent("android.intent.action.MEDIA_BUTTON");
                intent.setComponent(SaavnAudioService.componentName);
                SaavnAudioService.playerInstance = new RemoteControlClientWrapper(PendingIntent.getBroadcast(JioSaavnSdk.getNonUiAppContext(), 0, intent, 33554432));
            }
            AudioManager audioManager2 = AudioFocusManager.getInstance(this.context).audioManager;
            RemoteControlClientWrapper registeredClient = SaavnAudioService.playerInstance;
            // The remote control client is registered through reflection where the platform supports it
            if (!RemoteControlRegistry.available) {
                DebugLog2.debug("LockScreenDebug", "Doesnot have remotecontrolclient");
            } else {
                try {
                    // A failure here is only logged, and the metadata update still goes ahead.
                    RemoteControlRegistry.registerMethod.invoke(audioManager2, registeredClient.client);
                } catch (Exception e3) {
                    DebugLog2.error("LockScreenDebug", e3.getMessage());
                }
            }
            SaavnAudioService.playerInstance.setPlaybackState(3);
            // Play state 1 selects flags 148; any other state selects 149, which adds the lowest
            // bit.
            if (AppPlayerController.getInstance().playState == 1) {
                SaavnAudioService.playerInstance.setTransportControlFlags(148);
            } else {
                SaavnAudioService.playerInstance.setTransportControlFlags(149);
            }
            Bitmap bitmap;
            // Artwork falls back in steps: with the theme on, a missing image becomes the dark
            // default art, and anything still missing becomes the normal default art.
            if (ThemeManager.INSTANCE.themeEnabled) {
                bitmap = SaavnUtils.loadBitmap(this.context, currentSong.getImage());
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.defaultArtDark);
                }
            } else {
                bitmap = SaavnUtils.loadBitmap(this.context, currentSong.getImage());
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.defaultArt);
            }
            Bitmap artwork = null;
            // The copy gives the remote client a bitmap separate from the loaded one; a bitmap
            // without a config, or a failed copy, falls back to the default art again.
            if (bitmap != null && bitmap.getConfig() != null) {
                artwork = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
            }
            if (artwork == null) {
                artwork = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.defaultArt);
            }
            RemoteControlClientWrapper remoteControlClient = SaavnAudioService.playerInstance;
            Object editorObject;
            // Without reflected editor support the editor stays null, and the bitmap and apply
            // calls below are skipped.
            if (RemoteControlClientWrapper.isSupported) {
                try {
                    editorObject = RemoteControlClientWrapper.editMetadataMethod.invoke(remoteControlClient.client, Boolean.TRUE);
                } catch (Exception e4) {
                    throw new RuntimeException(e4);
                }
            } else {
                editorObject = null;
            }
            // Keys 2, 1 and 7 carry the singer, the album and the title; the artwork goes under
            // key 100.
            RemoteControlClientWrapper.MetadataEditorWrapper metadataEditor = remoteControlClient.new MetadataEditorWrapper(editorObject).putString(2, currentSong.getSinger()).putString(1, currentSong.getAlbum()).putString(7, currentSong.getTitle2());
            if (RemoteControlClientWrapper.isSupported) {
                try {
                    metadataEditor.putBitmapMethod.invoke(metadataEditor.editor, 100, artwork);
                } catch (Exception e5) {
                    throw new RuntimeException(e5.getMessage(), e5);
                }
            }
            if (RemoteControlClientWrapper.isSupported) {
                try {
                    // Applying commits the values written above; reflection failures here and in
                    // the bitmap step end the run with a RuntimeException.
                    metadataEditor.applyMethod.invoke(metadataEditor.editor, null);
                } catch (Exception e6) {
                    throw new RuntimeException(e6.getMessage(), e6);
                }
            }
        }
    }
}
