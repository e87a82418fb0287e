/*
 * Inflates the header menu row and supplies a click listener that opens a menu destination. Clicks
 * read a MenuView from the clicked view's tag. "SS_Generic" menus open a MenuDetailsFragment, and
 * all others open a GridFragment built from the menu's source and tags. Either fragment is wrapped
 * in an AnalyticsEvent and dispatched through SaavnActionExecutor.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class HeaderMenuHolder implements ItemViewProvider {
  public View view;
  public SectionItem item;

  @Override
  public SongRowViewHolder getModel() {
    // Each call builds a new SongRowViewHolder around the same inflated view.
    return new SongRowViewHolder(view);
  }

  @Override
  public View getItemView() {
    return view;
  }

  public HeaderMenuHolder(ViewGroup group, SectionItem.SectionType type) {
    // 1. layout

    if ( type.ordinal() == 23 ) {
      DebugLog2.debug("inflate", "R.layout.header_menu");
      view = LayoutInflater.from(group.getContext()).inflate(
          R.layout.header_menu, group, false);

    }
    // For every section type, view ends up holding a header_menu layout inflated without being
    // attached to group.
    DebugLog2.debug("inflate", "R.layout.header_menu");
    view = LayoutInflater.from(group.getContext()).inflate(R.layout.header_menu,
        group, false);
  }

  public View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      try {
        MenuView menu = (MenuView) view.getTag();
        // Views with no MenuView tag are ignored.
        if (menu == null) return;
        Bundle bundle = new Bundle();

        SaavnActionExecutor executor;

        // A null sourceViewType throws here, and the catch below absorbs it.
        if ((menu.sourceViewType).equals("SS_Generic")) {

          MenuDetailsFragment menuGrid = MenuDetailsFragment.newInstance();

          menuGrid.setMenuArgs(menu.source, menu.searchApi, menu.title, menu.subtitle, menu.searchPlaceholder, "");
          // Both branches give the event priority 6 and use a slug of the title as the entity id
          // before dispatch.
          AnalyticsEvent event = new AnalyticsEvent();
          event.priority = 6;
          event.setEntity(menu.title, StringUtils2.toSlug(menu.title), "button", "", null);
          event.fragment = menuGrid;
          executor = new SaavnActionExecutor(event);


        } else {

          GridFragment grid = GridFragment.newInstance(bundle);
          grid.applySource(menu);

          List<TagItem> tagsList = menu.tags;
          // Tags are passed only when the list is non-empty.
          if (tagsList != null && tagsList.size() > 0) {
            grid.setTags(menu.tags);
          }

          AnalyticsEvent event = new AnalyticsEvent();
          event.priority = 6;
          event.setEntity(menu.title, StringUtils2.toSlug(menu.title), "button", "", null);
          event.fragment = grid;
          executor = new SaavnActionExecutor(event);
        }

        executor.logMemoryAndDispatch();

      } catch (Exception e) {
        // Any exception while building or dispatching is printed, and the click then has no
        // further effect.
        e.printStackTrace();
      }
    }
  };
}
