/*
 * Moves the highlight between tiles. The previously selected tile's Q0 and A3 children get one set
 * of backgrounds and the tapped tile's get the other, with the A3 drawables picked by
 * ThemeManager's themeEnabled flag. The adapter then records the tapped view, position and item.
 * When ApiClient reports tunes blocked and a limit or plus access remains, the dialog's static
 * action text is updated.
 */
package app.ui;

import android.view.View;
import com.galsavik.digitalsignageTv.R;

public class TileSelectionClickListener implements View.OnClickListener {

    public final JioTuneDialogAdapter adapter;
    public final JioTuneDialogAdapter.JioTuneDialogViewHolder holder;
    public final int position;

    public TileSelectionClickListener(JioTuneDialogAdapter adapter, JioTuneDialogAdapter.JioTuneDialogViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // adapter.selectedItemView must be non-null here. It is restyled before the reassignment
        // below, which replaces the only reference to the old view.
        adapter.selectedItemView.findViewById(R.id.Q0).
                setBackgroundResource(R.drawable.U);
        holder.itemView.findViewById(R.id.Q0).
                setBackgroundResource(R.drawable.V);

        if (ThemeManager.INSTANCE.themeEnabled) {
            adapter.selectedItemView.findViewById(R.id.A3).setBackgroundResource(R.drawable.x0);
            holder.itemView.findViewById(R.id.A3).setBackgroundResource(R.drawable.w);

        } else {
            adapter.selectedItemView.findViewById(R.id.A3).setBackgroundResource(R.drawable.D0);
            holder.itemView.findViewById(R.id.A3).setBackgroundResource(R.drawable.v);
        }

        adapter.selectedItemView = holder.itemView;
        adapter.selectedIndex = position;
        adapter.selectedItem = adapter.items.get(adapter.selectedIndex);

        if (ApiClient.isJioTuneBlocked()) {
            JioTuneDialogFragment jioTuneDialogFragment = adapter.actionHandler;
            if ((JioTuneManager.remainingLimit > 0
                    || SubscriptionManager.getInstance().hasPlusAccess())) {
                try {
                    // Index 0 shows string r1 and any other index shows g1; a failure while
                    // setting the text is only printed.
                    if (jioTuneDialogFragment.adapter.selectedIndex == 0) {
                        JioTuneDialogFragment.actionText.setText(R.string.r1);
                    } else {
                        JioTuneDialogFragment.actionText.setText(SaavnUtils.getStringResource(R.string.g1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
