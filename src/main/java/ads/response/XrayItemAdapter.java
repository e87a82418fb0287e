/*
 * Binds a list of product-style ad entries to RecyclerView rows, filling title, price, discount,
 * call-to-action, icon and main image views that are found by tag in each row layout. Row creation
 * picks a custom layout, a focusable layout or a fixed-width default one. Binding then reads each
 * AdData2 and hides the views whose data is missing. Images are fetched through loadImages, whose
 * download callback decodes the bytes into the request's ImageView or hands GIF bytes to a
 * renderer, and it does so only while the AdController is not destroyed. Clicks go either through
 * AdClickAction, which on confirmation records the click, fires trackers and notifies the
 * XrayItemClickListener, or, in full-width mode on one device type, straight to the controller's
 * click recording.
 */
package ads.response;

import app.logging.AdClickAction;
import app.logging.AdUtils;
import app.logging.Logger;
import ads.nativead2.GifContainer;
import ads.nativead2.GifLoadRequest;
import ads.media.cache.MediaDownloader;
import ads.nativead.NativeAdTracker;
import core.AdController;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;
import com.galsavik.digitalsignageTv.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.adinterfaces.JioAds;

import java.math.BigDecimal;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the caller's list, the layout choice, the ad view, the controller and an optional item
 * size; the size is nullable and only read in the modes that need it.
 */
