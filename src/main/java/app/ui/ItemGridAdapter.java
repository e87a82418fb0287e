/*
 * Grid adapter that binds Album entries to inflated grid_item views. Each view has a square image
 * of itemSize pixels, a title, a year subtitle and a lock icon for hidden albums. Views are
 * recycled through an ItemHolder stored as the view tag. The holder also remembers the list id
 * last bound and whether the view sat at position 0. When loaded is false, two extra blank
 * positions follow the albums.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class ItemGridAdapter extends BaseAdapter {

    public List<Album> items;
    public Activity activity;
    public int itemSize;
    /**
     * True from construction; when false, getCount adds two positions that getView renders blank.
     */
    public volatile boolean loaded;

    public ItemGridAdapter(Activity activity, List<Album> items, int size) {
        this.activity = activity;
        this.items = items;
        itemSize = size;
        loaded = true;
    }

    @Override
    public int getCount() {
        return loaded ? items.size() : items.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below items.size() have an item; for the extra positions the List get
        // throws IndexOutOfBoundsException.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        ItemHolder holder;
        // Positions past the list bind with a null album and get blank views.
        Album alb = position < items.size() ? items.get(position) : null;

        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)JioSaavnSdk.getNonUiAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.grid_item, null);
            holder = new ItemHolder(v);
            if (alb != null && alb.listId != null && !alb.listId.isEmpty()
                    && alb != null) {
                holder.itemKey = alb.listId;
                String listId = "";
                if(items != null && items.get(0) != null){
                    listId = items.get(0).listId;
                }
                holder.isFirstItem = holder.itemKey.equals(listId);
            }
            v.setTag(holder);
            // The image is sized once, when the view is inflated, and recycled views keep that
            // size.
            holder.imageView.getLayoutParams().width = itemSize;
            holder.imageView.getLayoutParams().height = itemSize;
        } else {
            v = convertView;
            holder = (ItemHolder)v.getTag();
        }

        // A recycled view already showing the same first album is returned untouched, so its image
        // is not loaded again.
        if (position == 0 && convertView != null && holder.isFirstItem
                && alb != null && alb.listId != null && alb.listId.equals(holder.itemKey)){
            return convertView;
        }
        // Records what this view now shows, so the check above can match on a later pass.
        holder.itemKey = alb != null ? alb.listId : null;
        holder.isFirstItem = position == 0;

        if (alb != null) {
            // The title has HTML stripped, and the image is loaded through SaavnUtils with the
            // Random module label.
            holder.titleView.setText(StringUtils2.stripHtml(alb.albumName));
            holder.subtitleView.setText(alb.year);
            SaavnUtils.loadImageWithModule(activity, alb.getTrimmedImageUrl(), holder.imageView, "Random");

        } else {
            // Blank positions clear the text and image, since a recycled view may still show an
            // earlier album.
            TextView tView = (TextView)v.findViewById(R.id.title);
            tView.setText("");
            tView = (TextView)v.findViewById(R.id.subtitle);
            tView.setText("");
            holder.imageView.setImageDrawable(null);
        }


        if (alb != null && alb.hidden){
            v.findViewById(R.id.lock_icon).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.lock_icon).setVisibility(View.GONE);
        }

        // apply theme to all views
        try
        {
            // The theme is applied on every bind; failures are printed and the view is still
            // returned.
            ThemeManager.INSTANCE.applyThemeRecursive(v);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Caches the three child views and the identity of the album last bound. The action button is
     * hidden once, at inflation.
     */
    public class ItemHolder {
        public String itemKey;
        public boolean isFirstItem;
        public TextView titleView;
        public TextView subtitleView;
        public ImageView imageView;

        public ItemHolder(View v) {
            titleView = (TextView)v.findViewById(R.id.title);
            subtitleView = (TextView)v.findViewById(R.id.subtitle);
            imageView = (ImageView)v.findViewById(R.id.image);

            v.findViewById(R.id.action_button).setVisibility(View.GONE);
        }
    }
}
