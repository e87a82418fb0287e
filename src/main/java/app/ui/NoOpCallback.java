/*
 * Supplies an ActionCallback whose onDone completes without any effect.
 */
package app.ui;

public class NoOpCallback implements ActionCallback {
    public NoOpCallback(SearchFragment searchFragment) {
    }

    @Override
    public void onDone() {
    }
}
