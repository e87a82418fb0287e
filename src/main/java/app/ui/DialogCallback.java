package app.ui;

/**
 * A dialog's button action written as onAction; the dialog runs it when its button is done.
 */
public abstract class DialogCallback implements ActionCallback {
    public abstract void onAction();

    @Override
    public void onDone() {
        onAction();
    }
}
