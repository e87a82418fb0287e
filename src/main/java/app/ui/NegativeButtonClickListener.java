/*
 * Handles a click on a dialog's negative button. It first runs the NegativeButtonAction kept in
 * the builder's dialogData field named icon, then reports a false result with that dialogData to
 * the builder's listener, skipping either step whose target is null.
 */
package app.ui;

import android.view.View;

public class NegativeButtonClickListener implements View.OnClickListener {

    public NegativeButtonClickListener(AnimatedDialogBuilder holder) {
        this.holder = holder;
    }

    public final AnimatedDialogBuilder holder;

    @Override
    public void onClick(View widget) {
        NegativeButtonAction callback = this.holder.dialogData.icon;
        if (callback != null) {
            callback.onAction();
        }
        AnimatedDialogBuilder holder = this.holder;
        if (holder.listener != null) {
            ((DialogHelper.DialogListener) holder.listener).onResult(false, holder.dialogData);
        }
    }
}
