package app.dialog;

/**
 * Handed to AppUtils.showCountdownDialog by the dialog's caller.
 */
public interface DialogCallback {
}
