/*
 * RecyclerView adapter that draws each ProTier as a card from tune_list_item. onBindViewHolder
 * styles a card in three passes: texts and visibilities from the card's badge and price fields,
 * then a background that sets colorMode, then text colors from the card's color strings or from
 * defaults picked by colorMode. colorMode is 1 for a plain #f6f6f6 fill, 2 for the card_background
 * drawable when item.hasProFeature(1) is true, and 3 for a custom gradient or background image. A
 * click on a card's click area opens a queue dialog for that tier with an analytics event carrying
 * its 1-based position.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.drawable.GradientDrawable;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class TuneListAdapter extends RecyclerView.Adapter {
   public ArrayList<ProTier> items;
   public Activity activity;

   /**
    * -1 until a card is clicked; after that, the adapter position of the last click.
    */
   public int selectedPosition = -1;
   public String pageName;
   public Fragment fragment;
   /**
    * Adapter-wide scratch value that each bind overwrites in its background pass before the color
    * pass reads it; it is not kept per item.
    */
   public int colorMode = 2;

   public TuneListAdapter(Activity activity, String pageName, List<ProTier> playLists, Fragment fragment) {
      this.activity = activity;
      // Copied, so later changes to the caller's list do not reach the adapter.
      this.items = new ArrayList<>(playLists);
      this.pageName = pageName;
      this.fragment = fragment;
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   /**
    * Returns the default value, so every row has one view type, matching onCreateViewHolder, which
    * ignores viewType.
    */
   @Override
   public int getItemViewType(int position) {
      return super.getItemViewType(position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // attachToRoot is false because RecyclerView attaches the row itself; parent is passed so
      // the layout's params are applied.
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tune_list_item, parent, false);
      TuneViewHolder itemViewHolder = new TuneViewHolder(view);

      return itemViewHolder;
   }


   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because onCreateViewHolder creates only TuneViewHolder.
      TuneViewHolder viewHolder = (TuneViewHolder) holder;
      // Holders are recycled, so each view below is set VISIBLE or GONE in both branches;
      // otherwise a view hidden for one tier would stay hidden for the next.
      ProTier item = items.get(position);

      // CardBadge
      if (item.card != null) {
         // With no card the badge is hidden.
         if (StringUtils2.isNotBlank(item.card.badgeText)) {
            viewHolder.rankText.setVisibility(View.VISIBLE);
            viewHolder.rankText.setText(item.card.badgeText);
         } else {
            viewHolder.rankText.setVisibility(View.GONE);
         }
      } else {
         viewHolder.rankText.setVisibility(View.GONE);
      }

      viewHolder.titleText.setText(item.tierTitle);
      // Uses isEmpty rather than a blank check, so a whitespace-only marketing string still shows
      // the subtitle.
      if (item.marketing == null || item.marketing.isEmpty()) {
         viewHolder.subtitleText.setVisibility(View.GONE);

      } else {
         viewHolder.subtitleText.setVisibility(View.VISIBLE);
         viewHolder.subtitleText.setText(item.marketing);

      }
      viewHolder.artistText.setText(item.tierDescription);

      //CardPrice
      if (item.card != null && item.card.cardPrice != null) {
         // Each price part is shown or hidden on its own; for example, a price with no currency
         // shows detailText while hiding headerText.
         if (StringUtils2.isNotBlank(item.card.cardPrice.currency)) {
            viewHolder.headerText.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText(item.card.cardPrice.currency);
         } else {
            viewHolder.headerText.setVisibility(View.GONE);
         }

         if (StringUtils2.isNotBlank(item.card.cardPrice.price)) {
            viewHolder.detailText.setVisibility(View.VISIBLE);
            viewHolder.detailText.setText(item.card.cardPrice.price);
         } else {
            viewHolder.detailText.setVisibility(View.GONE);
         }

         if (StringUtils2.isNotBlank(item.card.cardPrice.priceSuffix)) {
            viewHolder.labelText.setVisibility(View.VISIBLE);
            viewHolder.labelText.setText(item.card.cardPrice.priceSuffix);
         } else {
            viewHolder.labelText.setVisibility(View.GONE);
         }

         if (StringUtils2.isNotBlank(item.card.cardPrice.priceHighlight)) {
            viewHolder.footerText.setVisibility(View.VISIBLE);
            viewHolder.footerText.setText(item.card.cardPrice.priceHighlight);
         } else {
            viewHolder.footerText.setVisibility(View.GONE);
         }

         if (StringUtils2.isNotBlank(item.card.cardPrice.cardFineprint)) {
            // The fine-print text is set here, while visibility is toggled on the enclosing
            // extra_layout, looked up again on every bind.
            viewHolder.extraText.setText(item.card.cardPrice.cardFineprint);
            // The extra layout is shown only when fine print exists.
            viewHolder.rootView.findViewById(R.id.extra_layout).setVisibility(View.VISIBLE);
         } else {
            viewHolder.rootView.findViewById(R.id.extra_layout).setVisibility(View.GONE);
         }

      } else {
         // Without a price these four and the extra layout are hidden.
         viewHolder.detailText.setVisibility(View.GONE);
         // extraText needs no separate hiding because its extra_layout container is set GONE.
         viewHolder.labelText.setVisibility(View.GONE);
         viewHolder.headerText.setVisibility(View.GONE);
         viewHolder.footerText.setVisibility(View.GONE);
         viewHolder.rootView.findViewById(R.id.extra_layout).setVisibility(View.GONE);
      }

      // CardArtWork
      if (item.card == null) {
         // Without a card there is no badge or artwork, and the background is picked only by
         // whether item.hasProFeature(1) is true.
         viewHolder.badge.setVisibility(View.GONE);
         viewHolder.artwork.setVisibility(View.GONE);
         if (item.hasProFeature(1)) {
            colorMode = 2;
            viewHolder.cardView.setBackground(JioSaavnSdk.getNonUiAppContext().getResources().getDrawable(R.drawable.card_background));
         } else {
            colorMode = 1;
            // Two equal color stops give a solid #f6f6f6 fill; GradientDrawable is used so the
            // fill gets a 10-pixel corner radius.
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                    Color.parseColor("#f6f6f6"), Color.parseColor("#f6f6f6")
            });
            drawable.setCornerRadius(10);
            viewHolder.cardView.setBackground(drawable);

         }
      } else {
         try {
            try {
               // Both ends must be non-blank. Color.parseColor throws IllegalArgumentException on
               // a malformed value such as "blue1", and the catch below then falls back to the
               // same choice between mode 2 and mode 1.
               if (StringUtils2.isNotBlank(item.card.gradientStart) && StringUtils2.isNotBlank(item.card.gradientEnd)) {
                  colorMode = 3;
                  GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                          Color.parseColor(item.card.gradientStart), Color.parseColor(item.card.gradientEnd)
                  });
                  drawable.setCornerRadius(10);
                  viewHolder.cardView.setBackground(drawable);
               } else {
                  if (item.hasProFeature(1)) {
                     colorMode = 2;
                     viewHolder.cardView.setBackground(JioSaavnSdk.getNonUiAppContext().getResources().getDrawable(R.drawable.card_background));
                  } else {
                     colorMode = 1;
                     GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                             Color.parseColor("#f6f6f6"), Color.parseColor("#f6f6f6")
                     });
                     drawable.setCornerRadius(10);
                     viewHolder.cardView.setBackground(drawable);

                  }
               }
            } catch (Exception e) {
               e.printStackTrace();
               if (item.hasProFeature(1)) {
                  colorMode = 2;
                  viewHolder.cardView.setBackground(JioSaavnSdk.getNonUiAppContext().getResources().getDrawable(R.drawable.card_background));
               } else {
                  colorMode = 1;
                  GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[]{
                          Color.parseColor("#f6f6f6"), Color.parseColor("#f6f6f6")
                  });
                  drawable.setCornerRadius(10);
                  viewHolder.cardView.setBackground(drawable);

               }
            }

            // Card Badge
            try {
               // The header image goes into the badge view; a load failure hides it.
               if (StringUtils2.isNotBlank(item.card.headerImage)) {
                  viewHolder.badge.setVisibility(View.VISIBLE);
                  SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(), item.card.headerImage, viewHolder.badge, "Random");
               } else {
                  viewHolder.badge.setVisibility(View.GONE);
               }
            } catch (Exception e) {
               e.printStackTrace();
               viewHolder.badge.setVisibility(View.GONE);
            }


            try {
               if (StringUtils2.isNotBlank(item.card.backgroundImage)) {
                  // A background image forces colorMode 3 even after the gradient step chose 1 or
                  // 2, so the texts fall back to white defaults over the image.
                  colorMode = 3;
                  viewHolder.artwork.setVisibility(View.VISIBLE);
                  SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(), item.card.backgroundImage, viewHolder.artwork, "Random");
               } else {
                  viewHolder.artwork.setVisibility(View.GONE);
               }

            } catch (Exception e) {
               e.printStackTrace();
               viewHolder.artwork.setVisibility(View.GONE);
            }

         } catch (Exception e) {
            // Guards the whole card branch, though each step above already catches its own
            // failures.
            e.printStackTrace();
         }
      }

      // Text colors, with defaults per color mode
      boolean tierTitle = true;
      // The color strings come from the card; with no card all three are null, so every text uses
      // the colorMode defaults.
      String tierTitleColor = item.card != null ? item.card.titleText : null;
      String tierDescriptionColor = item.card != null ? item.card.mainText : null;
      String tierMarketingColor = item.card != null ? item.card.highlightText : null;

      // Example: titleText "#000000" turns the title, header, detail and label texts, the arrow
      // tint and the divider black, and the default pass is skipped. The default pass colors only
      // the four texts, so arrowIcon and divider change only from a card value.
      if (StringUtils2.isNotBlank(tierTitleColor)) {
         try {
            viewHolder.titleText.setTextColor(Color.parseColor(tierTitleColor));
            viewHolder.headerText.setTextColor(Color.parseColor(tierTitleColor));
            viewHolder.detailText.setTextColor(Color.parseColor(tierTitleColor));
            viewHolder.labelText.setTextColor(Color.parseColor(tierTitleColor));
            viewHolder.arrowIcon.setColorFilter(Color.parseColor(tierTitleColor), PorterDuff.Mode.SRC_IN);
            viewHolder.divider.setBackgroundColor(Color.parseColor(tierTitleColor));
            tierTitle = false;
         } catch (Exception e) {
            e.printStackTrace();
            // A malformed color falls back to defaults, but views colored before the failing parse
            // keep that color until the default pass overwrites the four texts.
            tierTitle = true;
         }
      }

      if (tierTitle) {
         // colorMode is assigned only 1, 2 or 3 in this adapter, and modes 2 and 3 share white
         // titles.
         switch (colorMode) {
            case 1:
               viewHolder.titleText.setTextColor(Color.parseColor("#3e3e3e"));
               viewHolder.headerText.setTextColor(Color.parseColor("#3e3e3e"));
               viewHolder.detailText.setTextColor(Color.parseColor("#3e3e3e"));
               viewHolder.labelText.setTextColor(Color.parseColor("#3e3e3e"));
               break;
            case 2:
            case 3:
               viewHolder.titleText.setTextColor(Color.parseColor("#ffffff"));
               viewHolder.headerText.setTextColor(Color.parseColor("#ffffff"));
               viewHolder.detailText.setTextColor(Color.parseColor("#ffffff"));
               viewHolder.labelText.setTextColor(Color.parseColor("#ffffff"));
               break;
         }
      }

      boolean tierDescription = true;
      if (StringUtils2.isNotBlank(tierDescriptionColor)) {
         try {
            // The description color applies to both the tier description and the fine print.
            viewHolder.artistText.setTextColor(Color.parseColor(tierDescriptionColor));
            viewHolder.extraText.setTextColor(Color.parseColor(tierDescriptionColor));
            tierDescription = false;
         } catch (Exception e) {
            e.printStackTrace();
            tierDescription = true;
         }
      }

      if (tierDescription) {
         switch (colorMode) {
            case 1:
               viewHolder.artistText.setTextColor(Color.parseColor("#a9a9a9"));
               viewHolder.extraText.setTextColor(Color.parseColor("#2bc5b4"));
               break;
            case 2:
               viewHolder.artistText.setTextColor(Color.parseColor("#A4FBF1"));
               viewHolder.extraText.setTextColor(Color.parseColor("#A4FBF1"));
               break;
            case 3:
               viewHolder.artistText.setTextColor(Color.parseColor("#ffffff"));
               viewHolder.artistText.setAlpha(0.7f);
               viewHolder.extraText.setTextColor(Color.parseColor("#ffffff"));
               viewHolder.extraText.setAlpha(0.7f);
               break;
         }

      }

      // Starts false and becomes true when the color is blank or fails to parse, which has the
      // same effect as the two flags above that start true.
      boolean tierMarketing = false;
      try {
         if (StringUtils2.isNotBlank(tierMarketingColor)) {
            viewHolder.subtitleText.setTextColor(Color.parseColor(tierMarketingColor));
            viewHolder.footerText.setTextColor(Color.parseColor(tierMarketingColor));
         } else {
            tierMarketing = true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         tierMarketing = true;
      }

      if (tierMarketing) {
         switch (colorMode) {
            case 1:
               viewHolder.subtitleText.setTextColor(Color.parseColor("#2bc5b4"));
               viewHolder.footerText.setTextColor(Color.parseColor("#2bc5b4"));
               break;
            case 2:
               viewHolder.subtitleText.setTextColor(Color.parseColor("#A4FBF1"));
               viewHolder.footerText.setTextColor(Color.parseColor("#A4FBF1"));
               break;
            case 3:
               viewHolder.subtitleText.setTextColor(Color.parseColor("#ffffff"));
               viewHolder.subtitleText.setAlpha(0.7f);
               viewHolder.footerText.setTextColor(Color.parseColor("#ffffff"));
               viewHolder.footerText.setAlpha(0.7f);
               break;

         }
      }

   }


   /**
    * An inner class, so clicks can reach the adapter's items, selectedPosition, activity and
    * fragment.
    */
   public class TuneViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
      public View cardView;
      public ImageView artwork, badge, arrowIcon;
      public TextView titleText, subtitleText, artistText, labelText, detailText, headerText, footerText, extraText, rankText;
      public View divider;
      public View rootView;

      public TuneViewHolder(View view) {
         super(view);

         this.cardView = view.findViewById(R.id.card_view);
         this.artwork = view.findViewById(R.id.artwork);
         this.badge = view.findViewById(R.id.badge);

         this.titleText = view.findViewById(R.id.title_text);
         this.subtitleText = view.findViewById(R.id.subtitle_text);
         this.artistText = view.findViewById(R.id.artist_text);
         this.labelText = view.findViewById(R.id.label_text);
         this.detailText = view.findViewById(R.id.detail_text);
         this.headerText = view.findViewById(R.id.header_text);
         this.footerText = view.findViewById(R.id.footer_text);
         this.extraText = view.findViewById(R.id.extra_text);

         this.arrowIcon = view.findViewById(R.id.arrow_icon);
         this.divider = view.findViewById(R.id.divider);
         this.rankText = view.findViewById(R.id.rank_text);

         this.rootView = view;
         // Only the card_click_area view handles clicks, not the whole row.
         view.findViewById(R.id.card_click_area).setOnClickListener(this);

      }


      @Override
      public void onClick(View v) {
         // NO_POSITION (-1) while the row is being removed; such clicks are ignored.
         int position = getAdapterPosition();
         if (position == RecyclerView.NO_POSITION) {
            return;
         }
         selectedPosition = position;
         ProTier item = items.get(selectedPosition);
         AnalyticsEvent analyticsEvent = new AnalyticsEvent();
         // The fragment given to the constructor must be a ProductsFragment, or this cast throws
         // on click.
         analyticsEvent.setScreen(((ProductsFragment) fragment).screenName);
         // Evaluated left to right, so the int sum is done before string conversion: position 0
         // gives "1", not "01".
         analyticsEvent.setEntity(item.tierTitle, item.tierId, "card", selectedPosition + 1 + "", null);
         SaavnUtils.showQueueDialog(activity, pageName, items.get(selectedPosition), analyticsEvent, 3, fragment, true, null);
      }
   }
}
