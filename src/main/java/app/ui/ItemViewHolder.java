package app.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Looks up a row's views once so they can be reused. Any view missing from the layout is left
 * null.
 */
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
        titleView = (TextView) convertView.findViewById(AppResources.ViewIds.title);
        subtitleView = (TextView) convertView.findViewById(AppResources.ViewIds.subtitle);
        imageView = (ImageView) convertView.findViewById(AppResources.ViewIds.thumbnail);
        thumbnailView = (RoundedImageView) convertView.findViewById(AppResources.ViewIds.image);
        // The badge view is looked up but not kept.
        TextView badgeView = (TextView) convertView.findViewById(AppResources.ViewIds.badge);
        overlayView = convertView.findViewById(AppResources.ViewIds.overlay);
        dividerView = convertView.findViewById(AppResources.ViewIds.divider);
        container = (FrameLayout) convertView.findViewById(AppResources.ViewIds.container);
        durationView = (TextView) convertView.findViewById(AppResources.ViewIds.duration);


        menuHolder = new HeaderViewHolder(convertView);

    }
}
