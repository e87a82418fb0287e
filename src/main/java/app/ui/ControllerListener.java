package app.ui;

/**
 * The player controller's observer, handed to the player service when it binds: the media player
 * gets it as its listener and reaches the controller through it to set the player state.
 */
public class ControllerListener implements PlayerObserver {
    public final AppPlayerController controller;

    public ControllerListener(AppPlayerController controller) {
        this.controller = controller;
    }
}
