/*
 * ArrayAdapter that renders Media rows, storing a ViewHolder in each row's tag for reuse. Mode 0
 * hides the trailing frame and shows the overflow icon. Mode 1 hides the left, middle and right
 * frames and the overflow icon, and shows a checkbox whose state mirrors the selected songs of the
 * SelectionMarker listener. Each getView fills the title, subtitle, index and divider, attaches
 * new overflow and row click listeners, and applies the theme. When the selected row is the last
 * one, it scrolls that row into view after layout.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.deeplink.ResourceIdsMain;
import app.deeplink.SelectionMarker;
import com.galsavik.digitalsignageTv.R;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adapter pour les listes de songs
 */
public class SongAdapter extends ArrayAdapter {
	

	public static class ViewHolder {
		public TextView titleView;
		public TextView subtitleView;
		public TextView indexView;
		public ConstraintLayout rowContainer;
		public TextView detailView;
		public ImageView overflowIcon;
		public View divider;
		public CheckBox checkBox;
	}

	public Context context;
	/**
	 * getCount and getItem read this list directly, so its size defines the row count.
	 */
	public List<Media> songs;
	/**
	 * When true, the index column is hidden and non-song items get their episode number prefixed
	 * to the title. When false, the 1-based position is shown.
	 */
	public boolean showNumbers;
	/** 0: normal rows, 1: rows with selection checkboxes */
	public int mode;
	/**
	 * In mode 1 this must be a SelectionMarker, because getView casts it to read the selected
	 * songs.
	 */
	public MarkerInterface listener;
	public boolean orderChanged;
	/**
	 * -1 means no row is selected; only a selection on the last row triggers the scroll in
	 * getView.
	 */
	public int selectedIndex = -1;
	
		
	/**
	 * Leaves mode at 0 and listener null, giving normal rows without checkboxes.
	 */
	public SongAdapter( Context context, int textViewResourceId,
			List<Media> songs, boolean sort, boolean showNumbers)
	{
		super(context, textViewResourceId, songs);
		this.mode = 0;
		this.context = context;
		this.songs = songs;
		this.showNumbers = showNumbers;
	}
	
