/*
 * Declares a single no-argument callback, onDone, that implementers run to signal completion.
 */
package app.ui;

public interface ActionCallback {
    public void onDone();
}
