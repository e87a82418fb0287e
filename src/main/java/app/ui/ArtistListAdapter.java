/*
 * Binds Artist items to list rows showing image, title and subtitle, and makes each row's action
 * area open that artist. A click records the artist in recent searches when the current fragment
 * is an ArtistSearchFragment, then builds an AnalyticsEvent for the artist and passes it to
 * Launcher.show. Rows are recycled through convertView, and every row has the theme applied before
 * it is returned.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

/**
 * items is the same list passed to ArrayAdapter; getCount and getItem read it directly.
 */
public class ArtistListAdapter extends ArrayAdapter {
    public Context context;
    public List<Artist> items;
    /**
     * When false, or when the URL is empty, the image view is not touched, so a recycled row keeps
     * the image it showed before.
     */
    public boolean loadImages;

    public ArtistListAdapter(Context context, int resource, List<Artist> items, boolean loadImages) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.loadImages = loadImages;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // Only a fresh row is inflated; a recycled convertView is reused and its child views are
        // looked up again.
        if (v == null) {
        	
        	int songListItemLayout = R.layout.listItemLayout;
            v = View.inflate(this.context, songListItemLayout, null);
        }
        ImageView imageView = (ImageView)v.findViewById(R.id.imageViewId);
        TextView titleView = (TextView)v.findViewById(R.id.titleViewId);
        TextView subtitleView = (TextView) v.findViewById(R.id.subtitleViewId);
        final Artist artist = items.get(position);
        String imageUrl = artist.image;
        if(loadImages && imageUrl != null && !imageUrl.equals("")) {
            SaavnUtils.loadImageWithModule(this.context, imageUrl, imageView, "Random");
        }
        // The title has HTML stripped, while the subtitle is title-cased.
        titleView.setText(StringUtils2.stripHtml(artist.title));

        subtitleView.setText(StringUtils2.toTitleCase(artist.subtitle));
        // actionViewId may be absent from the row, in which case the row gets no click handling.
        RelativeLayout view = (RelativeLayout) v.findViewById(R.id.actionViewId);
        if(view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment currentFragment = SaavnUtils.getCurrentFragment(SaavnActivity.current);
                    // When already on an ArtistScreen, no recent search entry is added.
                    if (currentFragment != null && (currentFragment instanceof ArtistScreen)) {
                        ArtistScreen screen = (ArtistScreen) SaavnUtils.getCurrentFragment(SaavnActivity.current);
                    }else {
                        if (currentFragment != null && (currentFragment instanceof ArtistSearchFragment)) {
                            try {
                                // The entry carries the id, the image, the stripped name and the
                                // fixed type "artist", with explicit set to false and an empty
                                // language.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("entity_id", artist.entityId);
                                jsonObject.put("entity_img", artist.image);
                                jsonObject.put("entity_name", StringUtils2.stripHtml(artist.title));
                                jsonObject.put("entity_type", "artist");
                                artist.getClass();
                                jsonObject.put("entity_explicit", false);
                                jsonObject.put("entity_language", "");
                                new RecentSearches(SaavnActivity.current).addRecent(jsonObject, SaavnActivity.current);
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }
                    }
                    MediaItemFactory f = MediaItemFactory.getInstance();
                    Artist item = artist;
                    f.getClass();
                    AnalyticsEvent event = new AnalyticsEvent();
                    // item is the captured artist; only a non-null one is launched, with priority
                    // 1.
                    if (item != null) {
                        event.setEntity(StringUtils2.stripHtml(item.title), item.entityId, "artist", "", item);
                        event.priority = 1;
                        Launcher.show(event);
                    } else {
                        event.setEntity("artist_detail", "", "", "", item);
                    }
                }
            });
        }

        // Theme colours are applied to the whole row, children included, on every bind.
        ThemeManager.INSTANCE.applyThemeRecursive(v);
        return v;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids are not stable when the list changes.
        return position;
    }
}
