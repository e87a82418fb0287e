package app.ui;

/**
 * The ad player's listener, handed to its ExoPlayerManager: it leads back to the AdAudioPlayer
 * whose state the player events change.
 */
public class AdStateHolder {
    public AdAudioPlayer player;
}
