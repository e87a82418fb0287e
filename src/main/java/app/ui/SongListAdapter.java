/*
 * Renders rows of Media for a list view, reusing row views through a ViewHolder stored as the view
 * tag. Each getView call first hides the JioTune, unavailable and search-rights flag areas, and
 * for logged-in users shows either the JioTune icon or the unavailable icon. It then fills the
 * index, title, subtitle, divider visibility and row click handler from the Media at that
 * position. Finally it hides the overflow icon and applies the theme to the whole row. The
 * hideIndex flag controls both whether the index shows and how titles that are not songs are
 * formatted.
 */
package app.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class SongListAdapter extends ArrayAdapter {

  public List<Media> items;
  public Context context;
  public boolean hideIndex;

  public class ViewHolder extends SongAdapter.ViewHolder {
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int i) {
    return items.get(i);
  }

  @Override
  public long getItemId(int i) {
    // Row ids are positions, so they change whenever the list contents shift.
    return i;
  }

  @Override
  public View getView(int pos, View convertView, ViewGroup parent) {
    SongListAdapter.ViewHolder holder = null;
    // A row is inflated only when no recycled view is supplied. Recycled views carry their holder
    // in the tag, so the findViewById lookups run once per row view.
    if (convertView == null) {
      LayoutInflater inflater = LayoutInflater.from(this.context);
      // Inflating with a null parent means the root layout params in the layout file are not
      // applied.
      convertView = inflater.inflate(R.layout.song_collection_item, null);

      holder = new SongListAdapter.ViewHolder();
      holder.titleView = (TextView) convertView.findViewById(R.id.song_item_title);
      holder.subtitleView = (TextView) convertView.findViewById(R.id.song_item_subtitle);
      holder.indexView = (TextView) convertView.findViewById(R.id.song_item_index);
      holder.detailView = (TextView) convertView.findViewById(R.id.song_item_plays);
      holder.overflowIcon = (ImageView) convertView.findViewById(R.id.song_item_action);
      holder.rowContainer = (ConstraintLayout) convertView.findViewById(R.id.song_item);
      holder.divider = convertView.findViewById(R.id.song_item_divider);

      convertView.setTag(holder);
    } else {
      holder = (SongListAdapter.ViewHolder) convertView.getTag();
    }

    final Media song = items.get(pos);
    final Context cx = getContext();
    try {
      final FrameLayout search_rights_layout = (FrameLayout) convertView.findViewById(R.id.flag_search_rights);
      final View jiotune_flag_layout = (View) convertView.findViewById(R.id.song_item_jiotune);
      final View unavailable_flag_layout = (View) convertView.findViewById(R.id.song_item_unavailable);
      // All three flag areas are hidden first because a recycled row may still show flags from a
      // previous song.
      jiotune_flag_layout.setVisibility(View.GONE);
      unavailable_flag_layout.setVisibility(View.GONE);
      search_rights_layout.setVisibility(View.GONE);
      if (song != null) {
        song.hasRightsCode();
        // Signed-out users see no flag; signed-in users get exactly one of the two icons, chosen
        // by the JioTune cache.
        if (JioSaavnSdk.isLoggedIn()) {
          unavailable_flag_layout.setVisibility(View.VISIBLE);
          View jiotune_icon = unavailable_flag_layout.findViewById(R.id.song_item_jiotune_icon);
          View unavailable_icon = unavailable_flag_layout.findViewById(R.id.song_item_unavailable_icon);
          ((ImageView) jiotune_icon).setColorFilter(ContextCompat.getColor(cx, R.color.white_50), PorterDuff.Mode.SRC_ATOP);
          ((ImageView) unavailable_icon).setColorFilter(ContextCompat.getColor(cx, R.color.white_50), PorterDuff.Mode.SRC_ATOP);
          if (JioTuneCacheManager.getInstance().isTrackAvailable(song)) {
            jiotune_icon.setVisibility(View.VISIBLE);
            unavailable_icon.setVisibility(View.GONE);
          } else {
            jiotune_icon.setVisibility(View.GONE);
            unavailable_icon.setVisibility(View.VISIBLE);
          }
          // Listeners are set again on every bind so that recycled rows refer to the current
          // position and song.
          jiotune_icon.setOnClickListener(new SongJioTuneIconListener(pos, song));
          unavailable_icon.setOnClickListener(new UnavailableClickListener(pos, song));
        } else {
          unavailable_flag_layout.setVisibility(View.GONE);
        }
      }
    } catch (Exception ex) {
      // A failure anywhere in the flag setup is printed, and binding continues.
      ex.printStackTrace();
    }

    // The index text is one-based: position 0 shows "1".
    final String position = new StringBuilder().append(pos + 1).toString();

    Media smp = items.get(pos);
    if (smp != null) {
      // With hideIndex set, the index view is hidden if the layout has one.
      if (hideIndex) {
        song.getImage();

        if (holder.indexView != null)
          holder.indexView.setVisibility(View.GONE);
      } else {
        holder.indexView.setText(position);
      }
      song.hasRightsCode();
      // A title gets an episode-number prefix only when hideIndex is set and the type is not
      // "song"; for example, episode 3 titled X shows "3. X".
      if (song.getType2().equals("song") || !hideIndex) {
        holder.titleView.setText(song.getTitle2());
      } else {
        holder.titleView.setText(song.getEpisodeNumber() + ". " + song.getTitle2());
      }
      if (holder.divider != null) {
        // The divider view's visibility follows the explicit flag of the item.
        if (song.isExplicit()) {
          holder.divider.setVisibility(View.VISIBLE);
        } else {
          holder.divider.setVisibility(View.GONE);
        }
      }
      if (holder.rowContainer != null) {
        holder.rowContainer.setOnClickListener(new TrackJioTuneClickListener(this, song, pos));
      }
      if (song.getType2().equals("episode")) {
        Fragment fragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
        final String showTitle = song.getShowTitleWithSeason();
        // Episodes inside a ChannelTopSongsFragment show their release date and duration; episodes
        // anywhere else show the show title with its season.
        if (fragment instanceof ChannelTopSongsFragment) {
          String date = song.getReleaseDate();
          // A midnight time is appended so the date-only string fits the yyyy-MM-dd HH:mm:ss
          // parser. The same formatter is then switched to dd-MMM-yyyy, which writes the month as
          // a short name in the default locale.
          String dateTime = date + " 00:00:00";

          SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
          String formattedDate;
          try {
            Date release = inputFormat.parse(dateTime);
            inputFormat.applyPattern("dd-MMM-yyyy");
            formattedDate = inputFormat.format(release);
          } catch (Exception e) {
            // If parsing fails, the raw release date string is shown instead.
            formattedDate = song.getReleaseDate();
            e.printStackTrace();
          }
          // The duration is divided by 1000 to turn milliseconds into seconds before it is
          // formatted.
          holder.subtitleView.setText(formattedDate + "  •  " + SaavnUtils.formatDuration(song.getDurationMillis() / 1000));

        } else {
          holder.subtitleView.setText(showTitle);

        }
      } else if (SaavnUtils.isEnglishUrl(song.getPermaUrl())) {
        holder.subtitleView.setText(song.getSubtitle2());
      } else {
        holder.subtitleView.setText(song.getAlbumWithSinger());
      }
      // Both branches set every alpha to 1.0, so a recycled row always shows at full opacity.
      if (song.getType2().equals("song")) {
        holder.subtitleView.setAlpha(1.0f);
        holder.titleView.setAlpha(1.0f);
        song.hasRightsCode();
        if (!hideIndex)
          holder.indexView.setAlpha(1.0f);
      } else {
        holder.subtitleView.setAlpha(1.0f);
        holder.titleView.setAlpha(1.0f);
        song.hasRightsCode();
        if (!hideIndex)
          holder.indexView.setAlpha(1.0f);
      }
    }

    // The overflow icon is hidden on every row, whatever the item.
    holder.overflowIcon.setVisibility(View.GONE);
    try {
      // Theming runs last, after all text and visibility changes; if it fails, the error is
      // printed and the row is still returned.
      ThemeManager.INSTANCE.applyThemeRecursive(convertView);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return convertView;
  }

  /**
   * resourceId is passed only to the ArrayAdapter superclass, while getView always inflates
   * song_collection_item.
   */
  public SongListAdapter(Context context, int resourceId, List<Media> items, boolean showArtistInSubtitle, boolean hideIndex) {
    super(context, resourceId, items);

    this.context = context;
    this.items = items;
    this.hideIndex = hideIndex;
  }
}
