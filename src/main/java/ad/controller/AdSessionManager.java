/*
 * Keeps one shared set of eight object references: a VastAdController, a JioAdViewController, an
 * AdController, a JioAdView, an InterstitialAdView, an ExoVideoView, an InstreamVideoView and an
 * AdCache. Separate parts of the program use it to hand these objects to each other. The object
 * can only be reached through the static holder: holder.getInstance() creates it on the first call
 * and returns that same object afterward. holder.reset() nulls every stored reference and discards
 * the object, so the next getInstance() starts from an empty one. Each setter just stores its
 * argument, and each getter returns whatever was last stored, which is null until set.
 */
package ad.controller;

import com.galsavik.jioads.adinterfaces.JioAdView;

import app.ads.player.ExoVideoView;
import app.ads.player.InstreamVideoView;

import cache.AdCache;

import core.AdController;
import ads.htmlcard.InterstitialAdView;

public final class AdSessionManager {

    /**
     * The shared object, null until the first getInstance() call and null again after reset();
     * only the nested holder class reads or writes it.
     */
    private static AdSessionManager instance;

    /**
     * Public entry point for callers; its methods work on the static instance field of the outer
     * class, not on any state of their own.
     */
    public static final HelperSingleton holder = new HelperSingleton();

    /**
     * Each of these eight references starts null and changes only through its setter or through
     * reset(), which sets it back to null.
     */
    private VastAdController adController;
    private JioAdViewController adRequest;
    private AdController adListener;
    private JioAdView adView;
    private InterstitialAdView adTracker;
    private ExoVideoView adEventHandler;
    private InstreamVideoView adMediaHandler;
    private AdCache adRenderer;

    /**
     * Private so that objects are made only by HelperSingleton.getInstance(), which keeps a single
     * shared object.
     */
    private AdSessionManager() {
    }

    public final void setAdView(JioAdView adView) {
        this.adView = adView;
    }

    public final void setAdMediaHandler(InstreamVideoView adMediaHandler) {
        this.adMediaHandler = adMediaHandler;
    }

    public final void setAdEventHandler(ExoVideoView adEventHandler) {
        this.adEventHandler = adEventHandler;
    }

    public final void setAdRenderer(AdCache adRenderer) {
        this.adRenderer = adRenderer;
    }

    public final void setAdTracker(InterstitialAdView adTracker) {
        this.adTracker = adTracker;
    }

    public final void setAdListener(AdController adListener) {
        this.adListener = adListener;
    }

    public final void setAdRequest(JioAdViewController adRequest) {
        this.adRequest = adRequest;
    }

    public final void setAdController(VastAdController adController) {
        this.adController = adController;
    }

    public final JioAdView getAdView() {
        return adView;
    }

    public final JioAdViewController getAdRequest() {
        return adRequest;
    }

    public final AdController getAdListener() {
        return adListener;
    }

    public final InterstitialAdView getAdTracker() {
        return adTracker;
    }

    public final VastAdController getAdController() {
        return adController;
    }

    public final ExoVideoView getAdEventHandler() {
        return adEventHandler;
    }

    public final AdCache getAdRenderer() {
        return adRenderer;
    }

    public final InstreamVideoView getAdMediaHandler() {
        return adMediaHandler;
    }

    public static final class HelperSingleton {
        private HelperSingleton() {
        }

        /**
         * Clears every held reference and drops the shared instance.
         */
        public final void reset() {
            // With no object there is nothing to clear, so the call does nothing. Each block below
            // re-reads instance, checks it for null before calling the getter and setter, and
            // nulls a field only if it holds a value. After all eight fields are cleared, the
            // object itself is dropped.
            if (instance != null) {
                AdSessionManager manager = instance;
                if ((manager != null ? manager.getAdController() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdController((VastAdController) null);
                    }
                }

                manager = instance;
                if ((manager != null ? manager.getAdRequest() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdRequest((JioAdViewController) null);
                    }
                }

                manager = instance;
                if ((manager != null ? manager.getAdListener() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdListener((AdController) null);
                    }
                }

                manager = instance;
                if ((manager != null ? manager.getAdView() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdView((JioAdView) null);
                    }
                }

                manager = instance;
                if ((manager != null ? manager.getAdTracker() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdTracker((InterstitialAdView) null);
                    }
                }

                manager = instance;
                if ((manager != null ? manager.getAdEventHandler() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdEventHandler((ExoVideoView) null);
                    }
                }

                manager = instance;
                if ((manager != null ? manager.getAdMediaHandler() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdMediaHandler((InstreamVideoView) null);
                    }
                }

                manager = instance;
                if ((manager != null ? manager.getAdRenderer() : null) != null) {
                    manager = instance;
                    if (manager != null) {
                        manager.setAdRenderer((AdCache) null);
                    }
                }

                // Code still holding the old object keeps an emptied one, while the next
                // getInstance() builds a fresh object.
                instance = null;
            }
        }

        /**
         * Synchronized on the holder object, so two threads calling this at once cannot both see
         * null and create two objects.
         */
        public final synchronized AdSessionManager getInstance() {
            if (instance == null) {
                instance = new AdSessionManager();
                return instance;
            } else {
                return instance;
            }
        }
    }
}
