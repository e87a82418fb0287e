/*
 * Shows selectable tags in a RecyclerView. Binding styles each row from its item's isSelected flag
 * and records a selected row in selectedPosition. A click updates the flags according to
 * singleSelect and allowDeselect, then refreshes the old and new rows. It then builds a click
 * analytics event and reports the tag to tagListener. clearSelection resets the flags without
 * notifying the adapter.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.ui.customViews.SaavnTagView;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public List<TagItem> tags;
    public Context context;
    public boolean singleSelect;
    public boolean allowDeselect;
    /**
     * Stays -1 until a selected row is bound or clicked; the next click uses it to refresh the
     * previously selected row.
     */
    public int selectedPosition = -1;
    public SaavnTagView.OnTagChangeListener tagListener;
    public String viewName = "tag_view";

    public TagListAdapter(List<TagItem> tags, boolean singleSelect, boolean allowDeselect) {
        this.context = context;
        this.tags = tags;
        this.singleSelect = singleSelect;
        this.allowDeselect = allowDeselect;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.tagItemLayout, parent, false);

        return new TagViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TagItem item = this.tags.get(position);
        if (item.isSelected) {
            // Binding a selected row records its position, so a selection already set in the data
            // is refreshed on the next click.
            selectedPosition = position;
            ((TagViewHolder)holder).container.setBackgroundResource(R.drawable.tagSelectedBackground);
            ((TagViewHolder)holder).titleView.setTextColor(Color.parseColor("#FFFFFFFF"));
        } else {
            if (item.isSelected) item.isSelected = false;
            ((TagViewHolder)holder).titleView.setTextColor(Color.parseColor("#3E3E3E"));
            ((TagViewHolder)holder).container.setBackgroundResource(R.drawable.tagBackground);
        }
        ((TagViewHolder)holder).titleView.setText(item.title);
        ((TagViewHolder)holder).progressBar.setVisibility(View.GONE);

        // A new listener is set on every bind and captures this row's item and position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In multi-select, only unselected tags pass and they become selected, so tapping
                // a selected tag does nothing. In single-select every tap passes: an unselected
                // tag clears the others and becomes selected. A selected tag returns early if
                // allowDeselect is true; otherwise it keeps its state but is still refreshed and
                // reported.
                if (!item.isSelected || singleSelect) {
                    // The selection state only changes when allowed; the click is still reported.
                    if (allowDeselect || !item.isSelected) {
                        if (!singleSelect) {
                            // In multi-select mode the tapped item toggles without clearing the
                            // others.
                            item.isSelected = !item.isSelected;
                        } else {
                            if (item.isSelected) {
                                return;
                            }
                            // Clearing changes only the flags; the rows refreshed are the one at
                            // selectedPosition and the tapped one, which is enough when
                            // selectedPosition holds the single row that was selected.
                            clearSelection();
                            item.isSelected = true;
                        }
                    }
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);

                    AnalyticsEvent ae = new AnalyticsEvent();
                    ae.setScreen(viewName);
                    ae.eventType = "android:click";
                    // The position is sent as a string, and the slug is derived from the title.
                    ae.setEntity(item.title, StringUtils2.toSlug(item.title), "tag", position + "", null);
                    SaavnActionHelper.setSource(ae);

                    // The listener is optional; without it a click still updates the selection.
                    if (tagListener != null) {
                        TagItem tagItem = item;
                        tagListener.tagSelected(tagItem);
                    }
                }

            }
        });

    }

    public void clearSelection() {
        if (tags == null) return;
        for (TagItem item : tags) {
            item.isSelected = false;

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type.
        return 2;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    public class TagViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public LinearLayout container;
        public ProgressBar progressBar;

        public TagViewHolder(View itemView) {
            super(itemView);
            container= (LinearLayout) itemView.findViewById(R.id.tagContainer);
            this.titleView = (TextView) itemView.findViewById(R.id.tagTitle);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.tagProgress);

        }
    }
}
