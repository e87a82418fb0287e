/*
 * Holds the six views of a song row, looked up once when the holder is created so an adapter can
 * rebind them without repeated findViewById calls.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galsavik.digitalsignageTv.R;

public class SongRowViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public RoundedImageView artworkView;
    public TextView durationView;
    public TextView actionView;
    public TextView extraView;

    public SongRowViewHolder(View itemView) {
        super(itemView);
        // If any of these ids is missing from the row layout, that field stays null.
        titleView = itemView.findViewById(R.id.rowTitle);
        subtitleView = itemView.findViewById(R.id.rowSubtitle);
        artworkView = itemView.findViewById(R.id.rowArtwork);
        durationView = itemView.findViewById(R.id.rowDuration);
        actionView = itemView.findViewById(R.id.rowAction);
        extraView = itemView.findViewById(R.id.rowExtra);
    }
}
