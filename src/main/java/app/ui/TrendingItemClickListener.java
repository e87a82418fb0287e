/*
 * Opens the screen for a trending search tile when it is clicked. It reads the entity fields from
 * the tile's JSON, records the visit in ScreenHistory and hides the soft keyboard. It then builds
 * a model matching entity_type (artist, album, playlist, mix, show, song, radio_station or
 * channel), fills an AnalyticsEvent with its title, id, type and tile label, and hands the event
 * to Launcher.show. For any other type the history push and module setup still happen, but nothing
 * is launched.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIds;

import com.galsavik.media.androidsdk.SaavnActivity;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class TrendingItemClickListener implements View.OnClickListener {
    public final HorizontalContentTileAdapter host;
    public final MediaEntity item;
    public final int position;

    @Override
    public void onClick(View v) {
        // item must be an EntityItem; any other MediaEntity throws ClassCastException here.
        JSONObject object = ((EntityItem) item).json;
        int position = this.position;
        String id;
        String permalink;
        String language;
        String str;
        MediaEntity number;

        // tile position label used for analytics
        int position1 = position % 3;
        // The integer addition runs before string concatenation, so position 4 gives 1+1=2, then
        // ".", then 4/3+1=2, which is "2.2"; position 0 gives "1.1" and position 5 gives "3.2".
        String label = 1 + position1 + "." + ((position / 3) + 1);

        String name = object.optString("entity_name");
        String type = object.optString("entity_type");
        String entityId = object.optString("entity_id");
        String imageUrl = object.optString("entity_img");
        object.optBoolean("entity_explicit");
        String language2 = object.optString("entity_language");
        AnalyticsEvent Analyticsevent = new AnalyticsEvent();

        // The history key carries the raw zero-based position, not the dotted label.
        ScreenHistory.push("search:trending:" + position, type, entityId);
        Analyticsevent.setModule(SaavnUtils.getStringResource(R.string.searchModuleName), "trending", "", "1");
        Activity activity = SaavnActivity.D;
        if (activity != null) {
            // Any failure while hiding the keyboard is ignored, so navigation still goes ahead.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) JioSaavnSdk.getNonUiAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus returns null when no view has focus, and then there is no window
                // token to hide from.
                if (inputMethodManager != null && activity.getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
                }
            } catch (Exception e) {
            }
        }
        // Artist is the only branch that attaches a fragment to the event and uses priority 6;
        // every other branch uses priority 1.
        if (type.equals("artist")) {
            ArtistScreen artistScreen = new ArtistScreen();
            Artist artist = new Artist(entityId, name, "", imageUrl);
            artistScreen.setArtistData(artist);
            Analyticsevent.setEntity(StringUtils2.stripHtml(artist.title), artist.entityId, "artist", label, artist);
            Analyticsevent.priority = 6;
            Analyticsevent.fragment = artistScreen;
            Launcher.show(Analyticsevent);
        } else if (type.equals("album")) {
            Album album = new Album(entityId, name, imageUrl, "", "", "");
            id = StringUtils2.stripHtml(album.albumName);
            permalink = album.listId;
            language = "album";
            str = label;
            number = album;
            Analyticsevent.setEntity(id, permalink, language, str, number);
            Analyticsevent.priority = 1;
            Launcher.show(Analyticsevent);
        } else if (type.equals("playlist")) {
            // Playlist and mix both build a Playlist and report the type "playlist"; they differ
            // only in the seventh constructor argument, 2 here and 6 for mix.
            Playlist playlist = new Playlist(entityId, name, imageUrl, "", 0, 0, 2, 0);
            id = StringUtils2.stripHtml(playlist.title);
            permalink = playlist.playlistId;
            language = "playlist";
            str = label;
            number = playlist;
            Analyticsevent.setEntity(id, permalink, language, str, number);
            Analyticsevent.priority = 1;
            Launcher.show(Analyticsevent);
        } else if (type.equals("mix")) {
            Playlist playlist = new Playlist(entityId, name, imageUrl, "", 0, 0, 6, 0);
            id = StringUtils2.stripHtml(playlist.title);
            permalink = playlist.playlistId;
            language = "playlist";
            str = label;
            number = playlist;
            Analyticsevent.setEntity(id, permalink, language, str, number);
            Analyticsevent.priority = 1;
            Launcher.show(Analyticsevent);
        } else if (type.equals("show")) {
            ShowModel showModel = new ShowModel(entityId, name, imageUrl, "", "", "", "");
            id = showModel.permalink;
            permalink = showModel.id;
            language = "show";
            str = label;
            number = showModel;
            Analyticsevent.setEntity(id, permalink, language, str, number);
            Analyticsevent.priority = 1;
            Launcher.show(Analyticsevent);
        } else if (type.equals("song")) {
            // A song is built through Media.fromFields with null as its third field, and the
            // tile's language is passed along.
            Media media = Media.fromFields(entityId, name, null, imageUrl, language2, "song");
            id = media.getTitle2();
            permalink = media.getId2();
            language = media.getType2();
            str = label;
            number = media;
            Analyticsevent.setEntity(id, permalink, language, str, number);
            Analyticsevent.priority = 1;
            Launcher.show(Analyticsevent);
        } else if (type.equals("radio_station")) {
            // A radio station is built as a DisplayTitleItem with type 4, and the reported type
            // name is derived from that through StationTypes.stationTypeName.
            RadioStation featuredStation = new DisplayTitleItem(entityId, imageUrl, "", name, language2, null, 4);
            id = featuredStation.seedId;
            permalink = featuredStation.seed;
            language = StationTypes.stationTypeName(featuredStation.type);
            str = label;
            number = featuredStation;
            Analyticsevent.setEntity(id, permalink, language, str, number);
            Analyticsevent.priority = 1;
            Launcher.show(Analyticsevent);
        } else if (type.equals("channel")) {
            // A channel reports its name as the title and channelId as the id.
            Channel channel = new Channel(entityId, name, imageUrl, "", "", true, false);
            id = channel.name;
            permalink = channel.channelId;
            language = "channel";
            str = label;
            number = channel;
            Analyticsevent.setEntity(id, permalink, language, str, number);
            Analyticsevent.priority = 1;
            Launcher.show(Analyticsevent);
        }
    }

    public TrendingItemClickListener(HorizontalContentTileAdapter host, MediaEntity item, int position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }
}
