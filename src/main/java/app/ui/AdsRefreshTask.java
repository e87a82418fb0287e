/*
 * Runnable that logs the ad slot's tag, then soft-refreshes the ad view, which must be an
 * InfeedView or the cast in run throws.
 */
package app.ui;

public class AdsRefreshTask implements Runnable {

    public final RotatingSlot adsProvider;
    public final TileHost adsView;

    public AdsRefreshTask(HomeFragment homeFragment, RotatingSlot adsProvider, TileHost adsView) {
        this.adsProvider = adsProvider;
        this.adsView = adsView;
    }

    @Override
    public void run() {
        DebugLog2.debug("Infeed", "softRefreshAds on home page; " + adsProvider.getTag());
        ((InfeedView) adsView).softRefresh();
    }

}
