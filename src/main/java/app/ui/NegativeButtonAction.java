package app.ui;

/**
 * A single action with no arguments, called by NegativeButtonClickListener when its view is clicked.
 */
public interface NegativeButtonAction {
    void onAction();
}
