/*
 * Row model that wraps a media entity along with expand, visibility and selection state. Its
 * Toggleable methods report the fixed type 10, use the entity id as the name, and map the active
 * state onto the selected field.
 */
package app.ui;

public class PlaylistRow implements Toggleable {
    public MediaEntity item;
    public boolean expanded = false;
    public boolean visible = true;
    public int position;
    public int viewType;
    public boolean selected = false;

    public PlaylistRow(MediaEntity item, int position, int viewType) {
        this.item = item;
        this.position = position;
        this.viewType = viewType;
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public void setActive(boolean active) {
        this.selected = active;
    }

    @Override
    public String getName() {
        return item.getId();
    }

    @Override
    public boolean isActive() {
        return selected;
    }
}