	public SongAdapter( Context context, int textViewResourceId,
			List<Media> songs, boolean sort, boolean showNumbers, int mode, MarkerInterface listener)
	{
		super(context, textViewResourceId, songs);
		this.context = context;
		this.songs = songs;
		this.showNumbers = showNumbers;
		this.mode = mode;
		this.listener = listener;
	}
	
	
	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids are not stable across list changes.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, final ViewGroup parent) 
	{
		if (convertView != null && convertView.getTag() != null)
		{
			ViewHolder recycledHolder = (ViewHolder) convertView.getTag();
		}
		
		
		final ViewHolder holder;
		// Mode-specific visibility is set only when a row is inflated, so a recycled row keeps the
		// layout of the mode it was created in.
		if (convertView == null)
		{
			convertView = View.inflate(this.context, R.layout.songRowLayout, null);
			holder = new ViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.songTitle);
			holder.subtitleView = (TextView) convertView.findViewById(R.id.songSubtitle);
			holder.indexView = (TextView) convertView.findViewById(R.id.songIndex);
			holder.overflowIcon = (ImageView) convertView.findViewById(R.id.overflowIcon);
			holder.rowContainer = (ConstraintLayout) convertView.findViewById(R.id.rowContainer);
			holder.detailView = (TextView) convertView.findViewById(R.id.songDetail);
			holder.divider = (View) convertView.findViewById(R.id.divider);
			// The checkbox may be absent from the layout; later uses check for null.
			holder.checkBox = convertView.findViewById(R.id.checkBox);
			
			if (this.mode == 1) {
				
				
				FrameLayout leftFrame = (FrameLayout) convertView.findViewById(R.id.leftFrame);
				FrameLayout middleFrame = (FrameLayout) convertView.findViewById(R.id.middleFrame);
				
				FrameLayout rightFrame = (FrameLayout) convertView.findViewById(R.id.rightFrame);
				leftFrame.setVisibility(View.GONE);
				middleFrame.setVisibility(View.GONE);
				rightFrame.setVisibility(View.GONE);
				ImageView overflowIcon = (ImageView) convertView.findViewById(R.id.overflowIcon);
				overflowIcon.setVisibility(View.GONE);
				if (holder.checkBox != null) {
					holder.checkBox.setVisibility(View.VISIBLE);
				}
			}
			else {
				FrameLayout trailingFrame = (FrameLayout) convertView.findViewById(R.id.trailingFrame);
				trailingFrame.setVisibility(View.GONE);
			}
			// Stored so later calls can reuse the holder instead of looking up every view again.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Returns null instead of a row when the list has fewer items than the requested position.
		if (songs.size() <= position) {
			DebugLog2.info("SongAdapter", "_songs has less elements than position");
			return null;
		}
	
		final Media song = (Media) songs.get(position);
		
		if (showNumbers)
		{
			String image = song.getImage();
			
			if (holder.indexView != null)
				holder.indexView.setVisibility(View.GONE);
		}
		else
		{
			// indexView must exist here; position 0 is shown as "1".
			holder.indexView.setText(Integer.toString(position+1));
		}
		
		boolean disabled = false;
		// Songs without a rights code count as disabled.
		if (!song.hasRightsCode())
			disabled = true;
			
		if (song.getType2().equals("song") || !showNumbers)
			holder.titleView.setText(song.getTitle2());
		else
			holder.titleView.setText(song.getEpisodeNumber()+". "+song.getTitle2());
		
		// The divider is shown only for explicit songs and hidden otherwise, so recycled rows are
		// reset.
		if (holder.divider != null) {
			if (song.isExplicit()) {
				holder.divider.setVisibility(View.VISIBLE);
			}
			else {
				holder.divider.setVisibility(View.GONE);
			}
		}
		
		// Episodes use the show title with season as subtitle. Inside ChannelTopSongsFragment,
		// this is replaced by the release date and duration.
		if (song.getType2().equals("episode") ) {
			Fragment currentFrag = SaavnUtils.getCurrentFragment(SaavnActivity.D);
			String subtitle = song.getShowTitleWithSeason();
			if (currentFrag instanceof ChannelTopSongsFragment) {
				String showDate = song.getReleaseDate() + " 00:00:00";
				// A yyyy-MM-dd release date is reparsed and shown as dd-MMM-yyyy; if parsing
				// fails, the raw release date is kept.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String newDateStr;
				try {
					Date newDate = sdf.parse(showDate);
					sdf.applyPattern("dd-MMM-yyyy");
					newDateStr = sdf.format(newDate);
				} catch (Exception e) {
					newDateStr = song.getReleaseDate();
					e.printStackTrace();
				}

				// Duration is converted from milliseconds to seconds before formatting; for
				// example, 245000 ms becomes 245 s.
				subtitle = newDateStr + "  \u2022  " + SaavnUtils.formatDuration(song.getDurationMillis() / 1000);
			}
			
			holder.subtitleView.setText(subtitle);
		}
		else {
			// Non-episode rows use the plain subtitle for English perma URLs, otherwise album with
			// singer.
			if (SaavnUtils.isEnglishUrl(song.getPermaUrl()))
				holder.subtitleView.setText(song.getSubtitle2());
			else
				holder.subtitleView.setText(song.getAlbumWithSinger());
		}

		if (holder.overflowIcon == null) {
			DebugLog2.info("queue", "overFlowIcon is not initialized");
		} else {
			if (holder.checkBox != null) {
				// The listener is attached before setChecked below, so it also receives the
				// programmatic state changes.
				holder.checkBox.setOnCheckedChangeListener(new NoopCheckedListener(SongAdapter.this));
			}
			final ImageView overFlowIcon = holder.overflowIcon;
			if (mode == 0)
				overFlowIcon.setVisibility(View.VISIBLE);
			else if (mode == 1) {
				if (listener != null) {
					ArrayList<Media> selectedSongs = ((SelectionMarker) listener).outer.selectedSongs;
					// Membership relies on Media equality with entries in the selected list.
					if (selectedSongs != null && selectedSongs.contains(song)) {
						holder.checkBox.setChecked(true);
					}
					else{
						holder.checkBox.setChecked(false);
					}
				}
			}
			// The overflow listener is attached in both modes, even when the icon is hidden.
			overFlowIcon.setOnClickListener(new SongOverflowListener(SongAdapter.this, song, position));
		}

		if (holder.rowContainer != null)
			holder.rowContainer.setOnClickListener(new SongRowClickListener(SongAdapter.this, song, holder, position));

		// Every branch sets full opacity on title, subtitle and, when shown, index, so disabled
		// and enabled rows look the same.
		if (song.getType2().equals("song")) {
			holder.subtitleView.setAlpha(1.0f);
			holder.titleView.setAlpha(1.0f);
			
			if (disabled) {
				if (!this.showNumbers)
					holder.indexView.setAlpha(1.0f);
			}
			else {
				if (!this.showNumbers)
					holder.indexView.setAlpha(1.0f);
			}
		} else {
			holder.subtitleView.setAlpha(1.0f);
			holder.titleView.setAlpha(1.0f);
			if (disabled){
				if (!this.showNumbers)
					holder.indexView.setAlpha(1.0f);
			}
			else {
				if (!this.showNumbers)
					holder.indexView.setAlpha(1.0f);
			}
		}
		
		
		final ViewGroup _parent = parent;
		final View _convertView = convertView;
		// Only applies when the selected index is also the last position.
		if (this.selectedIndex == position && position == songs.size()-1) {
			
				// scroll the selected last row into view once the list has been laid out
				   final ViewTreeObserver observer = convertView.getViewTreeObserver();
				    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				            @Override
				            public void onGlobalLayout() {
				                _parent.requestChildRectangleOnScreen(_convertView, new Rect(0,0,_convertView.getRight(), _convertView.getHeight()), false);
				                // Removing the listener after the first layout pass makes the
				                // scroll happen once.
				                _convertView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				            }
				        });
				    
		}

		// The theme is applied to the row on every bind, including recycled rows.
		ThemeManager.INSTANCE.applyThemeRecursive(convertView);
		return convertView;
	}
	
	
}
