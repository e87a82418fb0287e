/*
 * Click handler that forwards every click on its view to the owning fragment's dismissIfAllowed.
 */
package app.ui;

import android.view.View;

public class ModalActionClickListener implements View.OnClickListener {
    public final MembershipModalFragment owner;

    public ModalActionClickListener(MembershipModalFragment n) {
        this.owner = n;
    }

    @Override
    public void onClick(View v) {
        owner.dismissIfAllowed();
    }

}
