/*
 * Turns a tap on one list cell into an analytics event for the adapter item at the stored
 * position, then hands that event to Launcher.show.
 */
package app.ui;

import android.view.View;

public class ListCellClickListener implements View.OnClickListener {
    public final ListCellAdapter items;
    public final int position;
    public ListCellClickListener(ListCellAdapter items, int position)
    {
        this.items = items;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AnalyticsEvent event = new AnalyticsEvent();
        // The position goes in as a decimal string, next to the item's link, id and type and the
        // item itself.
        event.setEntity(items.itemAt(position).getLink(), this.items.itemAt(position).getId(),
                this.items.itemAt(position).getType(), (new StringBuilder()).append(position).toString(), items.itemAt(position));
        event.setModuleFromItem(items.sectionType);
        // Media items also carry the adapter's whole item list. Media and radio stations get
        // priority 2, and any other item gets 1.
        if(items.itemAt(position) instanceof Media)
        {
            event.priority = 2;
            event.entity.setItems(items.items);
        } else {
            event.priority = this.items.itemAt(position) instanceof RadioStation ? 2 : 1;
        }
        Launcher.show(event);
    }
}
