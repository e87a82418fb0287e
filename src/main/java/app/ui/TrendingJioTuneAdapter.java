/*
 * Handles item events for one fragment only by logging a type name taken from the holder's
 * position, plus the fragment's item count.
 */
package app.ui;

public class TrendingJioTuneAdapter implements EventHandler {

    public final TrendingJioTuneFragment2 fragment;


    public TrendingJioTuneAdapter(TrendingJioTuneFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handle(ItemHolder holder) {
        DebugLog2.info("TrendingJioTuneFragment", "JioTunePage updateView,"+ViewUpdateType.typeName(holder.position) + ", "+ fragment.viewModel.items.size());

    }
}
