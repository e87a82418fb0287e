/*
 * RecyclerView adapter for a dialog list of ArtistItem rows, one of which is marked selected by
 * selectedIndex, starting at the first row. Binding the selected row stores its item and view in
 * selectedItem and selectedItemView and gives it the selected background and select-button
 * drawable. Each row gets a select listener and a play listener built with its position. Row 1 may
 * also show an action button, depending on ApiClient and quota checks.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class JioTuneDialogAdapter extends RecyclerView.Adapter {

    public List<ArtistItem> items = new ArrayList<>();
    public final Activity activity;
    public View selectedItemView;
    public ArtistItem selectedItem;
    /**
     * Index of the marked row. Only a bind at this position updates selectedItem and
     * selectedItemView, so both stay null until that row is bound.
     */
    public int selectedIndex = 0;
    public MediaEntity callback;
    public JioTuneDialogFragment actionHandler;

    public JioTuneDialogAdapter(Activity activity2, List<ArtistItem> itemList, MediaEntity callback2, JioTuneDialogFragment fragment) {
        activity = activity2;
        items = itemList;
        callback = callback2;
        actionHandler = fragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DebugLog2.info("JioTuneDialogAdapter", "onCreateViewHolder");
        View dialogView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialogItemLayout, parent, false);
        return new JioTuneDialogViewHolder(dialogView);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        JioTuneDialogViewHolder holder = (JioTuneDialogViewHolder) viewHolder;
        DebugLog2.info("JioTuneDialogAdapter", "onBindviewHolder: position " + position);
        // Hidden first on every bind because holders are recycled, so the button shows only on the
        // row that passes the check below.
        holder.itemView.findViewById(R.id.actionButtonId)
                .setVisibility(View.GONE);
        // The button shows only on row 1, when ApiClient.isJioTuneBlocked() holds and either
        // JioTuneManager.remainingLimit is above zero or the subscription has plus access. For
        // example, a blocked user with a limit of 0 and no plus access keeps it hidden.
        if (position == 1 && ApiClient.isJioTuneBlocked()) {
            if (JioTuneManager.remainingLimit > 0
                    || SubscriptionManager.getInstance().hasPlusAccess()) {
                holder.itemView.findViewById(R.id.actionButtonId)
                        .setVisibility(View.VISIBLE);

            holder.itemView.findViewById(R.id.actionButtonId).setOnClickListener(
                        new GetTheAppClickListener(this));
            } else {
                holder.itemView.findViewById(R.id.actionButtonId).setVisibility(View.GONE);
            }
        }

        ArtistItem song = items.get(position);
        holder.titleView.setText(StringUtils2.stripHtml(song.title));

        // Listeners are rebuilt on each bind with the current position, since a recycled holder
        // may last have shown another row.
        holder.itemView.findViewById(R.id.selectButtonId)
                .setOnClickListener(new TileSelectionClickListener(this, holder, position));

        holder.menuContainer.setOnClickListener(new TuneDialogPlayClickListener(this, position, song));

        if (selectedIndex == position) {
            selectedItem = items.get(position);
            selectedItemView = holder.itemView;
            holder.itemView.findViewById(R.id.rowBackgroundId)
                    .setBackgroundResource(R.drawable.selectedRowBackground);
        } else {
            holder.itemView.findViewById(R.id.rowBackgroundId)
                    .setBackgroundResource(R.drawable.rowBackground);
        }
        ThemeManager.INSTANCE.applyThemeRecursive(holder.itemView);
        // The select-button drawable is set after the theme pass, so it is the last change to that
        // view in this bind. When theming is on, the dark drawable is read through the app
        // context.
        if (selectedIndex == position) {
            if (ThemeManager.INSTANCE.themeEnabled) {
                selectedItemView.findViewById(R.id.selectButtonId)
                        .setBackground(JioSaavnSdk.getNonUiAppContext().getResources().getDrawable(R.drawable.selectButtonDark));
            } else {
                selectedItemView.findViewById(R.id.selectButtonId)
                        .setBackgroundResource(R.drawable.selectButton);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the title and menu container views, looked up once when the holder is created.
     */
    public static class JioTuneDialogViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public FrameLayout menuContainer;

        public JioTuneDialogViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.titleId);
            ImageView rowBackgroundImageView = (ImageView) itemView.findViewById(R.id.rowBackgroundId);
            menuContainer = (FrameLayout) itemView.findViewById(R.id.menuContainerId);
        }
    }
}
