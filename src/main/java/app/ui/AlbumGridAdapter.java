/*
 * Binds a list of Playlist albums into grid cells, sizing each artwork view from the sizes given
 * at construction. While allLoaded is false the grid reports two extra cells past the data, and
 * getView draws them as empty cells with a visible progress bar. Real cells get a stripped title,
 * a song count label and artwork, or a placeholder when there is no URL. Inside a ChannelFragment
 * or PlaylistsFragment, one of two follower rows replaces the count. Every cell ends with a
 * recursive theme pass.
 */
package app.ui;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class AlbumGridAdapter extends BaseAdapter {
    public Activity activity;
    public List<Playlist> albums;
    public int imageWidth;
    public int imageHeight;
    /**
     * Volatile so that a value written off the UI thread is seen by getCount on its next read.
     * Both constructors start it as true, so no loading cells show until it is cleared.
     */
    public volatile boolean allLoaded;

    public AlbumGridAdapter(Activity act, List<Playlist> data, int size) {
        activity = act;
        albums = data;
        imageWidth = size;
        imageHeight = size;
        allLoaded = true;
    }

    public AlbumGridAdapter(Activity act, List data, int width, int height) {
        activity = act;
        albums = data;
        imageWidth = width;
        imageHeight = height;
        allLoaded = true;
    }

    public int getCount() {
        // Example: 10 albums with allLoaded false gives 12 cells. Positions 10 and 11 fall past
        // the list, so getView gets a null album and draws loading cells.
        if (!allLoaded) {
            return albums.size() + 2;
        } else {
            return albums.size();
        }
    }

    public Object getItem(int position) {
        return albums.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Playlist album = position < albums.size() ? albums.get(position) : null;
        LayoutInflater inflater = (LayoutInflater)JioSaavnSdk.getNonUiAppContext().getSystemService("layout_inflater");
        if (convertView == null) {
            new View(activity);
            convertView = inflater.inflate(R.layout.albumGridItem, null);
        }
        RoundedImageView artworkView = (RoundedImageView)convertView.findViewById(R.id.artworkImageId);
        artworkView.getLayoutParams().width = imageWidth;
        artworkView.getLayoutParams().height = imageHeight;
        if (imageWidth != imageHeight) {
            // Unit 1 is density-independent pixels, so 4 dp is converted to pixels for this
            // screen; at a density of 2.0 the radius is 8 px.
            int roundPx = (int)TypedValue.applyDimension(1, 4.0F, activity.getResources().getDisplayMetrics());
            artworkView.setCornerRadius(roundPx);
        } else {
            // Square artwork uses a fixed radius of 8 with no density scaling.
            artworkView.setCornerRadius(8);
        }
        Fragment fragment = SaavnUtils.getCurrentFragment(activity);
        ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.progressId);
        if (album != null) {
            TextView titleView = (TextView)convertView.findViewById(R.id.titleId);
            TextView subtitleView = (TextView)convertView.findViewById(R.id.playlistSubtitleId);
            titleView.setText(StringUtils2.stripHtml(album.title));
            TextView countView = (TextView)convertView.findViewById(R.id.countId);
            String songsCount = StringUtils2.formatPluralLabel("song", album.songCount);
            countView.setText(songsCount);
            countView.setVisibility(View.VISIBLE);
            // In these fragments the count label, just made visible, is hidden again and the
            // follower rows take its place.
            if (fragment instanceof ChannelFragment || fragment instanceof PlaylistsFragment) {
                convertView.findViewById(R.id.countId).setVisibility(View.GONE);
                LinearLayout firstRow = (LinearLayout)convertView.findViewById(R.id.firstRowId);
                LinearLayout secondRow = (LinearLayout)convertView.findViewById(R.id.secondRowId);
                int followerCount = album.followerCount;
                // A count of zero or less hides both rows. A followed album shows the second row
                // with followerCountId, otherwise the first row with fanCountId. Example: followed
                // true with 1200 followers shows the second row holding the text
                // formatFollowerCount gives for 1200.
                if (followerCount > 0) {
                    boolean hasFollowed = album.followed;
                    TextView followerCountView;
                    if (hasFollowed) {
                        firstRow.setVisibility(View.GONE);
                        secondRow.setVisibility(View.VISIBLE);
                        followerCountView = (TextView)convertView.findViewById(R.id.followerCountId);
                    } else {
                        firstRow.setVisibility(View.VISIBLE);
                        secondRow.setVisibility(View.GONE);
                        followerCountView = (TextView)convertView.findViewById(R.id.fanCountId);
                    }
                    String formattedCount = SaavnUtils.formatFollowerCount(followerCount);
                    followerCountView.setText(formattedCount);
                } else {
                    firstRow.setVisibility(View.GONE);
                    secondRow.setVisibility(View.GONE);
                }
            }
            // A null or empty URL shows the placeholder drawable instead of starting a load.
            if (album.imageUrl == null || album.imageUrl.equals("")) {
                artworkView.setImageResource(R.drawable.placeholderImage);
            } else {
                SaavnUtils.loadImageWithModule(activity, album.imageUrl, artworkView, "Random");
            }
            // The progress bar may be absent from the layout, hence the null check. A real album
            // hides it, so a recycled loading cell stops spinning.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            TextView emptyTitleView = (TextView)convertView.findViewById(R.id.titleId);
            emptyTitleView.setText("");
            TextView emptySubtitleView = (TextView)convertView.findViewById(R.id.playlistSubtitleId);
            emptySubtitleView.setText("");
            artworkView.setImageResource(R.drawable.placeholderImage);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // Placeholder cells clear the text and hide the count and follower rows so a recycled
            // album cell shows no stale data.
            convertView.findViewById(R.id.countId).setVisibility(View.GONE);
            convertView.findViewById(R.id.firstRowId).setVisibility(View.GONE);
            convertView.findViewById(R.id.secondRowId).setVisibility(View.GONE);
        }

        ThemeManager.INSTANCE.applyThemeRecursive(convertView);

        return convertView;
    }
}