public final class XrayItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Integer lastHeight;
    private final Context context;
    private final AdController adListener;
    private final String logTag;
    private final XrayItemClickListener itemListener;
    /**
     * Pixel width for the default row layout and pixel size for the main image outside full-width
     * mode; those paths unbox it through checkNotNull and throw if it is null.
     */
    private final Integer itemWidth;
    private final Integer itemHeight;
    private final JioAdView adView;
    /**
     * Switches to the focusable layout, skips resizing the main image, and routes clicks to the
     * whole row instead of the call-to-action view.
     */
    private final boolean fullWidthMode;
    private final List<AdData2> items;
    /**
     * A non-zero value is inflated for every row; 0 falls back to the built-in layouts.
     */
    private final Integer layoutId;
    private Integer lastWidth;

    /**
     * Each slot is looked up by tag using the names from NativeAdTracker's holder, so a layout
     * missing a tag leaves that field null; every use during binding checks for null first.
     */
    private static final class XrayViewHolder extends RecyclerView.ViewHolder {
        private TextView discountView;
        private ImageView imageView;
        private FrameLayout container;
        private TextView titleView;
        private TextView priceView;
        private TextView brandView;

        public XrayViewHolder(View view) {
            super(view);
            NativeAdTracker.Holder holder = NativeAdTracker.ViewIdNames.Companion.getHolder();
            titleView = view.findViewWithTag(holder.title());
            priceView = view.findViewWithTag(holder.priceText());
            brandView = view.findViewWithTag(holder.cta());
            imageView = view.findViewWithTag(holder.iconLayout());
            container = view.findViewWithTag(holder.xrayIconLayout());
            discountView = view.findViewWithTag(holder.discount());
        }

        public final TextView getDiscountView() {
            return discountView;
        }

        public final FrameLayout getContainer() {
            return container;
        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getBrandView() {
            return brandView;
        }

        public final TextView getPriceView() {
            return priceView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

    }

    /**
     * The list reference is stored as given, so later changes to it show up through getItemCount
     * and the next bind. The click listener is required here, while adView and adListener are only
     * checked when an ad click happens.
     */
    public XrayItemAdapter(List<? extends AdData2> list, Context context,
            Integer layoutId, JioAdView adView, AdController adListener,
            XrayItemClickListener onRecyclerViewItemListener, Integer itemWidth,
            Integer itemHeight, boolean fullWidthMode) {
        Intrinsics.checkNotNullParameter(list, "list");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(onRecyclerViewItemListener, "onRecyclerViewItemListener");
        this.logTag = "XrayItemAdapter";
        this.lastWidth = 0;
        this.items = (List<AdData2>) list;
        this.context = context;
        this.layoutId = layoutId;
        this.adView = adView;
        this.adListener = adListener;
        this.itemListener = onRecyclerViewItemListener;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.fullWidthMode = fullWidthMode;
        this.lastWidth = itemWidth;
        this.lastHeight = itemHeight;
    }

    /**
     * Handles a call-to-action tap outside full-width mode by running an AdClickAction built from
     * the ad's sponsor, category and rating. adView and adListener must be non-null, or the checks
     * throw before the action is built. The real work happens in the ClickListener callback: the
     * click is recorded, the current ad id set, the trackers fired and the item listener given the
     * model and its bound position.
     */
    private static final void onAdClicked(AdData2 model, XrayItemAdapter adapter, int position, View view) {
        Intrinsics.checkNotNullParameter(model, "$xrayResponseModel");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNull(adapter.adView);
        Intrinsics.checkNotNull(adapter.adListener);
        new AdClickAction(
                adapter.context,
                adapter.adView,
                adapter.adListener,
                "",
                model.getSponsor(),
                model.getCategory(),
                "",
                "",
                1,
                false,
                new AdClickAction.ClickListener() {
                    @Override
                    public void onClick() {
                        // Checked when the callback runs, so a controller that has been destroyed
                        // by then records nothing and the item listener is not called.
                        if (adapter.adListener != null && !adapter.adListener.isDestroyed()) {
                            String sponsor = TextUtils.isEmpty(model.getSponsor()) ? model.getCategory() : model.getSponsor();
                            if (adapter.adListener != null) {
                                adapter.adListener.onClickRecorded();
                                adapter.adListener.setCurrentAdId(model.getAdId());
                            }
                            if (adapter.adListener != null) {
                                adapter.adListener.fireClickTrackers();
                            }
                            if (adapter.itemListener != null) {
                                adapter.itemListener.onItemClick(model, position);
                            }
                        }
                    }
                },
                model.getRating()
        ).execute();
    }

    /**
     * Used for whole-row clicks in full-width mode on one device type. It records the click, sets
     * the current ad id and fires trackers on the controller directly, without an AdClickAction
     * and without notifying the item listener.
     */
    private static final void onItemClicked(AdData2 model, XrayItemAdapter adapter, View v) {
        Intrinsics.checkNotNullParameter(model, "$xrayResponseModel");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        String sponsor = TextUtils.isEmpty(model.getSponsor()) ? model.getCategory() : model.getSponsor();
        if (adapter.adListener != null) {
            adapter.adListener.onClickRecorded();
            adapter.adListener.setCurrentAdId(model.getAdId());
        }
        if (adapter.adListener != null) {
            adapter.adListener.fireClickTrackers();
        }
    }

    /**
     * Marks the focused row by swapping the call-to-action background between the focus and
     * default drawables; a row without a call-to-action view gets no change.
     */
    private static final void onFocusChanged(XrayViewHolder holder, View v, boolean focused) {
        Intrinsics.checkNotNullParameter(holder, "$holder");
        if (focused) {
            View brandView = holder.getBrandView();
            if (brandView != null) {
                brandView.setBackgroundResource(R.drawable.focus_background);
            }
        } else {
            View brandView2 = holder.getBrandView();
            if (brandView2 != null) {
                brandView2.setBackgroundResource(R.drawable.default_background);
            }
        }
    }

    /**
     * Starts one image download covering every request in the map. Results come back under the
     * same keys, so the callback can match each result to its request. The request objects stay in
     * the map and receive the bytes and target view once the download completes.
     */
    private final void loadImages(HashMap<String, GifLoadRequest> loadRequestHashMap) {
        // Maps each key to its source URL as the downloader's input; keys whose request is null
        // are left out.
        HashMap typedMap = new HashMap();
        for (String key : loadRequestHashMap.keySet()) {
            GifLoadRequest request = loadRequestHashMap.get(key);
            if (request != null) {
                Intrinsics.checkNotNullExpressionValue(key, "key");
                typedMap.put(key, request.getSourceName());
            }
        }
        new MediaDownloader(
            context,
            typedMap,
            "",
            "",
            false,
            JioAds.MediaType.IMAGE,
            new MediaDownloader.DownloadCallback() {
                @Override
                public void onDownloadComplete(Map<String, MediaDownloader.DownloadResult> result) {
                    // A null result, or one arriving after the controller is gone or destroyed, is
                    // dropped, so no view is touched then.
                    if (adListener != null && !adListener.isDestroyed() && result != null) {
                        for (String key : loadRequestHashMap.keySet()) {
                            GifLoadRequest request = loadRequestHashMap.get(key);
                            // A key missing from the result or carrying no content is skipped,
                            // leaving whatever the view already shows, such as the placeholder.
                            if (request != null && result.containsKey(key)) {
                                MediaDownloader.DownloadResult downloadResult = result.get(key);
                                Object obj = downloadResult == null ? null : downloadResult.getContent();
                                if (obj != null) {
                                    byte[] content = (byte[]) downloadResult.getContent();
                                    Intrinsics.checkNotNull(content);
                                    request.setImageBytes(content);
                                    byte[] imageData = request.getImageBytes();
                                    // Still images are decoded with AdUtils.decodeSampledBitmap at
                                    // the request's width and height, then stretched to the view
                                    // with FIT_XY after adjusting view bounds.
                                    if (!request.isUseViewGroup()) {
                                        Bitmap bitmap = AdUtils.decodeSampledBitmap(imageData, 0, imageData.length, request.getWidth(), request.getHeight());
                                        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                        ImageView imageView = request.getImageView();
                                        Intrinsics.checkNotNull(imageView);
                                        imageView.setAdjustViewBounds(true);
                                        ImageView imageView2 = request.getImageView();
                                        Intrinsics.checkNotNull(imageView2);
                                        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
                                        ImageView imageView3 = request.getImageView();
                                        Intrinsics.checkNotNull(imageView3);
                                        imageView3.setImageDrawable(drawable);
                                    } else {
                                        // GIF bytes go to a new renderer placed in the request's
                                        // view group, filling its width; without a view group
                                        // nothing is shown for that request.
                                        Logger.logger.log("isGif");
                                        ViewGroup viewGroup = request.getViewGroup();
                                        if (viewGroup != null) {
                                            GifContainer.GifRenderer bannerTextureAndImageView = new GifContainer(context).getRenderer();
                                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                            // Clearing the group first keeps repeated loads into
                                            // the same group from stacking renderers.
                                            viewGroup.removeAllViews();
                                            viewGroup.addView((View) bannerTextureAndImageView, params);
                                            viewGroup.setVisibility(View.VISIBLE);

                                            Intrinsics.checkNotNull(bannerTextureAndImageView);
                                            bannerTextureAndImageView.setGifBytes(imageData);
                                            bannerTextureAndImageView.render();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            },
            true,
            ""
        ).start();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Ids follow position, so an item that moves in the list gets a different id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every position gets its own view type, so RecyclerView only reuses a holder for that same
     * position. The empty-container and missing-drawable checks during binding rely on this to
     * skip reloading on rebind.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderMain, int position) {
        try {
            Intrinsics.checkNotNullParameter(holderMain, "holderMain");
            AdData2 model = items.get(position);
            // The cast holds because onCreateViewHolder only ever creates XrayViewHolder.
            XrayViewHolder holder = (XrayViewHolder) holderMain;
            if (holder.getTitleView() != null) {
                TextView titleView = holder.getTitleView();
                if (titleView != null) {
                    // Titles are capped at two lines.
                    titleView.setMaxLines(2);
                }

                View titleView2 = holder.getTitleView();
                if (titleView2 != null) {
                    titleView2.setVisibility(View.VISIBLE);
                }
                TextView titleView3 = holder.getTitleView();
                if (titleView3 != null) {
                    titleView3.setText(model.getTitle());
                }
            }


            TextView priceView = holder.getPriceView();
            if (priceView != null) {
                View priceView2 = holder.getPriceView();
                if (priceView2 != null) {
                    priceView2.setVisibility(View.VISIBLE);
                }

                BigDecimal price = BigDecimal.valueOf(model.getTotalCount());
                Intrinsics.checkNotNullExpressionValue(price, "valueOf(this.toLong())");
                // Only a value whose integer part is positive takes this branch; 0, or a fraction
                // below 1 such as 0.5, falls through to the model's price string below.
                if (price.intValue() > 0) {
                    // A scale above 1 means two or more decimal places, which are shown with %.2f;
                    // otherwise the value is shown as a grouped whole number, so 1500 becomes Rs.
                    // 1,500.
                    if (price.scale() > 1) {
                        TextView priceView3 = holder.getPriceView();
                        if (priceView3 != null) {
                            StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                            String format = String.format("Rs. %.2f", Arrays.copyOf(new Object[]{price}, 1));
                            Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
                            priceView3.setText(format);
                        }
                    } else {
                        TextView priceView4 = holder.getPriceView();
                        if (priceView4 != null) {
                            StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
                            String price2 = String.format("Rs. %,d", Arrays.copyOf(new Object[]{price.intValue()}, 1));
                            Intrinsics.checkNotNullExpressionValue(price2, "format(format, *args)");
                            priceView4.setText(price2);
                        }
                    }
                    if (holder.getDiscountView() != null) {
                        // sortOrder is used as the discount percentage. When it is positive, the
                        // list price is struck through and followed by the percentage; otherwise
                        // the discount view is hidden.
                        if (model.getSortOrder() > 0) {
                            View discountView = holder.getDiscountView();
                            if (discountView != null) {
                                discountView.setVisibility(View.VISIBLE);
                            }
                            String actualPrice;
                            if (price.scale() > 1) {
                                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                                actualPrice = String.format("Rs. %.2f", Arrays.copyOf(new Object[]{model.getPrice()}, 1));
                                Intrinsics.checkNotNullExpressionValue(actualPrice, "format(format, *args)");
                            } else {
                                StringCompanionObject stringCompanionObject2 = StringCompanionObject.INSTANCE;
                                String listPrice = model.getPrice();
                                Intrinsics.checkNotNullExpressionValue(listPrice, "xrayResponseModel.price");
                                // In this branch the model's price string is parsed as a decimal
                                // and shown as a whole number; a non-numeric value still throws.
                                actualPrice = String.format("Rs. %,d", Arrays.copyOf(new Object[]{new BigDecimal(listPrice).intValue()}, 1));
                                Intrinsics.checkNotNullExpressionValue(actualPrice, "format(format, *args)");
                            }
                            // With a list price of Rs. 1,500 and sortOrder 20, the text is Rs.
                            // 1,500 (20% Off). The strikethrough covers the first 9 characters,
                            // and the color span runs from the ( at index 10 to the end.
                            String priceStr = actualPrice + " (" + model.getSortOrder() + "% Off)";
                            SpannableString spannableString = new SpannableString(priceStr);
                            spannableString.setSpan(new StrikethroughSpan(), 0, actualPrice.length(), 33);
                            // Both branches apply the same color span from the ( onward; API 23
                            // and later use the getColor overload that takes a theme, passed null,
                            // and older versions use the single-argument form.
                            if (Build.VERSION.SDK_INT >= 23) {
                                int color = context.getResources().getColor(R.color.discount_color, null);
                                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                                int indexOf = StringsKt.indexOf(spannableString, "(", 0, false);
                                int length = spannableString.length();
                                spannableString.setSpan(colorSpan, indexOf, length, 33);
                            } else {
                                int TEXT_COLOR = context.getResources().getColor(R.color.discount_color);
                                ForegroundColorSpan textAppearanceSpan = new ForegroundColorSpan(TEXT_COLOR);
                                int indexOf2 = StringsKt.indexOf(spannableString, "(", 0, false);
                                int length2 = priceStr.length();
                                spannableString.setSpan(textAppearanceSpan, indexOf2, length2, 33);
                            }
                            TextView discountView2 = holder.getDiscountView();
                            if (discountView2 != null) {
                                discountView2.setText(spannableString);
                            }
                        } else {
                            View discountView3 = holder.getDiscountView();
                            if (discountView3 != null) {
                                discountView3.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    // With no positive value above, the model's price string is parsed and shown
                    // using the same scale rule. For example, 199.99 has scale 2 and shows Rs.
                    // 199.99, while 1500.5 has scale 1 and shows Rs. 1,500. A non-numeric string
                    // throws NumberFormatException.
                    String listPrice2 = model.getPrice();
                    Intrinsics.checkNotNullExpressionValue(listPrice2, "xrayResponseModel.price");
                    BigDecimal price1 = new BigDecimal(listPrice2);
                    if (price1.scale() > 1) {
                        TextView priceView5 = holder.getPriceView();
                        if (priceView5 != null) {
                            StringCompanionObject stringCompanionObject3 = StringCompanionObject.INSTANCE;
                            String format2 = String.format("Rs. %.2f", Arrays.copyOf(new Object[]{price1}, 1));
                            Intrinsics.checkNotNullExpressionValue(format2, "format(format, *args)");
                            priceView5.setText(format2);
                        }
                    } else {
                        TextView priceView6 = holder.getPriceView();
                        if (priceView6 != null) {
                            StringCompanionObject stringCompanionObject4 = StringCompanionObject.INSTANCE;
                            String dis_price = String.format("Rs. %,d", Arrays.copyOf(new Object[]{price1.intValue()}, 1));
                            Intrinsics.checkNotNullExpressionValue(dis_price, "format(format, *args)");
                            priceView6.setText(dis_price);
                        }
                    }
                    // The discount text is cleared here, but the view keeps whatever visibility it
                    // had.
                    TextView discountView4 = holder.getDiscountView();
                    if (discountView4 != null) {
                        discountView4.setText("");
                    }
                }
            }


            // The icon container is shown only when the model has an icon URL and the layout has
            // that container.
            if (model.getIconimage() != null && holder.getContainer() != null) {
                FrameLayout container = holder.getContainer();
                if (container != null) {
                    container.setVisibility(View.VISIBLE);
                }

                String iconImageUrl = model.getIconimage();
                Intrinsics.checkNotNullExpressionValue(iconImageUrl, "xrayResponseModel.iconimage");
                // URLs ending in .svg, matched case-insensitively, are shown by loading the URL in
                // a WebView; all other icons are downloaded and decoded.
                if (StringsKt.endsWith(iconImageUrl, ".svg", true)) {
                    View imageView = new WebView(context);
                    ViewGroup container2 = holder.getContainer();
                    // A child is added only to an empty container, so binding the same holder
                    // again does not stack views; otherwise the new WebView is left unused.
                    if (container2 != null && container2.getChildCount() == 0) {
                        ViewGroup container3 = holder.getContainer();
                        if (container3 != null) {
                            container3.addView(imageView);
                        }
                        ((WebView) imageView).loadUrl(model.getIconimage());
                    }
                } else {
                    ImageView imageView2 = new ImageView(context);
                    // The icon view gets a background color so the slot is visible before the
                    // download completes, or if it never does.
                    imageView2.setBackgroundColor(context.getResources().getColor(R.color.icon_background));

                    ViewGroup container4 = holder.getContainer();
                    if (container4 != null && container4.getChildCount() == 0) {
                        ViewGroup container5 = holder.getContainer();
                        if (container5 != null) {
                            container5.addView(imageView2);
                        }
                        HashMap<String, GifLoadRequest> loadRequestHashMap = new HashMap<>();
                        String iconImage = model.getIconimage();
                        // A null, empty or whitespace-only URL starts no download, and the icon
                        // view keeps only its background color.
                        if (!TextUtils.isEmpty(iconImage == null ? null : StringsKt.trim(iconImage).toString())) {
                            String fileName = AdUtils.getFileName(new URL(model.getIconimage()).getPath());
                            Intrinsics.checkNotNull(fileName);
                            String lowerCase = fileName.toLowerCase();
                            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase()");
                            // The .gif test runs on the lower-cased file name taken from the URL
                            // path, so a query string cannot affect it. GIF icons request 400 by
                            // 500 with the flag set; other icons request 200 by 300.
                            if (StringsKt.contains(lowerCase, ".gif", false)) {
                                loadRequestHashMap.put("iconByteArray", new GifLoadRequest(model.getIconimage(), imageView2, 400, 500, true));
                            } else {
                                loadRequestHashMap.put("iconByteArray", new GifLoadRequest(model.getIconimage(), imageView2, 200, 300, false));
                            }
                            loadImages(loadRequestHashMap);
                        }

                    }
                }
            } else {
                FrameLayout container6 = holder.getContainer();
                if (container6 != null) {
                    container6.setVisibility(View.GONE);
                }
            }
            // The call-to-action view is shown only when its text is non-empty; how clicks are
            // wired depends on the mode.
            if (holder.getBrandView() != null && !TextUtils.isEmpty(model.getCallToAction())) {
                View brandView = holder.getBrandView();
                if (brandView != null) {
                    brandView.setVisibility(View.VISIBLE);
                }

                TextView brandView2 = holder.getBrandView();
                if (brandView2 != null) {
                    brandView2.setText(model.getCallToAction());
                }
                if (fullWidthMode) {
                    // Only device type 4 has the whole row take clicks and focus changes; on other
                    // devices in full-width mode, the row's click listener is cleared.
                    if (AdUtils.getDeviceType(context) == 4) {
                        holder.itemView.setOnClickListener(v -> onItemClicked(model, this, v));
                        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(holder, v, hasFocus));
                    } else {
                        holder.itemView.setOnClickListener(null);
                    }
                } else {
                    View brandView3 = holder.getBrandView();
                    if (brandView3 != null) {
                        // position is captured at bind time and passed to the item listener on
                        // click.
                        brandView3.setOnClickListener(v -> onAdClicked(model, this, position, v));
                    }
                }
            } else {
                View brandView4 = holder.getBrandView();
                if (brandView4 != null) {
                    brandView4.setVisibility(View.GONE);
                }
            }
            if (model.getImageUrl() != null && holder.getImageView() != null) {
                ImageView imageView3 = holder.getImageView();
                // The image is loaded only while the view has no drawable; the placeholder set
                // below makes later binds of the same holder skip the download.
                if ((imageView3 == null ? null : imageView3.getDrawable()) == null) {
                    // Outside full-width mode, the image view is sized to itemWidth by itemHeight,
                    // and both must be non-null or the checks throw.
                    if (!fullWidthMode) {
                        Integer itemWidth2 = itemWidth;
                        Intrinsics.checkNotNull(itemWidth2);
                        int itemWidth1 = itemWidth2;
                        Integer itemHeight2 = itemHeight;
                        Intrinsics.checkNotNull(itemHeight2);
                        int itemHeight1 = itemHeight2;

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth1, itemHeight1);
                        View imageView4 = holder.getImageView();
                        if (imageView4 != null) {
                            imageView4.setLayoutParams(layoutParams);
                        }
                    }
                    ImageView imageView5 = holder.getImageView();
                    if (imageView5 != null) {
                        imageView5.setImageResource(R.drawable.placeholder_image);
                    }
                    HashMap<String, GifLoadRequest> loadRequestHashMap1 = new HashMap<>();
                    String imageUrl = model.getImageUrl();
                    if (!TextUtils.isEmpty(imageUrl == null ? null : StringsKt.trim(imageUrl).toString())) {
                        String fileName2 = AdUtils.getFileName(new URL(model.getImageUrl()).getPath());
                        Intrinsics.checkNotNull(fileName2);
                        String lowerCase2 = fileName2.toLowerCase();
                        Intrinsics.checkNotNullExpressionValue(lowerCase2, "this as java.lang.String).toLowerCase()");
                        // GIF images request 400 by 500 with the flag set; still images use the
                        // item size.
                        if (StringsKt.contains(lowerCase2, ".gif", false)) {
                            loadRequestHashMap1.put("iconByteArray", new GifLoadRequest(model.getImageUrl(), holder.getImageView(), 400, 500, true));
                        } else {
                            String actualURL = model.getImageUrl();
                            ImageView imageView6 = holder.getImageView();
                            // Sizes may be null only in full-width mode; 0 decodes the image at its own size.
                            int itemWidth4 = itemWidth != null ? itemWidth : 0;
                            int itemHeight4 = itemHeight != null ? itemHeight : 0;
                            loadRequestHashMap1.put("iconByteArray", new GifLoadRequest(actualURL, imageView6, itemWidth4, itemHeight4, false));
                        }
                        loadImages(loadRequestHashMap1);
                    }

                }
            }
        } catch (Throwable throwable) {
            // Passes the Throwable on unchanged, so RecyclerView sees the original exception
            // rather than a wrapper.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Chooses the row layout: a non-zero layoutId is inflated as is; otherwise fullWidthMode picks
     * the focusable layout, or the default layout is given itemWidth as its width. The default
     * path needs itemWidth non-null, or the check throws.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view;
        XrayViewHolder xrayViewHolder;
        if (layoutId == null || layoutId != 0) {
            if (layoutId == null) {
                view = null;
            } else {
                View inflate = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
                view = inflate;
            }

            if (view == null) {
                xrayViewHolder = null;
            } else {
                xrayViewHolder = new XrayViewHolder(view);
            }

            Intrinsics.checkNotNull(xrayViewHolder);
            return xrayViewHolder;
        } else if (fullWidthMode) {
            View inflate2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xray_focusable, parent, false);
            Intrinsics.checkNotNullExpressionValue(inflate2, "itemView");
            return new XrayViewHolder(inflate2);
        } else {
            View inflate3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xray, parent, false);
            Integer itemWidth2 = itemWidth;
            Intrinsics.checkNotNull(itemWidth2);
            int itemWidth1 = itemWidth2;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(itemWidth1, -2);
            layoutParams.gravity = 1;
            if (inflate3 != null) {
                inflate3.setLayoutParams(layoutParams);
            }
            Intrinsics.checkNotNullExpressionValue(inflate3, "itemView");
            return new XrayViewHolder(inflate3);
        }
    }

    // Rethrows checked exceptions (e.g. from URL parsing) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable propagates; the RuntimeException return type only lets callers write
        // throw.
        throw (T) thrown;
    }

    /**
     * Receives the model and its bound position after an ad click is confirmed through
     * AdClickAction.
     */
    public interface XrayItemClickListener {
        void onItemClick(AdData2 adData2, int i);
    }
}
