/*
 * Listens for clicks on a library tab item and only logs "Clicked" followed by the item's label
 * under the "MyLibraryFragment" tag.
 */
package app.ui;

import android.view.View;

public class LibraryItemClickListener implements View.OnClickListener {
    public final LibraryFragment.TabItem libraryItem;

    public LibraryItemClickListener(LibraryFragment fragment, LibraryFragment.TabItem tabItem) {
        this.libraryItem = tabItem;
    }

    @Override
    public void onClick(View v) {
        LogBuilder.appendAndLog(new StringBuilder().append("Clicked "), this.libraryItem.label, "MyLibraryFragment");
    }
}
