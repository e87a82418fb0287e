/*
 * Negative-button action that does nothing when triggered.
 */
package app.ui;

public class NoOpListener implements NegativeButtonAction {
    public NoOpListener(JioTuneCard jioTuneCard) {
    }

    @Override
    public void onAction() {
    }
}
