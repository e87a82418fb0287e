package app.ui;

import android.view.View;

import resources.ViewIds;

public class HeaderViewHolder {

    public View headerView;

    public HeaderViewHolder(View view) {

        // Null if the view has no header_view child.
        headerView = view.findViewById(ViewIds.header_view);
    }
}
