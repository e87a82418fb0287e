/*
 * Binder base whose subclasses apply a command to a given PlayerObserver.
 */
package app.ui;

import android.os.Binder;

public abstract class PlayerBinder extends Binder {

    public abstract void handleCommand(PlayerObserver target);

}
