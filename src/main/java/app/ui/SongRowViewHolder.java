package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Caches the row's child views once, so binding does not repeat findViewById. Views missing from
 * the layout are left null.
 */
public class SongRowViewHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public RoundedImageView artworkView;
    public TextView durationView;
    public TextView actionView;
    public TextView extraView;

    public SongRowViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(AppResources.ViewIds.rowTitle);
        subtitleView = itemView.findViewById(AppResources.ViewIds.rowSubtitle);
        artworkView = itemView.findViewById(AppResources.ViewIds.rowArtwork);
        durationView = itemView.findViewById(AppResources.ViewIds.rowDuration);
        actionView = itemView.findViewById(AppResources.ViewIds.rowAction);
        extraView = itemView.findViewById(AppResources.ViewIds.rowExtra);
    }
}
