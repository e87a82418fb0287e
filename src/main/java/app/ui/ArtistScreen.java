/*
 * Fragment that shows an artist page from an ArtistDetails model. The model is both the section
 * list the base list fragment renders and the loader of the artist's data. The artist can come
 * from a cached entity given to setArtistData, from a token or from an artistId. A cached entity
 * wins over the other two, and a token wins over an id. When the model has an id or URL after
 * onCreateView, its DetailsLoader runs in the background to fetch the page.
 */
package app.ui;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.deeplink.ResourceIdsMain;
import com.galsavik.digitalsignageTv.R;

import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

@TargetApi(12)
public class ArtistScreen extends BaseSongListFragment {
    public String artistId = "";
    public String token = null;
    public int pageNumber = 1;
    public String screenName = "artist_screen";

    /**
     * Returns the name of this screen.
     *
     * @return Name of the Artist Screen
     */
    @Override
    public String getScreenName() {
        return screenName;
    }

    /**
     * The entity must be an Artist, or the cast throws. Setting artistId here makes onCreateView
     * ignore the token and artistId fields.
     */
    public void setArtistData(MediaEntity entity) {
        Artist artist = (Artist) entity;
        artist.fromCache = true;
        artistModel.artistId = artist.entityId;
        artistModel.headerItem = artist;
    }

    public Artist getArtist() {
        return (Artist) artistModel.headerItem;
    }

    /**
     * Created with the fragment, so setArtistData may be called before the view exists.
     */
    public ArtistDetails artistModel = new ArtistDetails();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    public ArtistScreen() {
        super();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout, list view, section model and follow listener are assigned before
        // super.onCreateView is called, so they are already in place during that call.
        rootView = layoutInflater.inflate(R.layout.artistLayout, viewGroup, false);
        recyclerView = (SaavnDynamicRecyclerView) rootView.findViewById(R.id.artistList);
        sectionList = artistModel;
        artistModel.listener = new ArtistFollowCallback(ArtistScreen.this);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        Bundle args = new Bundle();
        // With both token and artistId empty, args stays empty, the model keeps its values and
        // nothing new is requested.
        if (token != null && !token.isEmpty()) {
            args.putString("param", "token");
            args.putString("paramValue", token);
        } else if (artistId != null && !artistId.isEmpty()) {
            args.putString("param", "artistId");
            args.putString("paramValue", artistId);
        }
        // only take the passed id or token when the model has no artist id yet
        try {
            if ((artistModel.artistId == null || artistModel.artistId.isEmpty()) && args.containsKey("param") && args.containsKey("paramValue")) {
                // A token is stored as the model's artistUrl, not as its artistId.
                if (args.getString("param").equals("token")) {
                    artistModel.artistUrl = args.getString("paramValue", "");
                } else {
                    artistModel.artistId = args.getString("paramValue", "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loading starts only when an id or URL is known, on the shared thread pool, so it does
        // not wait behind other serial AsyncTasks.
        if ((artistModel.artistId != null && !artistModel.artistId.isEmpty()) || (artistModel.artistUrl != null && !artistModel.artistUrl.isEmpty())) {

            AsyncTask aTask = artistModel.new DetailsLoader().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        this.setHasOptionsMenu(true);
        sectionList = artistModel;
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
