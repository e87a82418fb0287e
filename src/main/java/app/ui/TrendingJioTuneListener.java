/*
 * Handles item events only by logging the update type for the holder's position and the fragment
 * loader's current item count.
 */
package app.ui;

public class TrendingJioTuneListener implements EventHandler {

    public final TrendingJioTuneFragment fragment;

    public TrendingJioTuneListener(TrendingJioTuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handle(ItemHolder holder) {
        // With a loader of 5 items the message reads "JioTunePage updateView,<type name>, 5".
        DebugLog2.info("TrendingJioTuneFragment",
                StringBuilderUtil.create("JioTunePage updateView,").append(ViewUpdateType.typeName(holder.position)).append(", ").append(fragment.loader.items.size()).toString());
    }
}
