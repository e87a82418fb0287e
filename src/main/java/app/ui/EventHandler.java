/*
 * Callback that handles one ItemHolder passed to handle.
 */
package app.ui;

public interface EventHandler {
    void handle(ItemHolder itemHolder);
}
