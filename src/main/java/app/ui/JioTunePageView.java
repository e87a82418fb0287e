/*
 * Applies a view-update event to the caller tune page. It forwards the event to the page,
 * refreshes the activity's UI controller, then either shows the list or leaves only the content
 * layout visible, depending on flags in the event's position value. For enabled events it also
 * appends a custom searching-tune row with a request button to the page's list.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class JioTunePageView implements EventHandler {
    public final CallerTuneFragment page;

    public JioTunePageView(CallerTuneFragment page) {
        super();
        this.page = page;
    }

    @Override
    public void handle(ItemHolder event) {
        DebugLog2.info("JioTunePageFragment", StringBuilderUtil.create("JioTunePage updateView,").append(ViewUpdateType.typeName(event.position)).append(", ").toString());
        page.handleEvent(event);
        ((SaavnActivity) page.activity).uiController.refresh();
        int position = event.position;
        // With flag 2 the list is scrolled to the top and shown, but only when the model has
        // items; otherwise flag 6 hides every other view and leaves the content layout visible.
        // Flag 2 wins when both are set.
        if (BitUtils.hasFlag(position, 2)) {
            if (page.model.items != null && page.model.items.size() > 0) {
                page.recyclerView.scrollToPosition(0);
                page.showList();
            }
        } else if (BitUtils.hasFlag(position, 6)) {
            page.hideExtraViews();
            page.listView.setVisibility(View.GONE);
            page.offlineLayout.setVisibility(View.GONE);
            page.progressBar.setVisibility(View.GONE);
            page.recyclerView.setVisibility(View.GONE);
            page.emptyStateLayout.setVisibility(View.GONE);
            page.contentLayout.setVisibility(View.VISIBLE);
        }
        if (!event.enabled)
            return;
        View disabledView = page.inflater.inflate(R.layout.searchingJioTune, null);
        TextView requestNow = disabledView.findViewById(R.id.requestButton);
        requestNow.setOnClickListener(new JioTuneRequestListener(page));
        List<SectionItem> callStateItems = new ArrayList<>(((FeedSectionList) page.sectionList).items);
        // An empty section list adds no row.
        if (callStateItems.size() == 0)
            return;
        int pos = page.getNextPosition();
        // The row goes to the page's next free position, with an index one past the current item
        // count; 4 items give index 5.
        SectionItem dummy = new SectionItem(ClientUtils.clientKey("searchingJioTune"),
                SectionItem.SectionType.CUSTOM_VIEW, null, page.model.items.size() + 1, pos);
        // The row is skipped when it is not playable or a module with its name is already in the
        // adapter, which keeps repeated events from adding it again.
        if (!ClientUtils.getInstance().isPlayable(dummy) || page.adapter.hasModule(dummy.moduleName)) {
            return;
        }
        ItemViewHolder2 blockedHolder = new ItemViewHolder2(disabledView, dummy);
        page.model.addItem(dummy);
        // The view holder is registered under the same position the row was given.
        page.adapter.customViewHolders.put(pos, blockedHolder);
    }
}
