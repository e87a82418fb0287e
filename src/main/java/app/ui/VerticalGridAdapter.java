/*
 * Grid adapter that shows MediaEntity cells at a fixed square or 16:9 size, with placeholder cells
 * past the end of the list while loaded is false. getView creates a sized view through
 * ItemSizeCalculator only when no view is recycled, then either clears it as a placeholder or
 * fills title, subtitle, image, spacer and a click handler from the cell. applyCorners rounds the
 * image according to whether the cell is a RadioStation or an Artist. A click builds an
 * AnalyticsEvent for the cell and passes it to Launcher.show.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
 * Vertical grid adapter for cells.
 */
public class VerticalGridAdapter extends BaseAdapter {

    public List<MediaEntity> cells;
    public SectionItem.SectionType cellType;
    public int cellSize;
    /**
     * Number of placeholder cells added while loaded is false; the constructor replaces the
     * default 2 with its cellSpacing argument.
     */
    public int extraCount = 2;
    /**
     * Visibility applied to every cell's subtitle; the spacer flag below is only computed when it
     * is 0, VISIBLE.
     */
    public int hiddenVisibility = 0;

    public VerticalGridAdapter(List<MediaEntity> cells, SectionItem.SectionType cellType, int cellSize, int cellSpacing,
            int hiddenVisibility, Context context, String moduleName, Fragment fragment) {
        this.cells = cells;
        this.cellSize = cellSize;
        DebugLog2.info("VerticalGridAdapter", "cellType:" + cellType);
        this.cellType = cellType;
        this.hiddenVisibility = hiddenVisibility;
        this.extraCount = cellSpacing;
        // With loaded true from the start, getCount returns the plain list size until something
        // sets it false.
        this.loaded = true;
        final LayoutInflater inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // For example 10 cells, extraCount 2 and loaded false give 12 rows; positions 10 and 11
        // become placeholders in getView.
        if (cells == null) {
            return 0;
        } else if (!loaded) {
            return cells.size() + extraCount;
        }
        return cells.size();
    }

