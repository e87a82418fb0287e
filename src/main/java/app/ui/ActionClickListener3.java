package app.ui;

import android.view.View;

public class ActionClickListener3 implements View.OnClickListener {
    public final MembershipModalFragment owner;

    public ActionClickListener3(MembershipModalFragment n) {
        this.owner = n;
    }

    @Override
    public void onClick(View v) {
        // Whether the modal actually closes is decided by the fragment.
        owner.dismissIfAllowed();
    }

}
