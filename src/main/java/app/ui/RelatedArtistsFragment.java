/*
 * Shows a song or episode detail screen whose sections come from a SongDetailsLoader held in
 * songState. onCreateView installs songState as the section list, names the screen by media type,
 * and starts loading details in the background when a song or episode id was set beforehand, for
 * example through setCurrentSong. showRelatedArtists builds a collapsible list of the song's
 * artists from its artist map JSON. It adds that list once as a custom-view section and then
 * signals the section list. Episodes skip the artist section but still send the signal.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;

public class RelatedArtistsFragment extends BaseSongListFragment {

    /**
     * The same object is installed as sectionList, so after onCreateView both names refer to one
     * loader.
     */
    public SongDetailsLoader songState;
    /**
     * Kept from onCreateView so showRelatedArtists can inflate its layout later. It is null until
     * the view is created.
     */
    public LayoutInflater inflater;
    public String screenName;
    public int pageNumber = 1;
    // What the next feed update does with the selected card: 2 opens it, 4 sets its caller tune.
    public int state = 1;
    public MediaCardHolder selection;

    public RelatedArtistsFragment() {
        // The loader exists from construction, so setCurrentSong can fill it before any view is
        // created.
        songState = new SongDetailsLoader();
        Bundle bundle = new Bundle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.V0, container, false);
        this.inflater = inflater;
        recyclerView = (SaavnDynamicRecyclerView) rootView.findViewById(R.id.F1);
        // sectionList must point to songState before super.onCreateView runs, which uses it. The
        // listener is set here as well.
        sectionList = songState;
        sectionList.listener = new DeeplinkHandler(this);
        // Uses "song_screen" when no current song is set. Only a media item whose type is
        // "episode" gives "episode_screen".
        this.screenName =
                (getCurrentSong() == null || !getCurrentSong().getType2().equals("episode")) ? "song_screen" : "episode_screen";
        super.onCreateView(inflater, container, savedInstanceState);
        SongDetailsLoader songDetailsLoader = songState;
        // The fetch starts only if an id was set before the view was created. With both ids empty,
        // no details are loaded here.
        if (!songDetailsLoader.songId.equals("") || !songDetailsLoader.episodeId.equals("")) {

            try {
                // Runs on the shared thread pool instead of AsyncTask's default serial executor,
                // so it does not queue behind other tasks. A failure to start is only printed.
                songDetailsLoader.new FetchSongTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        setHasOptionsMenu(true);
        // Reassigned after the base call so the field points at songState when the view is
        // returned.
        sectionList = songState;
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The entity must be a Media or the cast fails. A null entity clears headerItem but leaves the
     * previous songId in place.
     */
    public void setCurrentSong(MediaEntity entity) {
        SongDetailsLoader songDetailsLoader = songState;
        Media song = (Media) entity;
        if (song != null) {
            songDetailsLoader.songId = song.getId2();
        }
        songDetailsLoader.headerItem = song;
    }

    public Media getCurrentSong() {

        return (Media) songState.headerItem;
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    public void showRelatedArtists() {
        // Requires headerItem to be set, since its type is read before anything else.
        if (!(((Media) songState.headerItem).getType2().equals("episode"))) {
            View artistLayout = inflater.inflate(R.layout.m, null);
            RecyclerView artistsRecyclerview = artistLayout.findViewById(R.id.I9);
            RelativeLayout moreLayout = artistLayout.findViewById(R.id.M5);
            Media song = (Media) songState.headerItem;
            ArrayList<SongInfo> primaryArtists = new ArrayList<>();
            ArrayList<SongInfo> allArtists = new ArrayList<>();
            artistLayout.getContext();
            // Artists from the "artists" array are merged by id. A person credited in several
            // roles becomes one entry whose description lists each role once.
            JSONObject artistMap = song.getArtistMap();
            if (artistMap != null) {
                HashMap artist_map = new HashMap<>();
                JSONArray artists = artistMap.optJSONArray("artists");
                if (artists != null) {
                    for (int i = 0; i < artists.length(); i++) {

                        JSONObject object = artists.optJSONObject(i);
                        SongInfo songInfo = (SongInfo) artist_map.get(object.optString("id"));
                        if (songInfo == null) {
                            songInfo = new SongInfo("type_artist", object.optString("id"),
                                    object.optString("name"),
                                    object.optString("image"));
                            String role = object.optString("role");
                            // A "Starring" role, in any letter case, is shown as "Actor".
                            songInfo.description = StringUtils2.capitalize(role.equalsIgnoreCase("Starring") ? "Actor" : role);
                        } else {
                            String previousRole = StringUtils2.stripHtml(songInfo.description);

                            String newRole = object.optString("role");
                            String appendRole = StringUtils2.capitalize(newRole.equalsIgnoreCase("Starring") ? "Actor" : newRole);
                            // Example: roles "Singer" then "Starring" give "Singer, Actor". A role
                            // already contained in the text is not added again.
                            if (previousRole == null || previousRole.isEmpty()) {
                                previousRole = appendRole;
                            } else if (!previousRole.contains(appendRole)) {
                                previousRole = Strings.concat(previousRole, ", ", appendRole);
                            }
                            songInfo.description = previousRole;

                        }
                        artist_map.put(object.optString("id"), songInfo);
                    }
                }
                // Entries in "primary_artists" that also appear in "artists" go to the front, in
                // that array's order. Ids not found in "artists" are skipped.
                JSONArray jsonArray = artistMap.optJSONArray("primary_artists");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject object = jsonArray.optJSONObject(i);
                        SongInfo songInfo = (SongInfo) artist_map.get(object.optString("id"));
                        if (songInfo != null) {
                            primaryArtists.add(songInfo);
                            artist_map.remove(songInfo.url);
                        }
                    }
                }
                // The remaining artists follow in HashMap iteration order, which is not defined.
                for (String artistId : (Set<String>) artist_map.keySet()) {

                    primaryArtists.add((SongInfo) artist_map.get(artistId));
                }
                // Only the first three stay in primaryArtists, the list the adapter shows; the
                // rest move to allArtists. Example: 5 artists leave 3 shown and 2 moved.
                if (primaryArtists.size() > 3) {
                    allArtists.addAll(primaryArtists.subList(3, primaryArtists.size()));
                    primaryArtists.removeAll(allArtists);
                }
            }
            // Putting the shown artists back in front makes allArtists the full ordered list, 5
            // entries in the example above.
            allArtists.addAll(0, primaryArtists);
            // The adapter's item size is 50dp converted to pixels for this screen.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, rootView.getResources().getDisplayMetrics());
            ChannelAdapter channelAdapter = new ChannelAdapter(activity, primaryArtists, size);
            artistsRecyclerview.setAdapter(channelAdapter);
            // With nested scrolling off, the artist list moves with the outer page instead of
            // scrolling on its own.
            artistsRecyclerview.setNestedScrollingEnabled(false);
            LinearLayoutManager layoutManager = new LinearLayoutManager(SaavnActivity.D);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            artistsRecyclerview.setLayoutManager(layoutManager);
            artistsRecyclerview.setHasFixedSize(false);
            // Must run after setAdapter, because the height is computed from the adapter's item
            // count.
            fixRecyclerHeight(artistsRecyclerview);
            ImageView moreIcon = artistLayout.findViewById(R.id.fa);
            int total = allArtists.size();
            // The toggle row appears only when some artists are hidden. Its label is string E2
            // followed by the total, and its listener receives the adapter, both lists and the
            // views involved.
            if (total > primaryArtists.size()) {
                moreLayout.setVisibility(View.VISIBLE);
                TextView countText = artistLayout.findViewById(R.id.ga);
                countText.setText(SaavnUtils.getStringResource(R.string.E2) + " " + total);
                moreLayout.setOnClickListener(new ToggleListClickListener(this, channelAdapter, total, moreIcon, countText, allArtists, artistsRecyclerview, primaryArtists, moreLayout));
            } else {
                moreLayout.setVisibility(View.GONE);
            }
            int position = getNextPosition();
            // The section index is one past the loader's current item count, and its adapter
            // position comes from getNextPosition.
            SectionItem relatedArtistsItem =
                    new SectionItem(ClientUtils.clientKey("artists"), SectionItem.SectionType.CUSTOM_VIEW, null, songState.items.size() + 1, position);
            relatedArtistsItem.title = SaavnUtils.getStringResource(R.string.g);
            TextView titleText = (TextView) artistLayout.findViewById(R.id.g8);
            titleText.setText(relatedArtistsItem.getTitleText());
            // The section is added only when the adapter reports no module of that name, so
            // repeated calls do not duplicate it. Its holder is registered at the same position
            // given to the SectionItem.
            if (ClientUtils.getInstance().isPlayable(relatedArtistsItem)) {
                if (!adapter.hasModule(relatedArtistsItem.moduleName)) {
                    ItemViewHolder2 relatedArtistsHolder = new ItemViewHolder2(artistLayout, relatedArtistsItem);
                    songState.addItem(relatedArtistsItem);
                    adapter.customViewHolders.put(position, relatedArtistsHolder);
                }
            }
            // Runs even when the section was not added.
            addPendingItem();
        }
        // Sent for episodes too, although they skip the artist section entirely.
        sectionList.sendEmptyEvent();
    }

    /**
     * Gives the list room for every item without inner scrolling. 60dp is converted and truncated
     * to pixels, then multiplied by the count: at density 1.5 that is 90px, so 3 items give 270px.
     * An adapter must already be set.
     */
    public final void fixRecyclerHeight(RecyclerView recyclerView) {
        int adapterSize = recyclerView.getAdapter().getItemCount();
        recyclerView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, rootView.getContext().getResources().getDisplayMetrics()) * adapterSize;
        recyclerView.scrollToPosition(0);
    }
}
