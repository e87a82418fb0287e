/*
 * Forwards each event to the details fragment. When bit 2 of the event's position is set, it then
 * swaps the progress view for the list, and shows the progress view again if the list holds at
 * most one item.
 */
package app.ui;

import android.view.View;

public class ResultStateListener implements EventHandler {
    public final MenuDetailsFragment resultsScreen;

    public ResultStateListener(MenuDetailsFragment resultsScreen) {
        this.resultsScreen = resultsScreen;
    }

    @Override
    public void handle(ItemHolder object) {
        resultsScreen.handleEvent(object);

        if (BitUtils.isBitSet(object.position, 2)) {
            resultsScreen.progressLayout.setVisibility(View.GONE);
            resultsScreen.recyclerView.setVisibility(View.VISIBLE);
            DebugLog2.info("search123", "setting dynamicRecycView visible");

            // The ping timer stops only when retryCount is zero.
            if (resultsScreen.menuState.retryCount == 0) {
                WebSocketManager.getInstance().stopPingTimer();
            }

            // Progress shows alongside the list when items are null, empty or hold a single entry.
            if (resultsScreen.menuState.items == null || resultsScreen.menuState.items.size() == 0
                    || resultsScreen.menuState.items.size() == 1) {
                resultsScreen.progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
