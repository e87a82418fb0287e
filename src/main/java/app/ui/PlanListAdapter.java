/*
 * Shows a TierUpgradeDialog's payment plans as a single-choice list. Each row shows "currency
 * price duration", a subtitle that is the auto-renew text when the dialog's source is one of the
 * plan's vendors and the price text otherwise, and an optional highlight; the selected row shows a
 * check mark and the others a badge. A click stores the position in the adapter and the dialog,
 * sets the static selectedTier from the dialog's tiers list, logs an analytics event and rebinds
 * every row.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class PlanListAdapter extends RecyclerView.Adapter<PlanListAdapter.PlanViewHolder> {

  public List<ProductInfo> items;
  /**
   * Read once from the dialog at construction and matched against each plan's vendors.
   */
  public String planKey;
  public TierUpgradeDialog owner;
  /**
   * Row 0 shows as selected before any click.
   */
  public int selectedPosition = 0;

  public PlanListAdapter(TierUpgradeDialog owner, ProTier proTier, List<ProductInfo> paymentPlanInfos) {
    this.owner = owner;
    planKey = owner.getSource();
    items = paymentPlanInfos;
  }

  @Override
  public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.planListItem, parent, false);
    return new PlanViewHolder(view);
  }

  @Override
  public void onBindViewHolder(PlanViewHolder holder, int position) {
    PlanViewHolder planViewHolder = holder;
    // Positions past the list end keep whatever they were last bound with.
    if (position < items.size()) {
      ProductInfo plan = items.get(position);
      // trim removes the trailing space when duration is empty, so "INR 99 " becomes "INR 99".
      String duration = plan.currency + " " + plan.price + " " + plan.duration;
      planViewHolder.titleView.setText(duration.trim());
      planViewHolder.titleView.setVisibility(View.VISIBLE);
      String subTitle = plan.autoRenewText;
      String planString = plan.priceText;
      List<String> vendors = plan.vendors;
      boolean matched = false;
      for (int i = 0; i < vendors.size(); i++) {
        String vknow = vendors.get(i);
        if (planKey.equals(vknow)) {
          matched = true;
          break;
        }
      }
      // Example: source "x" with vendors ["y"] finds no match, so the subtitle becomes priceText.
      if (!matched) {
        subTitle = planString;
      }
      if (StringUtils2.isNotBlank(subTitle)) {
        planViewHolder.subtitleView.setVisibility(View.VISIBLE);
        planViewHolder.subtitleView.setText(subTitle);
      } else {
        planViewHolder.subtitleView.setVisibility(View.GONE);
      }
      if (StringUtils2.isNotBlank(plan.highlight)) {
        planViewHolder.priceView.setVisibility(View.VISIBLE);
        planViewHolder.priceView.setText(plan.highlight);
      } else {
        planViewHolder.priceView.setVisibility(View.GONE);
      }
      // Exactly one row shows its check view; every other row shows proBadge instead.
      if (position == selectedPosition) {
        planViewHolder.checkView.setVisibility(View.VISIBLE);
        planViewHolder.proBadge.setVisibility(View.GONE);
      } else {
        planViewHolder.checkView.setVisibility(View.GONE);
        planViewHolder.proBadge.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public class PlanViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public View proBadge;
    public TextView priceView;
    public TextView titleView;
    public TextView subtitleView;
    public View checkView;

    public PlanViewHolder(View itemView) {
      super(itemView);
      title();
    }

    private void title() {
      itemView.setOnClickListener(this);
      proBadge = itemView.findViewById(R.id.planUnselected);
      checkView = itemView.findViewById(R.id.planSelected);
      titleView = ((TextView) itemView.findViewById(R.id.planTitle));
      subtitleView = ((TextView) itemView.findViewById(R.id.planSubtitle));
      priceView = ((TextView) itemView.findViewById(R.id.planHighlight));
      itemView.findViewById(R.id.planDetails);
    }

    @Override
    public void onClick(View v) {
      // getAdapterPosition gives -1 while the holder has no position, and such clicks are ignored.
      selectedPosition = getAdapterPosition();
      if (selectedPosition >= 0) {
        if (owner != null) {
          try {
            owner.selectedIndex = selectedPosition;
            // Looks up the dialog's tiers, not items, by the clicked position.
            ProductInfo info = owner.tiers.get(selectedPosition);
            AnalyticsEvent event = new AnalyticsEvent();
            event.setScreen("tiered_pro_modal");
            event.setEntity(info.name, StringUtils2.toSlug(info.name), "button", selectedPosition + "", null);
            event.extraInfo = TierUpgradeDialog.pendingPayload;
            // With a stored source event its JSON is appended as top_src; otherwise the current
            // source is updated with this event.
            if (TierUpgradeDialog.sourceEvent != null) {
              SaavnActionHelper.logSource(event, ";top_src:" + TierUpgradeDialog.sourceEvent.toJson());
            } else {
              SaavnActionHelper.updateCurrentSource(event);
            }
            TierUpgradeDialog.selectedTier = info;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        // Rebinds every row so the check moves to the new selection; this runs even without an
        // owner.
        notifyDataSetChanged();
      }
    }
  }
}
