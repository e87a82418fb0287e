/*
 * Shows a detail card for the last item of a SectionItem, laid out as a show tile, an album tile
 * or a media tile. The constructor that takes a section picks and inflates the layout once,
 * through inflateView. refresh and setSection then pick the last item again and fill that layout
 * through the matching bind method. Each bind method casts currentItem to its type and looks views
 * up in rootView, so the item type must match the layout that was inflated. The constructor that
 * takes a title only stores the parent and sets neither a section nor a view.
 */
package app.ui;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class MediaCardPresenter implements TileHost {

    public SectionItem playlist;
    public ViewGroup parent;
    public View rootView;
    /**
     * The last item of the section; it stays null when the section has no items, and inflateView
     * then creates no view.
     */
    public MediaEntity currentItem = null;
    /**
     * Reset to true every time an episode description is bound, before the expand runnable is
     * posted.
     */
    public boolean descriptionExpanded = true;

    @Override
    public String getTitle() {
        return playlist.moduleName;
    }

    public MediaCardPresenter(ViewGroup parent, SectionItem playlist) {
        this.parent = parent;
        this.playlist = playlist;
        inflateView();
    }

    public MediaCardPresenter(ViewGroup parent, String title) {
        this.parent = parent;
    }

    /**
     * Picks the layout from the last item, the same one that refresh and setSection bind, so the
     * layout matches the type the bind method casts to.
     */
    public final void inflateView() {
        if (playlist == null)
            return;

        if (this.playlist.items != null && this.playlist.items.size() > 0) {
            currentItem = playlist.items.get(playlist.items.size() - 1);
        }

        if (currentItem == null) {
            return;
        }

        if (currentItem instanceof ShowModel) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.showDetailTile, parent, false);
        } else if (currentItem instanceof Album) {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.albumDetailTile, parent, false);
        } else {
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mediaDetailTile, parent, false);
        }


    }

    @Override
    public void setListener(ItemProvider listener) {

    }

    @Override
    public void refresh() {
        // the most recent item of the section is shown
        if (this.playlist.items != null && this.playlist.items.size() > 0) {
            currentItem = playlist.items.get(playlist.items.size() - 1);
        }

        // When items is null or empty, the item chosen earlier is kept and bound again. Types
        // other than ShowModel and Album go to bindEpisodeCard.
        if (currentItem instanceof ShowModel) {
            bindArtistCard();
        } else if (currentItem instanceof Album) {
            bindSongCard();
        } else {
            bindEpisodeCard();
        }
    }

    /**
     * rootView is not inflated again here, so the new section's last item must be of the same kind
     * as the one the layout was built for. An empty section clears currentItem and binds nothing.
     * An item that is not a ShowModel, Album or Media is also left unbound.
     */
    @Override
    public void setSection(SectionItem section) {
        this.playlist = section;

        if (this.playlist != null) {

            if (this.playlist.items != null && this.playlist.items.size() > 0) {
                currentItem = playlist.items.get(playlist.items.size() - 1);
            } else {
                currentItem = null;
            }


            if (currentItem != null) {
                if (currentItem instanceof ShowModel) {
                    bindArtistCard();
                } else if (currentItem instanceof Album) {
                    bindSongCard();
                } else if (currentItem instanceof Media) {
                    bindEpisodeCard();
                }

            }
        }
        // The theme is applied after binding, so it also covers views that the bind methods have
        // just hidden or filled.
        if (ThemeManager.INSTANCE.themeEnabled) {
            ThemeManager.INSTANCE.applyThemeRecursive(rootView);
        }
    }


    @Override
    public SectionItem getSection() {
        return this.playlist;
    }

    /**
     * Only the section reference is replaced; nothing is bound again until refresh or setSection
     * runs.
     */
    @Override
    public void setDisplayType(SectionItem displayType) {
        this.playlist = displayType;
    }


    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Fills the show tile. An empty field hides its view, and for the description its label as
     * well. The season count is the size of the album list, so three albums show "3". The genre
     * label is always hidden.
     */
    public final void bindArtistCard() {


        ShowModel artist = (ShowModel) currentItem;
        TextView textView = rootView.findViewById(R.id.showDescription);
        TextView labelTextview = rootView.findViewById(R.id.showDescriptionLabel);
        TextView headline = rootView.findViewById(R.id.showHeadline);
        TextView seasonCount = rootView.findViewById(R.id.seasonCount);
        TextView seasonCountLabel = rootView.findViewById(R.id.seasonCountLabel);
        TextView genreTextView = rootView.findViewById(R.id.genre);
        TextView genreLabel = rootView.findViewById(R.id.genreLabel);
        TextView artistsTextView = rootView.findViewById(R.id.showArtists);
        TextView artistsLabel = rootView.findViewById(R.id.showArtistsLabel);
        TextView copyright = rootView.findViewById(R.id.copyright);

        if (artist.getDescription() != null && !artist.getDescription().isEmpty()) {
            textView.setText(artist.getDescription());

        } else {
            textView.setVisibility(View.GONE);
            labelTextview.setVisibility(View.GONE);
        }


        String headlineText = artist.getHeadline();

        if (headlineText != null && !headlineText.isEmpty()) {
            headline.setText(artist.getHeadline());
        } else {
            headline.setVisibility(View.GONE);
        }


        if (artist.getAlbumList() != null) {
            seasonCount.setText(artist.getAlbumList().size() + "");
            seasonCount.setVisibility(View.VISIBLE);
            seasonCountLabel.setVisibility(View.VISIBLE);
        } else {

            seasonCount.setText("");
            seasonCount.setVisibility(View.GONE);
            seasonCountLabel.setVisibility(View.GONE);
        }

        String genre = artist.getGenre();

        if (genre == null) {
            genreTextView.setVisibility(View.GONE);
        } else {
            genreTextView.setText(StringUtils2.toTitleCase(artist.getGenre()));
            genreTextView.setVisibility(View.VISIBLE);
        }

        genreLabel.setVisibility(View.GONE);

        List<Artist> artistslist = new ArrayList<>();

        // First pass: builds an Artist for each object in artistJson's "artists" array whose name
        // is not empty. If artistJson is null, the exception is caught and the list stays empty.
        try {
            JSONArray artistsArray = ((ShowModel) currentItem).artistJson.optJSONArray("artists");
            if (artistsArray != null && artistsArray.length() != 0) {

                for (int i = 0; i < artistsArray.length(); i++) {

                    if (artistsArray.optJSONObject(i) != null && !artistsArray.optJSONObject(i).optString("name").equals("")) {
                        JSONObject obj = artistsArray.optJSONObject(i);
                        Artist artistobj = new Artist(obj.optString("id"), obj.optString("name"), obj.optString("type"), obj.optString("image"));
                        artistslist.add(artistobj);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject MediaJSON = ((ShowModel) currentItem).artistJson;

        String artistName = "";

        // Second pass over the same array: joins the non-empty names with ", " and then strips
        // HTML, so names "A" and "B" become "A, B".
        if (MediaJSON != null) {
            try {
                JSONArray artists1 = MediaJSON.optJSONArray("artists");
                if (artists1 != null && artists1.length() != 0) {
                    for (int i = 0; i < artists1.length(); i++) {
                        if (artists1.optJSONObject(i) != null && !artists1.optJSONObject(i).optString("name").equals("")) {
                            if (artistName.equals("")) {
                                artistName = artists1.optJSONObject(i).optString("name");
                            } else {
                                artistName = artistName + ", " + artists1.optJSONObject(i).optString("name");
                            }
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            artistName = StringUtils2.stripHtml(artistName);

        }

        SpannableString artistSpannableName = new SpannableString(artistName);

        // each artist name becomes a clickable span
        for (Artist singer : artistslist) {

            ArtistClickSpan artistClickSpan = new ArtistClickSpan(this, singer);
            int startIndexForPlayer1 = artistName.indexOf(StringUtils2.stripHtml(singer.title));
            int endIndexForPlayer1 = startIndexForPlayer1 + StringUtils2.stripHtml(singer.title).length();

            int textAppearance = R.style.artistLinkText;

            // The themed link style is chosen per span when the theme is on.
            if (ThemeManager.INSTANCE.themeEnabled) {
                textAppearance = R.style.artistLinkTextThemed;
            }

            artistSpannableName.setSpan(artistClickSpan, startIndexForPlayer1, endIndexForPlayer1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            artistSpannableName.setSpan(new TextAppearanceSpan(SaavnActivity.currentActivity, textAppearance), startIndexForPlayer1, endIndexForPlayer1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (artistSpannableName.length() == 0) {
            artistsTextView.setVisibility(View.GONE);
            artistsLabel.setVisibility(View.GONE);
        } else {
            artistsTextView.setVisibility(View.VISIBLE);
            artistsLabel.setVisibility(View.VISIBLE);
            // The link movement method is what lets the click spans in this text receive taps.
            artistsTextView.setMovementMethod(LinkMovementMethod.getInstance());
            artistsTextView.setText(artistSpannableName);
        }

        //for copyright details

        String copyrighttexts = "© ";

        // Builds "© holder", adds ", publisher" when the publisher exists and differs from the
        // holder, and falls back to "© publisher" when there is no holder. Holder X and publisher
        // Y give "© X, Y".
        if (artist.getCopyrightHolder() != null) {
            copyrighttexts = "© " + artist.getCopyrightHolder();
            if (artist.getCopyrightHolder() != null && (!artist.getCopyrightHolder().equals(artist.getPublisher()) && artist.getPublisher() != null)) {
                copyrighttexts = copyrighttexts + ", " + artist.getPublisher();
            }


        } else if (artist.getPublisher() != null) {

            copyrighttexts = "© " + artist.getPublisher();

        }

        if (StringUtils2.isNotBlank(copyrighttexts) && copyrighttexts.length() > 2) {
            copyright.setText(StringUtils2.stripHtml(copyrighttexts));
        } else {
            copyright.setVisibility(View.GONE);
        }

    }

    /**
     * Fills the album tile. The first line is the plural song label, " - ", and the total
     * duration, both worked out from getSongsOrEmpty. The song names line is hidden when the
     * stripped extraInfo has at most one character.
     */
    public final void bindSongCard() {
        Album album = (Album) currentItem;

        TextView listNameTextView = rootView.findViewById(R.id.songCountDuration);
        listNameTextView.setText(StringUtils2.formatPluralLabel("Song", album.getSongsOrEmpty().size()) + " - " + SaavnUtils.getTotalDuration(album.getSongsOrEmpty()));

        TextView songsName = rootView.findViewById(R.id.songNames);
        String concatedSongName = StringUtils2.stripHtml(album.extraInfo);
        if (concatedSongName.length() > 1) {
            songsName.setText(concatedSongName);
        } else {
            rootView.findViewById(R.id.songNames).setVisibility(View.GONE);
        }

        // downloaded icon
        if (album.fromCache) {
            rootView.findViewById(R.id.downloadedIcon).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.downloadedIcon).setVisibility(View.GONE);

        }

        // Before the fragment opens, fromCache is cleared on the shown album object itself, so a
        // later bind of this album hides the downloaded icon.
        rootView.findViewById(R.id.offlineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // offline fragment
                album.fromCache = false;
                SaavnActionExecutor handler = new SaavnActionExecutor(null);
                handler.showFragmentFor(album);
            }
        });

        rootView.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback uses a new Album built from the list id and the stripped name, with an
                // empty song list and fromCache false. It starts only when a current activity
                // exists.
                Album album1 = new Album(album.listId, StringUtils2.stripHtml(album.albumName), "", "", "", "");
                album1.fromCache = false;
                album1.songs = new ArrayList<>();
                Activity activity = SaavnActivity.currentActivity;
                if (null != activity) album1.loadAndPlay(activity, 6);
            }
        });

        ((LinearLayout) rootView.findViewById(R.id.playButton)).setVisibility(View.VISIBLE);
    }

    /**
     * Sets the flag and returns the value it was given, so the call can be used as an expression.
     */
    public static boolean setDescriptionExpanded(MediaCardPresenter mediaCardPresenter, boolean z) {
        mediaCardPresenter.descriptionExpanded = z;
        return z;
    }

    /**
     * Fills the media tile. Episodes show a description, hosts and guests, and a release date.
     * Other media show the duration and the language, using the same artists and language views.
     * The year and the stripped label are set in both cases.
     */
    public final void bindEpisodeCard() {


        Media media = (Media) currentItem;

        TextView artists = rootView.findViewById(R.id.mediaArtists);
        TextView language = rootView.findViewById(R.id.mediaLanguage);
        TextView releaseYear = rootView.findViewById(R.id.mediaYear);
        TextView label_name = rootView.findViewById(R.id.mediaLabel);

        DebugLog2.info("demo", "mediaObject: " + media.info);


        String languages = "";
        if (media.getType2().equals("episode")) {
            LinearLayout descriptionLayout = rootView.findViewById(R.id.descriptionLayout);
            TextView description = rootView.findViewById(R.id.episodeDescription);
            TextView about_label = rootView.findViewById(R.id.aboutLabel);
            TextView descriptionButton = rootView.findViewById(R.id.descriptionToggle);

            if (media.getDescription() != null && !media.getDescription().isEmpty()) {

                description.setText(media.getDescription());
                descriptionLayout.setVisibility(View.VISIBLE);
                about_label.setText("About");
                // The expanded flag is set to true before the runnable is posted. Posting to the
                // description view makes the runnable run later on that view's thread, after the
                // new text is in place.
                setDescriptionExpanded(MediaCardPresenter.this, true);
                description.post(new ExpandTextRunnable(this, description, descriptionButton));
            } else {

                descriptionLayout.setVisibility(View.GONE);
            }

            String archors = SaavnUtils.getArtistsByRole(media.getArtistMap(), "Host");
            String guest = SaavnUtils.getArtistsByRole(media.getArtistMap(), "Guest");


            // Hosts and guests are combined. With no hosts, only the guests are shown; with no
            // guests, only the hosts; otherwise "hosts, guests". Hosts "A" and guest "B" give "A,
            // B".
            if ((archors == null || archors.isEmpty()) && guest != null) {
                artists.setText(guest);
            } else {
                if ((guest == null || guest.isEmpty()) && archors != null) {
                    artists.setText(archors);
                } else {
                    artists.setText(archors + ", " + guest);
                }
            }


            // For episodes, the language view shows the release date reformatted from yyyy-MM-dd
            // to a month-name form. If parsing fails, the stack trace is printed and the view is
            // left empty.
            try {
                SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String inputDate = media.getReleaseDate();
                Date date = inputDateFormat.parse(inputDate);
                SimpleDateFormat outputDateFormat = new SimpleDateFormat("MMM dd, yyyy");
                String outputDate = outputDateFormat.format(date);
                languages = outputDate;

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            LinearLayout descriptionLayout = rootView.findViewById(R.id.descriptionLayout);
            descriptionLayout.setVisibility(View.GONE);

            // The duration is passed to formatDuration in whole seconds; for example, 215500 ms
            // becomes 215.
            String duration = SaavnUtils.formatDuration(media.getDurationMillis() / 1000);
            artists.setText(duration);

            languages = StringUtils2.toTitleCase(media.getLanguage());
        }


        language.setText(languages);


        releaseYear.setText(media.getYear());
        String label = StringUtils2.stripHtml(media.getLabel());
        label_name.setText(label);
    }

}
