package app.ui;

/**
 * A single action with no arguments, called by ActionClickListener2 when its view is clicked.
 */
public interface ActionCallback2 {
    void onAction();
}
