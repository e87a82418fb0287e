/*
 * Binds a section to a details tile: the section's title and HTML-stripped subtitle, then a row of
 * facts when the chosen item is a Media. Episodes show a description, hosts and guests, and a
 * formatted release date; other media show duration and language. Every Media also shows year and
 * label. The item shown is the last one in the section's list, or the one remembered from before
 * when the list is empty.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsavik.digitalsignageTv.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TextDetailsHolder implements TileHost {

    public View itemView;
    public TextView titleView;
    public TextView subtitleView;

    public MediaEntity item = null;
    public SectionItem data;

    public TextDetailsHolder(ViewGroup parent, String layoutType) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.base_tile_layout, parent, false);
            titleView = (TextView) itemView.findViewById(R.id.tile_title);
            subtitleView = (TextView) itemView.findViewById(R.id.tile_subtitle);
    }

    @Override
    public void setListener(ItemProvider provider) {

    }

    @Override
    public String getTitle() {
        return data.moduleName;
    }


    @Override
    public SectionItem getSection() {
        return data;
    }

    /**
     * Unlike setDisplayType, this also redraws the views.
     */
    @Override
    public void setSection(SectionItem data) {
        this.data = data;
        updateViews();
    }

    @Override
    public void refresh() {
        if(data.items !=null && data.items.size() > 0){
            item = data.items.get(0);
        }
        updateViews();
    }

    /**
     * Does nothing without a section, or when no item has ever been picked.
     */
    public final void updateViews(){
        if(data == null)
            return;

        if(data.items!=null && data.items.size()>0){
            // Example: with three items, the one at index 2 is shown.
            final int lastItem = data.items.size()-1;
            item = data.items.get(lastItem);
        }

        if(item==null)
            return;

        data.getTitleText();
        titleView.setText(data.getTitleText());
        // A subtitle that is null or empty after stripping HTML hides the view; a later subtitle
        // that is present makes it visible again.
        if(StringUtils2.stripHtml(data.subtitle)!=null && !StringUtils2.stripHtml(data.subtitle).isEmpty()){
            subtitleView.setText(StringUtils2.stripHtml(data.subtitle));
            subtitleView.setVisibility(View.VISIBLE);
        }
        else{
            subtitleView.setVisibility(View.GONE);
        }
        if(item instanceof Media){
            Media mediaObject = (Media) item;

            TextView duration = (TextView) itemView.findViewById(R.id.duration_text);
            TextView language = (TextView) itemView.findViewById(R.id.language_text);
            TextView production = (TextView) itemView.findViewById(R.id.year_text);
            TextView releaseDate = (TextView) itemView.findViewById(R.id.label_text);

            // Logs the media info for debugging.
            DebugLog2.info("demo", StringBuilderUtil.create("mediaObject: ").append(mediaObject.info).toString());

            // getType2 must not return null here.
            if (mediaObject.getType2().equals("episode")) {
                LinearLayout descriptionContainer = (LinearLayout)itemView.findViewById(R.id.description_container);
                TextView descriptionView = (TextView)itemView.findViewById(R.id.description_text);
                TextView expandedText = (TextView)itemView.findViewById(R.id.expand_text);
                if (mediaObject.getDescription() != null && !mediaObject.getDescription().isEmpty()) {
                    descriptionView.setText(mediaObject.getDescription());
                    descriptionContainer.setVisibility(View.VISIBLE);
                    // isExpanded starts true on each bind; the posted runnable gets this holder
                    // and both text views.
                    isExpanded = true;
                    descriptionView.post(new TextDetailsExpandRunnable(this, descriptionView, expandedText));
                }
                else{
                    descriptionContainer.setVisibility(View.GONE);
                }

                // Artists are the hosts when present, else the guests, and both non-empty give
                // "hosts, guests": "A" and "B" give "A, B". With hosts missing and guest null, the
                // text stays empty.
                final String hosts = SaavnUtils.getArtistsByRole(mediaObject.getArtistMap(),"Host");
                final String guest = SaavnUtils.getArtistsByRole(mediaObject.getArtistMap(),"Guest");
                String artists = "";
                if(hosts!=null && !hosts.isEmpty()){
                    artists = hosts;
                }
                else if(guest!=null){
                    artists = guest;
                }
                if(guest!=null && !guest.isEmpty() && hosts!=null && !hosts.isEmpty()){
                    artists =  hosts + ", " + guest;
                }
                // In the episode layout, the duration view shows artists and the language view
                // shows the release date.
                duration.setText(artists);

                String dateString = "";
                try {
                    // Converts yyyy-MM-dd to a short month name, day and year in the default
                    // locale; a null or unparsable date leaves the text empty.
                    SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat outputFormat = new SimpleDateFormat("MMM dd, yyyy");
                    Date date = inputFormat.parse(mediaObject.getReleaseDate());
                    dateString = outputFormat.format(date);
                } catch (Exception e){
                    e.printStackTrace();
                }
                language.setText(dateString);
            }
            else{
                LinearLayout descriptionContainer = (LinearLayout)itemView.findViewById(R.id.description_container);
                descriptionContainer.setVisibility(View.GONE);
                // Milliseconds become whole seconds before formatting: 185500 ms gives 185.
                duration.setText(SaavnUtils.formatDuration(mediaObject.getDurationMillis()/1000));
                language.setText(StringUtils2.toTitleCase(mediaObject.getLanguage()));
            }

            production.setText(mediaObject.getYear());
            releaseDate.setText(mediaObject.getLabel());
        }
    }

    /**
     * Description state shared with the expand runnable; the static setExpanded changes it.
     */
    public boolean isExpanded = true;

    /**
     * Sets the flag and returns the same value.
     */
    public static boolean setExpanded(TextDetailsHolder holder, boolean isExpanded) {
        holder.isExpanded = isExpanded;
        return isExpanded;
    }

    /**
     * Stores the section without redrawing; setSection or refresh must follow to update the views.
     */
    @Override
    public void setDisplayType(SectionItem data) {
        this.data = data;
    }

    @Override
    public View getView() {
        return itemView;
    }
}
