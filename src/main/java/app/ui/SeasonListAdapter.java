/*
 * Adapter for a list of show seasons. Each row shows the season title, a 16:9 image sized from
 * imageWidth and an explicit badge, and the row at selectedPosition gets an overlay and a dimmed
 * image. Tapping a row makes it the selection and writes its 1-based number into the show's
 * showToken. It then rebinds all rows, asks the episode fragment to load episodes for that index
 * and logs the click.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class SeasonListAdapter extends RecyclerView.Adapter {
    /**
     * Index into seasons of the highlighted row; it starts at the first season.
     */
    public int selectedPosition = 0;
    public Activity activity;
    public ShowModel seasonList;
    public List<ShowSeason> seasons;
    public EpisodeListFragment fragment;
    public int imageWidth;

    public class SeasonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout selectedOverlay;
        public ImageView image;
        public TextView title;
        public View explicitBadge;

        public SeasonViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.selectedOverlay = (RelativeLayout) view.findViewById(R.id.seasonSelectedOverlay);
            this.image = (ImageView) view.findViewById(R.id.seasonImage);
            this.title = (TextView) view.findViewById(R.id.seasonTitle);
            this.explicitBadge = view.findViewById(R.id.explicitBadge);
        }

        @Override
        public void onClick(View v) {
            SeasonListAdapter.this.selectedPosition = getPosition();
            SeasonListAdapter seasonListAdapter = SeasonListAdapter.this;
            int position = seasonListAdapter.selectedPosition;
            // Example: tapping the third row gives position 2 and a showToken of "3".
            seasonListAdapter.seasonList.showToken = Integer.toString(position + 1);
            seasonListAdapter.selectedPosition = position;
            // Rebinding every row moves the overlay and alpha from the old selection to the new
            // one.
            SeasonListAdapter.this.notifyDataSetChanged();
            EpisodeListFragment episodeFragment = SeasonListAdapter.this.fragment;
            int index = SeasonListAdapter.this.selectedPosition;
            Bundle bundle = new Bundle();
            bundle.putString("order", "");
            // The episode loader gets the zero-based index, unlike showToken above, together with
            // an empty order.
            bundle.putInt("index", index);
            episodeFragment.detailState.loadEpisodes(bundle);
            Activity activity = SeasonListAdapter.this.activity;
            StringBuilder stringBuilder = StringBuilderUtil.create("shid:").append(SeasonListAdapter.this.seasonList.id).append(",snum:");
            // The log text is "shid:" plus the show id and ",snum:", followed by the selected
            // season's language field passed to appendAndLog.
            ActivityEventHelper.appendAndLog(stringBuilder, SeasonListAdapter.this.seasons.get(SeasonListAdapter.this.selectedPosition).language, activity, "android:show:horizontallist:season:click;", null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeasonViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.seasonItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SeasonViewHolder seasonViewHolder = (SeasonViewHolder) holder;
        ShowSeason season = this.seasons.get(position);
        seasonViewHolder.title.setText(season.entityName);
        seasonViewHolder.image.getLayoutParams().width = this.imageWidth;
        // Height keeps a 16:9 ratio in integer math, e.g. a width of 320 gives a height of 180.
        seasonViewHolder.image.getLayoutParams().height = this.imageWidth * 9 / 16;
        SaavnUtils.loadImageWithModule(this.activity, season.imageUrl, seasonViewHolder.image, "Random");
        // Both branches set visibility and alpha, so a recycled holder never keeps a previous
        // row's selected look.
        if (position == this.selectedPosition) {
            seasonViewHolder.selectedOverlay.setVisibility(View.VISIBLE);
            seasonViewHolder.image.setAlpha(0.8f);
        } else {
            seasonViewHolder.selectedOverlay.setVisibility(View.GONE);
            seasonViewHolder.image.setAlpha(1.0f);
        }
        if (season.explicit) {
            seasonViewHolder.explicitBadge.setVisibility(View.VISIBLE);
        } else {
            seasonViewHolder.explicitBadge.setVisibility(View.GONE);
        }
        ThemeManager themeManager = ThemeManager.INSTANCE;
        if (themeManager.themeEnabled) {
            themeManager.applyTheme(seasonViewHolder.itemView);
        }
        themeManager.applyTheme(seasonViewHolder.itemView);
    }

    @Override
    public int getItemCount() {
        return this.seasons.size();
    }

    public SeasonListAdapter(Activity activity, ShowModel show, EpisodeListFragment fragment, int width) {
        this.activity = activity;
        this.seasonList = show;
        // Seasons are read from the show once here; getItemCount and binding index into this list.
        this.seasons = show.getAlbumList();
        this.fragment = fragment;
        this.imageWidth = width;
    }
}
