package app.ui;

/**
 * One view-update event handed to an EventHandler: the section it is about (null for the whole
 * page), the update type in position (1 to 7, named by ViewUpdateType) and the section's index.
 */
public class ItemHolder {
    public SectionItem state;
    public int position;
    public int index;
    /**
     * Set by the sender when the update ends a load, so the handler also runs its follow-up
     * (play, follow, refresh).
     */
    public boolean enabled = false;

    public ItemHolder(SectionItem state, int position) {
        this(state, position, -1);
    }

    public ItemHolder(SectionItem state, int position, int index) {
        this.state = state;
        this.position = position;
        this.index = index;
    }
}