    @Override
    public Object getItem(int position) {
        return cells != null ? cells.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    /**
     * Volatile, so a write from any thread is visible to the next getCount.
     */
    public volatile boolean loaded;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Both entries are cellSize, so the smaller dimension is always cellSize; 300 gives a 300
        // by 300 song-style image and a 300 wide, 168 high other image, 0.5625 times 300 being
        // 168.75 truncated.
        final List<Integer> displaySizes = new ArrayList<>();
        displaySizes.add(Integer.valueOf(cellSize));
        displaySizes.add(Integer.valueOf(cellSize));

        // A position past the list and a null entry inside it both render as a placeholder.
        final MediaEntity cell = position >= cells.size() ? null : cells.get(position);

        if (cell == null) {
            // Placeholder cell
            ImageView imageView = null;
            // Sizing happens only for a new view; a recycled view keeps the size it was created
            // with.
            if (convertView == null) {
                convertView = ItemSizeCalculator.getInstance()
                        .createViewHolder(parent, cellType).getItemView();
                imageView = convertView
                        .findViewById(R.id.imageId);

                if (ItemSizeCalculator.isSongStyle(cellType)) { // song style
                    int minDimension = Math.min(displaySizes.get(0), displaySizes.get(1));
                    ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = minDimension;
                    params.width = minDimension;
                    convertView
                            .findViewById(
                                    R.id.imageId)
                            .setLayoutParams(params);
                    // Placeholders get neither flag: a 4 dp radius and no padding.
                    applyCorners((RoundedImageView) convertView.findViewById(
                            R.id.imageId), minDimension, false, false);
                } else { // everything else
                    final ViewGroup.LayoutParams params = imageView.getLayoutParams();
                    params.height = (int) (displaySizes.get(0) * 0.5625f);
                    params.width = displaySizes.get(0);
                    convertView.findViewById(R.id.imageId)
                            .setLayoutParams(params);
                }
            }

            final TextView textView = convertView.findViewById(
                    R.id.gridTitleId);
            // Texts are emptied on every placeholder, new or recycled.
            textView.setText("");
            ((TextView) convertView.findViewById(R.id.gridSubtitleId)).setText("");
            // A recycled placeholder is cleared of the image and click handler of its previous cell.
            imageView = convertView.findViewById(R.id.imageId);
            if (imageView != null) {
                imageView.setImageDrawable(null);
            }
            convertView.setOnClickListener(null);
        } else {
            // Actual cell
            if (convertView == null) {
                convertView = ItemSizeCalculator.getInstance()
                        .createViewHolder(parent, cellType).getItemView();

                if (ItemSizeCalculator.isSongStyle(cellType)) { // song style
                    final int minDimension = Math.min(displaySizes.get(0), displaySizes.get(1));
                    ViewGroup.LayoutParams params = convertView.findViewById(
                            R.id.imageId).getLayoutParams();
                    params.height = minDimension;
                    params.width = minDimension;
                    DebugLog2.debug("VerticalGridAdapter", cellType + " width="
                            + params.width + " height=" + params.height);
                    convertView.findViewById(R.id.imageId)
                            .setLayoutParams(params);
                    // A RadioStation gets a radius of the full image size plus 5 dp padding, an
                    // Artist the same radius with no padding, anything else 4 dp and no padding.
                    applyCorners((RoundedImageView) convertView.findViewById(
                            R.id.imageId), minDimension,
                            cell instanceof RadioStation, cell instanceof Artist);
                } else {
                    final ViewGroup.LayoutParams params = convertView.findViewById(
                            R.id.imageId).getLayoutParams();
                    params.height = (int) (0.5625f * displaySizes.get(0));
                    params.width = displaySizes.get(0);
                    DebugLog2.debug(
                            "VerticalGridAdapter",
                            cellType + " width=" + params.width + " height=" + params.height
                                    + " scaltype:" + ((ImageView) convertView
                                    .findViewById(R.id.imageId))
                                    .getScaleType());
                    convertView.findViewById(R.id.imageId)
                            .setLayoutParams(params);
                }
            }

            final MediaEntity source = cells.get(position);
            if (source != null) {
                final TextView titleView = convertView.findViewById(
                        R.id.gridTitleId);
                final TextView subtitleView = convertView.findViewById(
                        R.id.gridSubtitleId);
                final RoundedImageView imageView = convertView.findViewById(
                        R.id.imageId);

                if (titleView != null) {
                    // The title shows getLink() and the subtitle getSubtitle().
                    titleView.setText(source.getLink());
                }
                if (subtitleView != null) {
                    subtitleView.setText(source.getSubtitle());
                }

                if (imageView != null) {
                    // A ShowModel with a non-blank imageUrl loads that URL; every other case
                    // passes getTitle() as the image source.
                    if (source instanceof ShowModel) {
                        final ShowModel show = (ShowModel) source;
                        if (StringUtils2.isNotBlank(show.imageUrl)) {
                            SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(),
                                    show.imageUrl, imageView, "Random");
                        } else {
                            SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(),
                                    source.getTitle(), imageView, "Random");
                        }
                    } else {
                        SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(),
                                source.getTitle(), imageView, "Random");
                        // DisplayTitleItem cells also get the station background behind their
                        // image.
                        if (source instanceof DisplayTitleItem) {
                            imageView.setBackground(JioSaavnSdk.getNonUiAppContext()
                                    .getResources()
                                    .getDrawable(R.drawable.stationBackground));
                        }
                    }
                }
            }
            final View subtitleContainer = convertView
                    .findViewById(R.id.gridSubtitleId);
            final View spacerView = convertView.findViewById(R.id.spacerId);

            if (subtitleContainer != null) {
                // Applied on every bind, so a recycled view always takes the adapter's setting.
                subtitleContainer.setVisibility(hiddenVisibility);
            }
            if (spacerView != null) {
                boolean isExplicit = false;
                // Each type supplies its own flag, read as it stands: Media.isExplicit(),
                // Album.hidden, Playlist.explicit, ShowModel.hidden and Channel.isFollowed; other
                // types and any nonzero hiddenVisibility leave the spacer GONE.
                if (hiddenVisibility == 0) {
                    if (cell instanceof Media) {
                        isExplicit = ((Media) cell).isExplicit();
                    } else if (cell instanceof Album) {
                        isExplicit = ((Album) cell).hidden;
                    } else if (cell instanceof Playlist) {
                        isExplicit = ((Playlist) cell).explicit;
                    } else if (cell instanceof ShowModel) {
                        isExplicit = ((ShowModel) cell).hidden;
                    } else if (cell instanceof Channel) {
                        isExplicit = ((Channel) cell).isFollowed;
                    }
                }

                if (isExplicit) {
                    spacerView.setVisibility(0);
                } else {
                    spacerView.setVisibility(8);
                }
            }

            // The cell and the final position are captured for the click; each bind installs a new
            // listener.
            final MediaEntity clickedEntity = cell;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(clickedEntity.getLink(),
                            clickedEntity.getId(), clickedEntity.getType(), TextBuilder
                                    .appendSumAndText(position, 1, new StringBuilder(), ""),
                            clickedEntity);
                    event.priority = 1;
                    Launcher.show(event);
                }
            });
        }
        return convertView;
    }

    /**
     * Applies corner rounding and padding to an image.
     */
    public final void applyCorners(final com.makeramen.roundedimageview.RoundedImageView imageView,
            int imageSize, boolean isRound, boolean isCircle) {
        try {
            if (JioSaavnSdk.getNonUiAppContext() != null) {
                final Resources resources = JioSaavnSdk.getNonUiAppContext()
                        .getResources();

                // cornerPadding first holds the radius and is then reused for the padding.
                int cornerPadding;
                if (!isRound && !isCircle) {
                    // The dp value is scaled by display density and truncated; at density 2.625, 4
                    // dp gives 10 px and 5 dp gives 13 px.
                    cornerPadding = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4.0f,
                            resources.getDisplayMetrics());
                } else {
                    // Round and circle images use their full size as the radius.
                    cornerPadding = imageSize;
                }
                imageView.setCornerRadius(cornerPadding);

                if (isRound) {
                    cornerPadding = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 5.0f,
                            resources.getDisplayMetrics());
                } else {
                    cornerPadding = 0;
                }

                imageView.setPadding(cornerPadding, cornerPadding,
                        cornerPadding, cornerPadding);
            } else { // when context is NULL
                // Without an app context the same rules apply with raw pixels, 4 and 5, unscaled
                // by density.
                if (!isRound && !isCircle) {
                    imageView.setCornerRadius(4);
                } else {
                    imageView.setCornerRadius(imageSize);
                }
                if (isRound) {
                    imageView.setPadding(5, 5, 5, 5);
                } else {
                    imageView.setPadding(0, 0, 0, 0);
                }
            }
        } catch (NullPointerException e) {
            // Any NullPointerException above lands here and is only printed; settings after the
            // failing call are not applied.
            e.printStackTrace();
        }
    }
}
