/*
 * ActionCallback whose completion does nothing; the constructor ignores its fragment argument.
 */
package app.ui;

public class NoOpCallback2 implements ActionCallback {

    public NoOpCallback2(DeferredLoginWallFragment deferredLoginWallFragment) {
    }

    @Override
    public void onDone() {
    }
}
