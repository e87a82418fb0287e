/*
 * An ActionCallback whose onDone body is empty; the login wall argument is not kept.
 */
package app.ui;

public class ModalCallbackAdapter implements ActionCallback {

	public ModalCallbackAdapter(DeferredLoginWallFragment loginWall) {
	}

	@Override
	public void onDone() {

	}
}
