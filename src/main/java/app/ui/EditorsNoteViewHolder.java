/*
 * Shows one editor's-note card built from the first Channel of a SectionItem. The constructor
 * inflates layout_editors_pick; setSection and refresh run bindView, which hides the card when the
 * channel has no content or no usable category link, otherwise fills title, label, image and text
 * views and wires clicks. Taps on the image or card go to handleClick, which opens a playlist,
 * album or track according to the link's query; the play button opens a song menu bottom sheet.
 * Posting a LineCountRunnable after binding lets the description expand and collapse once it wraps
 * to three lines.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.LinkTarget;

public class EditorsNoteViewHolder  implements TileHost{

    public View rootView;
    public Context context;
    public SectionItem item;
    public Channel editorsNote;

    public final void bindView(){
        // A missing section, an empty list or a first element that is not a Channel leaves the
        // views exactly as they were.
        if(item == null || item.items == null || item.items.size() < 1){ return; }
        if(!(item.items.get(0) instanceof Channel)){ return; }
        editorsNote = (Channel)item.items.get(0);
        RelativeLayout mainLayout = (RelativeLayout)rootView.findViewById(R.id.mainLayout);
        RelativeLayout albumLayout = (RelativeLayout)rootView.findViewById(R.id.albumLayout);
        ImageView imageView =(ImageView)rootView.findViewById(R.id.thumbnailImageView);
        View play = rootView.findViewById(R.id.playOverflowLayout);
        TextView strip = (TextView)rootView.findViewById(R.id.strip);
        TextView stripLabelTextView =(TextView) rootView.findViewById(R.id.stripLabelTextView);

        // The card is hidden when the channel has no content at all or no usable link.
        boolean error = (
                ((editorsNote.items == null || editorsNote.items.isEmpty()) &&

                        (editorsNote.songs == null || editorsNote.songs.isEmpty()) && (

                        editorsNote.albums == null || editorsNote.albums.isEmpty()) &&

                        (editorsNote.playlists == null
                                || editorsNote.playlists.isEmpty()) &&
                        (editorsNote.artists == null || editorsNote.artists.isEmpty()) &&

                        (editorsNote.queue == null || editorsNote.queue.isEmpty() ) &&

                        (editorsNote.relatedArtists == null || editorsNote.relatedArtists.isEmpty() ))

                        || editorsNote.category == null || editorsNote.category.isEmpty()
        );
        if (error) {
            mainLayout.setVisibility(View.GONE);
            albumLayout.setVisibility(View.GONE);
            return;
        }


        // Final so the click listeners below can capture it.
        final LinkTarget link = editorsNote.category;

        TextView stripIdTextView = (TextView)this.rootView.findViewById(R.id.modTitleTextView);

        // The module title view shows the link's id.
        stripIdTextView.setText( link.id );
        TextView textView = (TextView)this.rootView.findViewById(R.id.title1TextView);
        TextView textView1 = (TextView)this.rootView.findViewById(R.id.title2TextView);

        // sub is the view that will show link.kind: title1 when the link has a name, title2 when
        // it does not.
        TextView sub = textView;
        String desc = link.name;
        // Without a name the image area, play button and strip are hidden, leaving only the text.
        if(desc == null || desc.isEmpty()){
            textView.setVisibility(View.GONE);
            textView1.setVisibility(View.VISIBLE);
            albumLayout.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            stripLabelTextView.setVisibility(View.GONE);
            strip.setVisibility(View.GONE);
            sub = textView1;
        }else {
            textView1.setVisibility(View.GONE);
            albumLayout.setVisibility(View.VISIBLE);
            // link.name is passed to loadImageWithModule together with imageView.
            SaavnUtils.loadImageWithModule(context, link.name, imageView, "Random");
            play.setVisibility(View.VISIBLE);
            float inDp = context.getResources().getDisplayMetrics().density;
            stripLabelTextView.setVisibility(View.VISIBLE);
            strip.setVisibility(View.VISIBLE);
            String title = "";
            // The strip text comes from the first non-null of playlistRef, albumRef and trackRef,
            // in that order, and stays empty when all three are null.
            if (link.playlistRef != null) {
                title = StringUtils2.stripHtml(link.playlistRef.albumName);
            } else if (link.albumRef != null) {
                title = StringUtils2.stripHtml(link.albumRef.title);
            } else if (link.trackRef != null) {
                title = link.trackRef.getTitle2();
            }
            strip.setText(title);
            String kind = "";
            // Same precedence as the strip text: playlistRef gets albumLabel, albumRef gets
            // playlistLabel, and a track shows "Episode" or songLabel depending on isEpisode.
            if (link.playlistRef != null) {
                kind = SaavnUtils.getStringResource(R.string.albumLabel);
            } else if (link.albumRef != null)
                kind = SaavnUtils.getStringResource(R.string.playlistLabel);
            else if (link.trackRef != null) {
                kind = link.trackRef.isEpisode() ? "Episode" : SaavnUtils.getStringResource(R.string.songLabel);
            }
            stripLabelTextView.setText(kind);
        }
        sub.setVisibility(View.VISIBLE);
        sub.setText(link.kind);
        // Starts collapsed at three lines. The line count is only known after layout, so the check
        // is posted to run later on the view's thread.
        sub.setMaxLines(3);
        sub.post(new LineCountRunnable(this, sub));

        // The image and the whole card both route to the same handleClick.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(EditorsNoteViewHolder.this, link);
            }
        });
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(EditorsNoteViewHolder.this, link);
            }
        });
        // Without content the listener is cleared so a listener from an earlier bind does not stay
        // attached.
        if(link.getContent() != null) {
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Content is read again at tap time and a null result is ignored.
                    MediaEntity content = link.getContent();
                    if (content == null) {
                        return;
                    }
                    SongMenuFragment fragment = SongMenuFragment.newInstance(SaavnActivity.currentActivity, content, -1, "type_isaavnmodel");
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity("editors_note_bottomsheet", "", content.getType(), "0", content);
                    event.eventType = "long_press";
                    event.priority = 6;
                    event.fragment = fragment;
                    Launcher.show(event);
                }
            });
        } else {
            play.setOnClickListener(null);
        }
    }

    /**
     * Opens the target for the link's query; query must be non-null, since equals is called on it.
     * Queries other than playlist, album, song and episode do nothing.
     */
    public static void handleClick(EditorsNoteViewHolder view, LinkTarget link) {
        String query = link.query;

        if (query.equals("playlist")) {

            // For the playlist query the target comes from link.albumRef, and it opens only when
            // playlistId is non-empty.
            Playlist playlistRef = link.albumRef;
            if(playlistRef != null){
                String id = playlistRef.playlistId;
                if(id != null && !id.isEmpty()){
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(StringUtils2.stripHtml(playlistRef.title), playlistRef.playlistId, "playlist", "", playlistRef);
                    SaavnUtils.openPlaylist(playlistRef, playlistRef.isChart(), playlistRef.isOwnedByCurrentUser(), event);
                    // Sends a click stat whose details read like "chid:7;chtype:x;p:42" for
                    // channelId "7", label "x" and playlistId "42".
                    StatsTracker.sendEvent(view.context, "android:channel:loadeditorspick::click;", null,
                            StringBuilderUtil.create("chid:").append(view.editorsNote.channelId).append(";chtype:"
                            ).append(view.editorsNote.label).append(";p:").append(playlistRef.playlistId).toString());

                }
            }
        } else if (query.equals("album")) {
            // For the album query the target comes from link.playlistRef and needs a non-empty
            // listId; the album screen is launched as a priority 6 event.
            Album albumRef = link.playlistRef;
            if(albumRef != null){
                String listId = albumRef.listId;
                if(listId != null && !listId.isEmpty()){
                    AlbumScreenFragment fragment = new AlbumScreenFragment();
                    fragment.setItem(albumRef);
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(StringUtils2.stripHtml(albumRef.albumName), albumRef.listId, "album", "", albumRef);
                    event.priority = 6;
                    event.fragment = fragment;
                    Launcher.show(event);
                }
            }
        } else if (query.equals("song") || query.equals("episode")) {

            Media trackRef = link.trackRef;
            if(trackRef != null){

                // getType2() must be non-null here; a "song" type is launched directly as a
                // priority 1 event.
                if(trackRef.getType2().equals("song")) {

                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(trackRef.getTitle2(), trackRef.getId2(), trackRef.getType2(), "", trackRef);
                    event.priority = 1;
                    Launcher.show(event);

                }else {

                    // Other types get an event with its source set, and a loader is then chosen by
                    // type.
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(trackRef.getTitle2(), trackRef.getId2(), trackRef.getType2(), "", trackRef);
                    SaavnActionHelper.setSource(event);

                    if(trackRef.getType2().equals("song")){
                        SaavnUtils.showToast("", view.context.getString(R.string.trackToastFormat, trackRef.getTitle2()), 0, SaavnUtils.toastDuration);
                        new Thread( new AlbumLoader(view, trackRef) ).start();
                    }else if (trackRef.getType2().equals("episode")) {
                        // An episode shows a toast and loads on a new thread through SongLoadTask.
                        SaavnUtils.showToast("", view.context.getString(R.string.trackToastFormat, trackRef.getTitle2()), 0, SaavnUtils.toastDuration);
                        new Thread( new SongLoadTask(view, trackRef) ).start();
                    }

                }
            }
        }
    }

    @Override
    public String getTitle() {
        return item.moduleName;
    }

    @Override
    public void setListener(ItemProvider listener) {
    }

    @Override
    public SectionItem getSection() {
        return item;
    }

    @Override
    public void setSection(SectionItem adapter) {
        // Storing a section also binds it at once.
        this.item = adapter;
        bindView();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void setDisplayType(SectionItem item) {
        // Only stores the item; views keep their old content until refresh or setSection runs
        // bindView.
        this.item = item;
    }

    @Override
    public void refresh() {
        bindView();
    }


    public EditorsNoteViewHolder(ViewGroup container, String label) {
        inflateView(container);
    }

    /**
     * Inflates without attaching, so the parent supplies only layout parameters and the caller
     * adds rootView; context is taken from the parent.
     */
    public final void inflateView(ViewGroup parent){
        this.rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_editors_pick, parent, false);
        this.context =parent.getContext();
    }

}
