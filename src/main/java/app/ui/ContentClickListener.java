/*
 * Handles a tap on one tile of a content section. It first works out a position label for
 * analytics, then picks one action from the section's type and host screen and runs it. Each
 * branch builds an AnalyticsEvent for the tapped entity. The event then goes to Launcher.show, to
 * SaavnActionExecutor or the SDK, or drives a caller-tune request or dialog. The branches are
 * tried in order and each one returns, so only the first match runs and anything unmatched falls
 * through to the generic launch at the end.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.deeplink.JioSaavnSdk;
import com.galsavik.media.androidsdk.SaavnActivity;

import org.json.JSONObject;

public class ContentClickListener implements View.OnClickListener {
    public final ContentTileAdapter section;
    public final int position;
    public final SongRowViewHolder holder;

    public ContentClickListener(ContentTileAdapter section, int position, SongRowViewHolder holder) {
        this.section = section;
        this.position = position;
        this.holder = holder;
    }


    @Override
    public void onClick(View view) {
        AnalyticsEvent event;

        //POS LOGIC
        String pos = "";
        StringBuilder patternBuilder = new StringBuilder();
        // The label defaults to the one-based position as text, so position 4 gives "5".
        pos = patternBuilder.append(pos).append(position + 1).toString();

        int adapterPos = position;

        if (section.contentList != null) {
            // Grid labels apply only when the layout has two or more columns; zero or one column
            // keeps the plain number.
            if ((section.contentList.type.getColumnCount() != 0) && (section.contentList.type.getColumnCount() != 1)) {

                // On a paged layout the first tile is the featured one.
                if (position == 0 && section.contentList.isPaged == true) {
                    pos = "featured";
                } else {

                    if (section.contentList.isPaged == true) {
                        // Later tiles shift back by one on a paged layout, so the grid index
                        // starts at zero after the featured tile.
                        adapterPos--;
                    }
                    if (adapterPos >= 0) {
                        // The label is column then row, both one-based. With 3 columns and paging,
                        // position 4 becomes index 3, giving 3%3+1 and 3/3+1, that is "1.2".
                        pos = ((adapterPos % section.contentList.type.getColumnCount()) + 1) + "." + ((adapterPos / section.contentList.type.getColumnCount()) + 1);
                    }
                }
            }
        }

        if (section.items.get(position) == null) {
            return;
        }

        MediaEntity entity = section.items.get(position);

        if (entity == null) {
            return;
        }

        String type = entity.getType();

        // Mix playlists are reported under their own type instead of the entity's.
        if (entity instanceof Playlist && ((Playlist) entity).isMix()) {
            type = "saavnmix";
        }

        // In caller-tune sections, a song with several tunes goes to the tune request. Any other
        // song opens the tune dialog marked pending, with the event recorded as the source.
        if (section.contentList != null && section.contentList.isFlagged && (entity instanceof Media)) {
            event = new AnalyticsEvent();
            event.setEntity(entity.getLink(), entity.getId(), type, String.valueOf(holder.getAdapterPosition()), entity);
            if (((Media) entity).hasMultipleTunes()) {
                SaavnUtils.requestJioTune(event, entity, true, SaavnUtils.getCurrentFragment(SaavnActivity.D));
                return;
            } else {
                final JioTuneDialogFragment dialog = JioTuneDialogFragment.getInstance(entity);
                JioTuneDialogFragment.showDialog(dialog);
                dialog.pending = true;
                SaavnActionHelper.setSource(event);
            }
            return;
        } else if (section.listener.equals(SectionItem.SectionType.SS_JIOTUNE_ARTIST)) {
            final MenuDetailsFragment menuDetailsFragment = MenuDetailsFragment.newInstance();
            menuDetailsFragment.pageKey = "jiotunepage.getArtistCallerTune";
            menuDetailsFragment.filterQuery = "jiotunepage.getArtistCallerTuneFacet";
            menuDetailsFragment.title = entity.getLink();
            menuDetailsFragment.subtitle = "Say “Hello”, to your loved ones with some of your favourite artist's voice!";
            menuDetailsFragment.hintText = "Search Artists";
            menuDetailsFragment.menuState.entityId = entity.getId();
            menuDetailsFragment.section = (ArtistItem) entity;
            event = new AnalyticsEvent();
            event.priority = 6;
            event.setEntity(entity.getLink(), StringUtils2.toSlug(entity.getLink()), "button", String.valueOf(holder.getAdapterPosition()), entity);
            event.fragment = menuDetailsFragment;
            Launcher.show(event);
            return;
        } else if (section.listener.equals(SectionItem.SectionType.SS_CAROUSEL_JIOTUNE)) {
            // Carousel tiles are MenuView entries. A generic source opens a searchable detail
            // page; any other source opens a grid, with the entry's tags when it has some.
            final MenuView view1 = (MenuView) entity;
            final Bundle bundle = new Bundle();
            if (view1.sourceViewType.equals("SS_Generic")) {
                MenuDetailsFragment menuDetailsFragment;
                menuDetailsFragment = MenuDetailsFragment.newInstance();
                menuDetailsFragment.setMenuArgs(view1.source, view1.searchApi, view1.title, view1.subtitle, view1.searchPlaceholder, entity.getId());
                event = new AnalyticsEvent();
                event.priority = 6;
                event.setEntity(view1.title, StringUtils2.toSlug(view1.title), "button", String.valueOf(holder.getAdapterPosition()), entity);
                event.fragment = menuDetailsFragment;
                Launcher.show(event);
                return;
            } else {
                GridFragment gridFragment = GridFragment.newInstance(bundle);
                gridFragment.applySource(view1);
                if (view1.tags != null && view1.tags.size() > 0) {
                    gridFragment.setTags(view1.tags);
                }
                event = new AnalyticsEvent();
                event.priority = 6;
                event.setEntity(view1.title, StringUtils2.toSlug(view1.title), "button", String.valueOf(holder.getAdapterPosition()), entity);
                event.fragment = gridFragment;
                Launcher.show(event);
                return;
            }
        } else if (section.listener.equals(SectionItem.SectionType.SS_MULTIPLEITEM)
                && section.searchQuery.equals(CallerTuneFragment.class.toString())) {

            // On the home caller-tune row the first eight tiles request a tune directly. A tile at
            // index 8 or later opens the full trending list, logged as View_More.
            if (holder.getAdapterPosition() < 8) {
                event = new AnalyticsEvent();
                event.setEntity(entity.getLink(), entity.getId(), type, String.valueOf(holder.getAdapterPosition()), entity);
                event.setScreen("home_screen_jiotune");
                SaavnUtils.requestJioTune(event, entity, true, SaavnUtils.getCurrentFragment(SaavnActivity.D));
                return;
            } else {
                event = new AnalyticsEvent();
                event.setEntity("View_More", "View_More", "", String.valueOf(holder.getAdapterPosition()), null);
                TrendingJioTuneFragment2 allTunesFragment = new TrendingJioTuneFragment2();
                event.priority = 6;
                event.fragment = allTunesFragment;
                Launcher.show(event);
                return;
            }

        } else if (StringUtils2.isNotBlank(section.searchQuery) && section.searchQuery.equals(HomeFragment.class.toString())) {
            try {
                if (SaavnUtils.isLoggedIn() || JioSaavnSdk.loginInProgress) {
                } else {
                    JioSaavnSdk.openSdkActivity("login");
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                event = new AnalyticsEvent();
                event.setEntity(entity.getLink(), entity.getId(), type, pos, section.items.get(position));
                event.setModuleFromItem(section.contentList);
                event.setScreen("home_screen");
                event.priority = 1;
                // Radio stations start playing at once. Other entities open through the SDK after
                // the current source is added to history.
                if (entity instanceof RadioStation) {
                    SaavnActionExecutor actionExecutor = new SaavnActionExecutor(event);
                    actionExecutor.playItem(entity);
                } else {
                    new SaavnActionExecutor(event);
                    SaavnActionHelper.addSourceToHistory(SaavnActionHelper.getCurrentSource());
                    JioSaavnSdk.openMediaEntity(type, entity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // The rename to mix affects only the search and generic paths below; the branches above
        // keep reporting "saavnmix".
        if (type.equals("saavnmix")) {
            type = "mix";
        }
        if (StringUtils2.isNotBlank(section.searchQuery) && section.searchQuery.equals(SearchFragment.class.toString())) {
            try {
                // Search results close the soft keyboard before the entity opens.
                SaavnUtils.hideKeyboard(SaavnActivity.D);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("entity_id", entity.getId());
                jsonObject.put("entity_img", entity.getTitle());
                jsonObject.put("entity_name", entity.getLink());
                jsonObject.put("entity_type", entity.getType());
                if (entity instanceof DisplayTitleItem) {
                    jsonObject.put("entity_language", ((DisplayTitleItem) entity).name);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any tap not handled above opens the entity through the launcher, labelled with the grid
        // or one-based position worked out earlier.
        event = new AnalyticsEvent();
        event.setEntity(entity.getLink(), entity.getId(), type, pos, section.items.get(position));
        event.setModuleFromItem(section.contentList);
        event.priority = 1;
        Launcher.show(event);
    }

}
