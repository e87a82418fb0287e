package app.ui;

/**
 * An action callback that does nothing. The card argument is ignored.
 */
public class NoOpListener implements ActionCallback2 {
    public NoOpListener(JioTuneCard jioTuneCard) {
    }

    @Override
    public void onAction() {
    }
}
