/*
 * Looks up a row's child views once, in the constructor, and keeps them in fields so an adapter
 * can reuse them without repeated findViewById calls. The same row is also wrapped in a
 * HeaderViewHolder.
 */
package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galsavik.digitalsignageTv.R;

public class ItemViewHolder {
    public TextView titleView;
    public TextView subtitleView;
    public ImageView imageView;
    public RoundedImageView thumbnailView;
    public View overlayView;
    public View dividerView;
    public FrameLayout container;
    public TextView durationView;
    public HeaderViewHolder menuHolder;

    public ItemViewHolder(View convertView) {
        // Each lookup gives null if the layout lacks that id, and each cast assumes the matching
        // widget type.
        titleView = (TextView) convertView.findViewById(R.id.title);
        subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
        // imageView holds the view with id thumbnail, while thumbnailView holds the
        // RoundedImageView with id image.
        imageView = (ImageView) convertView.findViewById(R.id.thumbnail);
        thumbnailView = (RoundedImageView) convertView.findViewById(R.id.image);
        TextView badgeView = (TextView) convertView.findViewById(R.id.badge);
        overlayView = convertView.findViewById(R.id.overlay);
        dividerView = convertView.findViewById(R.id.divider);
        container = (FrameLayout) convertView.findViewById(R.id.container);
        durationView = (TextView) convertView.findViewById(R.id.duration);


        menuHolder = new HeaderViewHolder(convertView);

    }
}
