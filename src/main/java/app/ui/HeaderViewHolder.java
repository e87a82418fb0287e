/*
 * Holds the header_view child of the given view, looked up once in the constructor.
 */
package app.ui;

import android.view.View;

import com.galsavik.digitalsignageTv.R;

public class HeaderViewHolder {

    public View headerView;

    public HeaderViewHolder(View view) {

        headerView = view.findViewById(R.id.header_view);
    }
}
