/*
 * Binds media items to horizontal tiles whose artwork size, corner rounding, padding and visible
 * labels depend on the section type held in listener and on each item's class. onCreateViewHolder
 * must run first: it fills selectedPositions with item widths for the section type and, for
 * song-style sections, fixes cornerRadius and padding, which onBindViewHolder then reads. Binding
 * fills text and artwork, wires click and long-click listeners, applies the theme, then resizes
 * the artwork and toggles subtitle, label and play button. Holders are recycled, so each branch
 * sets visibility both ways instead of only showing views.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class HorizontalContentTileAdapter extends ContentTileAdapter {

    /**
     * When true, position 0 is a header tile with its own sizing and labels.
     */
    public boolean hasHeader = false;
    /**
     * Corner radius in pixels; 0 means not yet computed, and the first onCreateViewHolder for a
     * song-style section sets it to 4dp.
     */
    public int cornerRadius = 0;
    /**
     * Radio artwork inset in pixels, also computed once in onCreateViewHolder; 0 means not yet
     * computed.
     */
    public int padding = 0;

    public HorizontalContentTileAdapter(SectionItem.SectionType sectiontype) {
        super(sectiontype);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }


    /**
     * Selected positions are the item widths for the section type, read as index 0 for width and
     * index 1 for height; they are set in onCreateViewHolder, which always runs before the first
     * bind of a holder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SongRowViewHolder vrh = (SongRowViewHolder) holder;

        if (items.get(position) != null) {
            items.get(position).getId();
        }

        // A null entity skips the text and artwork filling below, but listeners, theming and
        // sizing still run.
        MediaEntity mediaEntity = items.get(position);

        if (mediaEntity != null) {
            if (vrh.titleView != null) {
                // The title view shows getLink(), while the artwork below is loaded from
                // getTitle().
                vrh.titleView.setText(mediaEntity.getLink());
            }

            if (vrh.subtitleView != null) {
               // The subtitle is hidden when it repeats the title text; getSubtitle() must not
               // return null here.
               if (!mediaEntity.getSubtitle().equals(mediaEntity.getLink())) {
                  vrh.subtitleView.setText(mediaEntity.getSubtitle());
                  vrh.subtitleView.setVisibility(View.VISIBLE);
               } else {
                  vrh.subtitleView.setText("");
                  vrh.subtitleView.setVisibility(View.GONE);
               }
            }
            if (vrh.durationView != null) {
                vrh.durationView.setText("");
                vrh.durationView.setVisibility(View.GONE);
            }
            if (vrh.actionView != null) {
                vrh.actionView.setVisibility(View.GONE);
            }
            if (vrh.extraView != null) {
                vrh.extraView.setVisibility(View.GONE);
            }
            if (vrh.artworkView !=null) {
                // Entity items use a bundled icon instead of a remote image; an icon id of 0
                // leaves the previous image in place, and the icon is tinted light grey when
                // theming is on.
                if (mediaEntity instanceof EntityItem) {
                    int id = ((EntityItem) mediaEntity).iconRes;
                    if (id != 0) {
                      vrh.artworkView.setImageResource(id);
                    }
                    ThemeManager manager=ThemeManager.INSTANCE;
                    if (manager.themeEnabled) {
                        vrh.artworkView.setColorFilter(Color.parseColor("#F6F6F6"), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    int sdkVersion = SaavnUtils.sdkVersion;
                    // The requested image size is built from the two widths, e.g. widths [320,
                    // 180] give "320x180".
                    SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(), mediaEntity.getTitle(), vrh.artworkView, selectedPositions.get(0) + "x" + selectedPositions.get(1));
                    // Display-title items, radio stations and artists get a solid theme-color tile
                    // background; other types only have an existing background recoloured.
                    int background = (mediaEntity instanceof DisplayTitleItem
                            || mediaEntity instanceof RadioStation
                            || mediaEntity instanceof Artist
                    ) ? 1 : 0;

                    int txtColor = DisplayUtils.getResourceWrapper().getThemeColor(3, false);

                    if (background != 0) {
                       vrh.artworkView.setBackgroundColor(txtColor);
                       // The tint step runs when the background is absent or is not the same
                       // object as the tile_background drawable from resources.
                       if (vrh.artworkView.getBackground() == null ||
                                vrh.artworkView.getBackground() != JioSaavnSdk.getNonUiAppContext().getResources().getDrawable(R.drawable.tile_background)) {
                            try {
                               if (mediaEntity instanceof DisplayTitleItem && StringUtils2.isNotBlank(((DisplayTitleItem) mediaEntity).artistName)) {
                                    Drawable d = vrh.artworkView.getBackground();
                                    // The artistName field is parsed as a colour string; a value
                                    // that doesn't parse throws, which the catch below logs
                                    // instead of failing the bind.
                                    int Color = android.graphics.Color.parseColor(((DisplayTitleItem) mediaEntity).artistName);
                                    // -1 - Color is the bitwise complement, so the filter
                                    // multiplies by the inverse colour and adds the colour:
                                    // "#FF0000" gives 0xFFFF0000, multiplied by 0x0000FFFF, which
                                    // removes the red the add then restores.
                                    d.setColorFilter(new LightingColorFilter(-1 - Color, Color));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                DebugLog2.error("SaavnContentRecyclerAdapter", "Illegal color to parse for radio");
                            }
                        }
                    } else if (vrh.artworkView.getBackground() != null) {
                        vrh.artworkView.setBackgroundColor(txtColor);
                    }


                }
            }

        }

        // Each bind replaces the tag and both listeners, so a recycled view never keeps the
        // handlers of its previous position.
        vrh.itemView.setTag(vrh);
        vrh.itemView.setOnClickListener(new ContentClickListener(this, position, vrh));
        vrh.itemView.setOnLongClickListener(new ItemLongClickListener(this, position));

        ThemeManager.INSTANCE.applyThemeRecursive(vrh.itemView);

        DebugLog2.debug("HorizontalContentTileAdapter", "onBindViewHolder; AFTER position " + position + " cout is " + items.size());

        MediaEntity mi = items.get(position);
        // Only position 0 can be a header, and only when hasHeader is set.
        boolean isHeaderTile = (hasHeader && (position == 0));
        boolean isDescription = this.listener.equals(SectionItem.SectionType.SS_DESCRIPTION);

        // An unselected view-more tile gets artwork sized like the section's other tiles and a
        // plain view-more background; a selected one only switches its indicator views.
        if (mi instanceof ViewMoreItem && !((ViewMoreItem) mi).selected) {
            ViewGroup.LayoutParams lp;
            if (ItemSizeCalculator.isSongStyle(this.listener)) {
                // Song-style tiles are squares whose side is the smaller width, e.g. [180, 200]
                // gives 180x180.
                int smaller = Math.min(this.selectedPositions.get(0), this.selectedPositions.get(1));
                lp = vrh.artworkView.getLayoutParams();
                lp.height = smaller;
                lp.width = smaller;
                vrh.artworkView.setLayoutParams(lp);
            } else {
                lp = vrh.artworkView.getLayoutParams();
                // Other styles use a square of 0.5625 times the first width, e.g. 320 gives (int)
                // 180.0 = 180, so 180x180.
                float scale = 0.5625f;

                int smaller = Math.min(this.selectedPositions.get(0), this.selectedPositions.get(1));
                int scaledWidht = (int) (((float) this.selectedPositions.get(0)) * scale);
                lp.width = scaledWidht;
                lp.height = scaledWidht;
                vrh.artworkView.setLayoutParams(lp);
            }
            vrh.artworkView.setBackgroundResource(R.color.view_more_background);
        } else if (mi instanceof ViewMoreItem && ((ViewMoreItem) mi).selected) {

            if (vrh.itemView.findViewById(R.id.selected_indicator) != null) {
                vrh.itemView.findViewById(R.id.selected_indicator).setVisibility(View.VISIBLE);
            }
            if (vrh.itemView.findViewById(R.id.unselected_indicator) != null) {
                vrh.itemView.findViewById(R.id.unselected_indicator).setVisibility(View.GONE);
            }

        } else {
            ViewGroup.LayoutParams lp;
            // The normal tile path: size the artwork, then decide subtitle, header label,
            // description, play button, click handling and the label view.
            if (ItemSizeCalculator.isSongStyle(this.listener)) {
                int smaller = Math.min(this.selectedPositions.get(0), this.selectedPositions.get(1));
                lp = vrh.artworkView.getLayoutParams();
                lp.height = smaller;
                lp.width = smaller;
                // A condensed header tile is widened to a 16:9 frame, e.g. first width 180 gives
                // (int) (180 / 0.5625) = 320 while the height stays at the smaller width.
                if (isHeaderTile && this.listener.equals(SectionItem.SectionType.SS_CONDENSED)) {
                    lp.width = (int) (((float) this.selectedPositions.get(0)) / 0.5625f);
                }
                vrh.artworkView.setLayoutParams(lp);
                float radius;
                RoundedImageView artworkView = vrh.artworkView;
                radius = cornerRadius;
                boolean radio = (mi instanceof RadioStation);
                boolean artist = (mi instanceof Artist || this.listener.equals(SectionItem.SectionType.SS_JIOTUNE_ARTIST));
                // Radio stations and artists get a radius equal to the tile side, which is at
                // least half of it, so their square artwork renders as a circle.
                if (radio || artist) {
                    radius = smaller;
                }
                if (artworkView.getCornerRadius() != radius) {
                    artworkView.setCornerRadius(radius);
                }
                // Only radio artwork is inset; padding is reset to 0 otherwise because the holder
                // may have been bound to a radio station before.
                if (radio) {
                    artworkView.setPadding(this.padding, this.padding, this.padding, this.padding);
                } else {
                    artworkView.setPadding(0, 0, 0, 0);
                }
            } else {
                // Wide tiles use the first width and 0.5625 of it as height, e.g. 320 gives
                // 320x180; this path assumes the layout contains a tile_footer view.
                lp = vrh.artworkView.getLayoutParams();
                float scale = 0.5625f;
                int scaledWidht = (int) (((float) this.selectedPositions.get(0)) * scale);
                lp.height = scaledWidht;
                lp.width = this.selectedPositions.get(0);
                vrh.subtitleView.setVisibility(View.GONE);
                vrh.itemView.findViewById(R.id.tile_footer).setVisibility(View.GONE);
                if (this.listener.equals(SectionItem.SectionType.SS_WIDESCREEN_DOUBLE)) {
                    // Overlay and label are hidden first because a recycled holder may have shown
                    // them for a header; only a header at position 0 shows them again, with its
                    // height raised to the width to make a square.
                    vrh.itemView.findViewById(R.id.header_overlay).setVisibility(View.GONE);
                    vrh.itemView.findViewById(R.id.header_label).setVisibility(View.GONE);
                    if (hasHeader && position == 0) {
                        lp.height = this.selectedPositions.get(0);
                        vrh.itemView.findViewById(R.id.header_overlay).setVisibility(View.VISIBLE);
                        vrh.itemView.findViewById(R.id.header_label).setVisibility(View.VISIBLE);
                    }
                }
                vrh.artworkView.setLayoutParams(lp);
            }

            // Condensed-double tiles start with a two-line title and no subtitle; the line-count
            // check further down may change both for non-header tiles.
            if (this.listener.equals(SectionItem.SectionType.SS_CONDENSED_DOUBLE)) {
                vrh.subtitleView.setVisibility(View.GONE);
                vrh.titleView.setLines(2);
            } else {
                // This can show a subtitle hidden earlier for repeating the title, but that
                // subtitle was set to "", so the empty-text check below hides it again.
                vrh.subtitleView.setVisibility(View.VISIBLE);
                vrh.titleView.setLines(1);
            }


            LogHelper.logWithValue(new StringBuilder().append(this.listener).append(" ").append(vrh.artworkView.getLayoutParams().width).append(" "), vrh.artworkView.getLayoutParams().height, "tile_dimensions");
            // A header tile shows the content list's label in the duration slot instead of a
            // subtitle.
            if (isHeaderTile) {
                vrh.subtitleView.setVisibility(View.GONE);
                if (vrh.durationView != null && this.contentList != null && this.contentList.label != null) {
                    vrh.durationView.setVisibility(View.VISIBLE);
                    vrh.durationView.setText(this.contentList.label);
                }
            } else if (!isDescription) {
                if (vrh.subtitleView != null) {
                    vrh.subtitleView.setVisibility(View.VISIBLE);
                }
                // Measures the title at its current text size to choose one or two lines: text
                // 250px wide in a 200px view gives ceil(1.25) = 2, so two lines and no subtitle; a
                // view not yet laid out (width 0) counts as one line.
                if (this.listener.equals(SectionItem.SectionType.SS_CONDENSED_DOUBLE)) {
                    Rect bounds = new Rect();
                    Paint textPaint = new Paint();
                    textPaint.setTextSize(vrh.titleView.getTextSize());
                    textPaint.getTextBounds(vrh.titleView.getText().toString(), 0, vrh.titleView.getText().toString().length(), bounds);

                    int width = vrh.titleView.getWidth();
                    int lines = width == 0 ? 1 : (int) Math.ceil((float) bounds.width() / vrh.titleView.getWidth());
                    if (lines > 1) {
                        vrh.titleView.setLines(2);
                        vrh.subtitleView.setVisibility(View.GONE);
                    } else {
                        vrh.titleView.setLines(1);
                        vrh.subtitleView.setVisibility(View.VISIBLE);
                    }
                }
                if (vrh.subtitleView.getText() == null || vrh.subtitleView.getText().toString().isEmpty()) {
                    vrh.subtitleView.setVisibility(View.GONE);
                }
            } else {
                vrh.subtitleView.setVisibility(View.GONE);
                String des = (String) mi.getExtras().get("description");
                if (vrh.durationView != null && StringUtils2.isNotBlank(des)) {
                    vrh.durationView.setVisibility(View.VISIBLE);
                    vrh.subtitleView.setVisibility(View.VISIBLE);
                    vrh.durationView.setText(des);
                    vrh.subtitleView.setText(StringBuilderUtils.appendText(R.string.owner_prefix, new StringBuilder(), " ").append(((Playlist) mi).getOwnerName()).toString());
                }
            }


            // Two fixed subtitle texts are swapped for string resources so they display localized.
            if (vrh.subtitleView != null && vrh.subtitleView.getText() != null) {
                if (vrh.subtitleView.getText().equals("ExampleMusic")) {
                    vrh.subtitleView.setText(R.string.brand_label);
                } else if (vrh.subtitleView.getText().equals("Artist Radio")) {
                    vrh.subtitleView.setText(R.string.artist_radio_label);
                }
            }


            View actionView = vrh.itemView.findViewById(R.id.one_click_play);
            // The play button shows only when searchQuery equals HomeFragment.class.toString(),
            // which is "class " followed by the class's full name; otherwise it is hidden, and the
            // layout must contain one_click_play.
            if(StringUtils2.isNotBlank(searchQuery) && searchQuery.equals(HomeFragment.class.toString())) {
                if (actionView != null) {
                    actionView.setVisibility(View.VISIBLE);
                    ((ImageView) actionView).setImageResource(R.drawable.play_icon);
                    // Exceptions while placing the button are swallowed, leaving it visible with
                    // the play icon and its previous layout params.
                    try {
                        if (this.listener.equals(SectionItem.SectionType.SS_CAROUSEL_DESCRIPTION)) {
                            actionView.setVisibility(View.GONE);
                        } else if (mi instanceof RadioStation) {
                            FrameLayout.LayoutParams params;
                            params = new FrameLayout.LayoutParams(((ImageView) actionView).getLayoutParams().width, ((ImageView) actionView).getLayoutParams().height);
                            params.gravity = Gravity.CENTER;
                            int px = DisplayUtils.dpToPx(4, JioSaavnSdk.getNonUiAppContext());
                            params.setMargins(px, px, px, px);
                            actionView.setLayoutParams(params);

                        } else {
                            FrameLayout.LayoutParams params;
                            params = new FrameLayout.LayoutParams(((ImageView) actionView).getLayoutParams().width, ((ImageView) actionView).getLayoutParams().height);
                            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                            int px = DisplayUtils.dpToPx(4, JioSaavnSdk.getNonUiAppContext());
                            params.setMargins(px, px, px, px);
                            actionView.setLayoutParams(params);
                        }
                    } catch (Exception e) {
                    }
                    // Carousel-description tiles still get this listener even though their button
                    // was hidden above.
                    actionView.setOnClickListener(new OneClickPlayListener(this, mi, position));
                }
            }
            else {
                actionView.setVisibility(View.GONE);
            }

            // Entity items replace the content click listener set earlier with a trending-item
            // listener and drop long-press handling.
            if (mi instanceof EntityItem) {
               if (mi instanceof EntityItem )
                  vrh.itemView.setOnClickListener(new TrendingItemClickListener(this, mi, position));
               vrh.itemView.setOnLongClickListener(null);
            }


            // The label flag comes from a different field per type: explicit for media, playlists
            // and shows, hidden for albums, isFollowed for channels; any other type shows no
            // label.
            boolean showLabel = false;
            if (mi instanceof Media) {
                Media mismp = (Media) mi;
                showLabel = mismp.isExplicit();
            } else if (mi instanceof Album) {
                Album misam = (Album) mi;
                showLabel = misam.hidden;
            } else if (mi instanceof Playlist) {
                Playlist misp = (Playlist) mi;
                showLabel = misp.explicit;
            } else if (mi instanceof ShowModel) {
                showLabel = ((ShowModel) mi).explicit;
            } else if (mi instanceof Channel) {
                showLabel = ((Channel) mi).isFollowed;
            }

            if (showLabel) {
                // the label goes next to a hidden subtitle if possible, otherwise into the extra slot
                if (vrh.subtitleView.getVisibility() != View.VISIBLE && vrh.actionView != null) {
                    vrh.actionView.setVisibility(View.VISIBLE);
                } else if (vrh.extraView !=null) {
                    vrh.extraView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Fills cached sizes lazily, so the first holder created fixes selectedPositions,
     * lockedPositions, cornerRadius and padding for the rest of the adapter's life.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Resources resources = JioSaavnSdk.getNonUiAppContext().getResources();
        DebugLog2.debug("HorizontalContentTileAdapter", "onCreateViewHolder");

        if (this.selectedPositions == null) {
            ItemSizeCalculator calculator = ItemSizeCalculator.getInstance();
            this.selectedPositions = calculator.getItemWidths(this.listener);
        }

        if (ItemSizeCalculator.isSongStyle(this.listener)) {
            if (this.lockedPositions == null) {
                ItemSizeCalculator calculator = ItemSizeCalculator.getInstance();
                // Condensed widths serve as the reference size for scaling the radio padding.
                this.lockedPositions = calculator.getItemWidths(SectionItem.SectionType.SS_CONDENSED);
            }

            if (this.cornerRadius == 0) {
                this.cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics());
            }

            // Padding scales with the ratio of this section's width to the condensed width: 150
            // against 300 gives 0.5, so 2.5dp, which is 5px at a display density of 2.0.
            float smallerFactor = ((float) this.selectedPositions.get(0)) / ((float) this.lockedPositions.get(0).intValue());
            if (this.padding == 0) {
                this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5 * smallerFactor, resources.getDisplayMetrics());
            }
        }

        RecyclerView.ViewHolder vh;


        // View type 2003 inflates the song_row layout; every other type gets its holder from the
        // size calculator, and onBindViewHolder casts every holder to SongRowViewHolder.
        if (viewType == 2003) {
            ItemSizeCalculator.getInstance();
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.song_row, parent, false);
            vh = new SongRowViewHolder(view);
        } else {
            vh = ItemSizeCalculator.getInstance().createViewHolder(parent, this.listener).getModel();
        }

        return vh;
    }
}
