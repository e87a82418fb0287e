/*
 * Click handler that switches a related-artists list between a short and a full version. It tells
 * which version is showing by comparing the adapter's item count with size. It then swaps the
 * adapter's list reference, refreshes the adapter, updates the arrow and label, and asks the host
 * fragment to resize the RecyclerView.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.deeplink.ResourceIds;
import com.galsavik.digitalsignageTv.R;

public class ToggleListClickListener implements View.OnClickListener {
    public final ChannelAdapter adapter;
    public final int size;
    public final ImageView arrowIcon;
    public final TextView textView;
    public final List expandedItems;
    public final RecyclerView recyclerView;
    public final List collapsedItems;
    public final RelatedArtistsFragment host;
    public final RelativeLayout expandPanel;

    public ToggleListClickListener(RelatedArtistsFragment host, ChannelAdapter adapter, int size, ImageView arrowIcon, TextView labelView, List expandedItems, RecyclerView recyclerView, List collapsedItems, RelativeLayout expandPanel) {
        this.host = host;
        this.adapter = adapter;
        this.size = size;
        this.arrowIcon = arrowIcon;
        this.textView = labelView;
        this.expandedItems = expandedItems;
        this.recyclerView = recyclerView;
        this.collapsedItems = collapsedItems;
        this.expandPanel = expandPanel;
    }

    @Override
    public void onClick(View v) {
        // Fewer than size items means the short list is showing. Example: with size 12 and 5
        // collapsed items, 5 < 12 expands; the next tap sees 12 items and collapses. An expanded
        // list shorter than size would expand again on every tap.
        if (this.adapter.channels.size() < this.size) {
            this.arrowIcon.setRotation(270.0f);
            this.textView.setText(R.string.collapseLabel);
            // The adapter now holds this same list object, not a copy.
            this.adapter.channels = this.expandedItems;
            this.adapter.notifyDataSetChanged();
            this.host.fixRecyclerHeight(this.recyclerView);
            return;
        }
        this.adapter.channels = this.collapsedItems;
        this.adapter.notifyDataSetChanged();
        this.arrowIcon.setRotation(90.0f);
        TextView textView = this.textView;
        StringBuilder sb = new StringBuilder();
        // The label is the text that StringBuilderUtils.appendText builds from expandLabel,
        // followed by size.
        textView.setText(StringBuilderUtils.appendText(R.string.expandLabel, sb, " ").append(this.size).toString());
        // The panel moves back to its layout position after a 100 ms delay.
        this.expandPanel.animate().translationY(0.0f).setStartDelay(100L);
        this.host.fixRecyclerHeight(this.recyclerView);
    }
}
