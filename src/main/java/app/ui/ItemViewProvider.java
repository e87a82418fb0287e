/*
 * Exposes a row's view together with the song row view holder behind it.
 */
package app.ui;

import android.view.View;

public interface ItemViewProvider {
        public View getItemView();
        public SongRowViewHolder getModel();
}
