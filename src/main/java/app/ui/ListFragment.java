package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.galsavik.media.androidsdk.managers.LinearLayoutExtraSpaceManager;
import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

/**
 * Base of the screens drawn as a feed of sections (album, artist, channel, playlist, show, song,
 * menu details, search and caller tunes). The screen inflates its layout, sets recyclerView and
 * sectionList with its listener, then calls super.onCreateView, which lays the list out and builds
 * the adapter on the feed's sections; the listener passes each change of the feed to handleEvent.
 */
public abstract class ListFragment extends BaseFragment {
    public LayoutInflater inflater;
    public SaavnDynamicRecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ContentAdapter adapter;
    public FeedSectionList sectionList;
    /** View types of the sections whose holders the screen makes itself, above the type codes. */
    public int lastViewType = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        layoutManager = new LinearLayoutExtraSpaceManager(getActivity(), 0);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContentAdapter(sectionList.items, getClass().toString());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public ItemProvider getItemProvider() {
        return sectionList;
    }

    /** A new view type for a section drawn by a holder the screen makes. */
    public int getNextPosition() {
        return ++lastViewType;
    }

    /** Shows a section through a holder made by the screen, after the feed's sections. */
    public void addHolder(TileHost holder) {
        SectionItem section = holder.getSection();
        adapter.customViewHolders.put(section.getType(), holder);
        holder.setListener(sectionList);
        sectionList.addItem(section);
    }

    /** Brings the list in line with one change of the feed (ViewUpdateType codes). */
    public void handleEvent(ItemHolder event) {
        SectionItem section = event.state;
        switch (event.position) {
            case 2:
                refreshSections();
                break;
            case 3:
                if (!adapter.hasModule(section.moduleName)) {
                    adapter.appendItems(sectionList.items);
                    adapter.addSection(section);
                }
                break;
            case 4:
                adapter.updateSection(section, sectionList.items);
                break;
            case 5:
                TileHost tile = adapter.findTile(section.moduleName);
                if (tile != null) {
                    tile.setDisplayType(section);
                    tile.refresh();
                }
                break;
        }
    }

    /** Shows the feed's sections as they are now. */
    public void refreshSections() {
        adapter.updateItems(sectionList.items, true);
        adapter.notifyDataSetChanged();
    }
}
