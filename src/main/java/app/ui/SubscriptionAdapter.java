/*
 * Shows ProTier subscription tiers in a RecyclerView, one inflated row per tier with its title and
 * description. Tapping a row records selectedPosition and builds an AnalyticsEvent for the tapped
 * card. It then chooses a page id from the SubscriptionManager vendor and opens a dialog for that
 * tier with the host activity and fragment.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.galsavik.digitalsignageTv.R;

public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ArrayList<ProTier> items;
    /**
     * -1 until a row is tapped, then the adapter position of the last tap.
     */
    public int selectedPosition = -1;
    public Activity activity;
    public Fragment fragment;

    public SubscriptionAdapter(Activity activity, ArrayList<ProTier> items, Fragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SubscriptionViewHolder subscriptionViewHolder = (SubscriptionViewHolder) holder;
        ProTier item = items.get(position);
        // Rows are recycled, so each bind resets the hidden view to gone and the icon to visible.
        subscriptionViewHolder.hiddenView.setVisibility(View.GONE);
        subscriptionViewHolder.iconView.setVisibility(View.VISIBLE);
        subscriptionViewHolder.titleView.setText(item.tierTitle);
        // The description's newlines become comma separators. For example, the two lines Ad free
        // and Offline show as Ad free, Offline.
        subscriptionViewHolder.detailView.setText(item.tierDescription.replaceAll("\\n", ", "));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to RecyclerView, whose default is 0 for every position, so all rows share one
        // view type.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriptionItemLayout, parent, false);
        return new SubscriptionViewHolder(view);
    }

    public class SubscriptionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView detailView;
        public TextView hiddenView;
        public ImageView iconView;

        public SubscriptionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleId);
            detailView = itemView.findViewById(R.id.detailId);
            hiddenView = itemView.findViewById(R.id.hiddenId);
            iconView = itemView.findViewById(R.id.iconId);
            // The holder itself handles taps anywhere on the row.
            itemView.setOnClickListener(this::onClick);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be NO_POSITION (-1) during a layout change, and such a
            // tap is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            selectedPosition = position;
            ProTier item = items.get(selectedPosition);

            AnalyticsEvent analyticsData = new AnalyticsEvent();
            if (analyticsData.screen != null) {
                analyticsData.screen.pageId = "manage_subscriptions_screen";
            }
            // The card is reported by tier title and id with a 1-based position, so the first row
            // gives 1.
            analyticsData.setEntity(item.tierTitle, item.tierId, "card", "" + (selectedPosition + 1), null);

            SubscriptionManager subscriptionManager = SubscriptionManager.getInstance();
            String vendor = subscriptionManager.vendor;
            String pageId = "manage_subscriptions_juspay_screen";
            // The page id keeps its default unless the vendor is non-blank and matches the checked
            // name, ignoring case. A blank vendor or any other vendor keeps the default.
            if(StringUtils2.isNotBlank(vendor)){
                if(vendor.equalsIgnoreCase("google")){
                    pageId = "manage_subscriptions_screen";
                }else {
                    pageId = "manage_subscriptions_juspay_screen";
                }
            }

            SaavnUtils.showQueueDialog(activity, pageId, items.get(selectedPosition), analyticsData, 1, fragment,
                    true, null);
        }
    }
}
