/*
 * Keeps static, process-wide analytics source state: the current source, a pending source, a
 * deeplink source, and two history lists, one for top-level screens and one for artist or channel
 * screens. Sources come in through setSource, which fills a missing screen from the front fragment
 * and then calls setCurrentSource, or through updateCurrentSource, and any of these may send the
 * source to StatsTracker. addSourceToHistory grows the two lists. Readers fall back in a fixed
 * order: getPendingSource tries the pending source and then the newest artist entry, and
 * getLastSource tries the deeplink source and then the newest top-level entry.
 */
package app.ui;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import app.deeplink.JioSaavnSdk;

/**
 * Tracks the current and 'pending' source intelligently.
 */
public class SaavnActionHelper {
    public static AnalyticsEvent currentSource;

    /**
     * After its first entry, the list grows by one on every non-null addSourceToHistory call,
     * because sources that are not leaf sources repeat the last entry; nothing in this class trims
     * it.
     */
    public static List<AnalyticsEvent> sourceHistory = new ArrayList();

    /**
     * Cleared each time a leaf source is recorded; once it is non-empty, sources that are not
     * artist or channel sources repeat its last entry.
     */
    public static List<AnalyticsEvent> artistSourceHistory = new ArrayList();

    /**
     * When non-null, getPendingSource returns it ahead of the artist history.
     */
    public static AnalyticsEvent pendingSource = null;

    public static AnalyticsEvent deeplinkSource = null;

    /**
     * Every assignment in this class sets this to true.
     */
    public static boolean deeplinkPending = true;

    /**
     * Arrays.asList gives a fixed-size list, so add or remove calls throw
     * UnsupportedOperationException.
     */
    public final static List<String> analyticsKeys = Arrays.asList(
            "entity_name", "entity_id", "entity_type", "entity_pos", "stream_entity_name",
            "stream_entity_type", "stream_entity_id", "stream_entity_pos", "sec_title", "sec_id", "sec_type", "sec_pos",
            "screen_name", "screen_id"
    );

    /**
     * Returns the artist title for an ArtistScreen and the channel adapter's name for a
     * ChannelFragment. It returns an empty string for any other fragment, for null, or when a
     * lookup throws.
     */
    public static String getScreenName(final Fragment fragment) {
        try {
            String pageName = "";

            if (fragment instanceof ArtistScreen) {
                pageName = ((ArtistScreen) fragment).getArtist().title;
            } else if (fragment instanceof ChannelFragment) {
                pageName = ((ChannelFragment) fragment).getChannelAdapter().name;
            }

            return pageName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Sets the current source, remembers it as the deeplink source when it comes from a deeplink,
     * and logs it if the source is enabled.
     */
    public static void setCurrentSource(AnalyticsEvent source) {
        // Only a source whose screen name is exactly "deeplink" is remembered here, and
        // getLastSource then prefers it over sourceHistory until another deeplink source replaces
        // it.
        if (deeplinkPending && source.screen != null && source.screen.name != null && source.screen.name.equals("deeplink")) {
            deeplinkSource = source;
        }
        deeplinkPending = true;
        currentSource = source;

        // A disabled source still becomes current; only the StatsTracker event is skipped.
        if (source.enabled) {
            StatsTracker.sendEvent(JioSaavnSdk.getAppContext(), source.eventType, "", "bot_src:" + source.toJson());
        }
    }

    /**
     * Logs the source without touching currentSource and adds the caller's context after a "; "
     * separator. A missing screen is filled in on the passed object itself, so the caller sees the
     * change.
     */
    public static void logSource(AnalyticsEvent source, String context) {
      if (source == null) {
        return;
      }
      if (source.screen == null) {
        source.setScreen(getCurrentScreenName());
      }
      StatsTracker.sendEvent(JioSaavnSdk.getAppContext(), source.eventType, "", "bot_src:" + source.toJson() + "; " + context);
    }

    public static AnalyticsEvent getPendingSource() {
        try {
            final Fragment currFragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);

            if (pendingSource != null) {
                return pendingSource;
            }

            // This is the newest artist or channel entry, which can be a repeat added by a later
            // play from some other screen; it is null when both fallbacks are empty.
            if (artistSourceHistory.size() > 0) {
                return artistSourceHistory.get(artistSourceHistory.size() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setSource(AnalyticsEvent source) {
      if (source == null) {
        return;
      }
      // The screen is filled in before setCurrentSource runs, so the deeplink check there sees the
      // front fragment's name.
      if (source.screen == null) {
        source.setScreen(getCurrentScreenName());
      }
      SaavnActionHelper.setCurrentSource(source);
    }

  public static String getCurrentScreenName() {
    try {
      String screenName = "";
      Fragment fragment;
      // A BaseFragment names itself, SongMenuFragment and QueueDeleteFragment map to
      // "modal_screen", and anything else, including no activity or no fragment, gives an empty
      // string.
      if (SaavnActivity.currentActivity != null && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null) {
        fragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
        if (fragment instanceof BaseFragment) {
          screenName = ((BaseFragment) fragment).getScreenName();
        } else {
          try {
            if (fragment instanceof SongMenuFragment || fragment instanceof QueueDeleteFragment) {
              screenName = "modal_screen";
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
      return screenName;

    } catch (Exception e1) {
      e1.printStackTrace();
    }

    return "";
  }
    /**
     * Records a play action in the source history lists.
     */
    public static void addSourceToHistory(final AnalyticsEvent source) {
        if (source == null) {
            return;
        }

        // Top-level screen playbacks
        final String sourceName = source.screen == null ? "" : source.screen.name;
        // A null screen gives an empty name, which isNotBlank rejects, so such a source can only
        // repeat existing history entries.
        final boolean isValidSource = StringUtils2.isNotBlank(sourceName);

        // For example, a play from "search_screen" is appended to sourceHistory and empties
        // artistSourceHistory. A play from "artist_screen" repeats sourceHistory's last entry and
        // is then appended to artistSourceHistory.
        final boolean isLeafSource = isValidSource && (sourceName.equals("home_screen")
                || sourceName.equals("library_screen")
                || sourceName.equals("browse_screen")
                || sourceName.equals("search_screen")
                || sourceName.equals("player_screen")
                || sourceName.equals("inbox")
                || sourceName.equals("jiotune_screen")
        );

        if (isLeafSource) {
            if (deeplinkPending && source.screen != null && source.screen.name != null && source.screen.name.equals("deeplink")) {
                deeplinkSource = source;
            }
            deeplinkPending = true;
            sourceHistory.add(source);

            if (artistSourceHistory.size() > 0) {
                artistSourceHistory.clear();
            }
        } else {
            // An empty history stays empty, so plays from other screens before the first leaf play
            // leave no trace here.
            if (!sourceHistory.isEmpty()) {
                sourceHistory.add(sourceHistory.get(sourceHistory.size() - 1));
            }
        }

        // Artist or Channel Screen Playbacks
        boolean isValiMidSrc = source.screen != null
                && StringUtils2.isNotBlank(source.screen.name)
                && (source.screen.name.equals("artist_screen") || source.screen.name.equals("channel_screen"));

        if (isValiMidSrc) {
            DebugLog2.debug("midsrcbug", "isValiMidSrc : " + (source.screen != null ? source.screen.toString() : ""));
            if (SaavnUtils.sdkVersion >= 16) {
            }
            artistSourceHistory.add(source);
        } else {
            // Repeating the last artist entry keeps that artist source as getPendingSource's
            // fallback until a leaf play clears the list.
            if (!artistSourceHistory.isEmpty()) {
                artistSourceHistory.add(artistSourceHistory.get(artistSourceHistory.size() - 1));
            }
        }
    }

    /**
     * Sets the current source without the deeplink check and always logs it.
     */
    public static void updateCurrentSource(AnalyticsEvent source) {
        if (source == null) {
            return;
        }
        // Fills a missing screen the same way setSource does; deeplinkPending and deeplinkSource
        // are left as they are.
        if (source.screen == null) {
            source.setScreen(getCurrentScreenName());
        }

        currentSource = source;
        StatsTracker.sendEvent(JioSaavnSdk.getAppContext(), source.eventType, "", "bot_src:" + source.toJson());
    }

    public static AnalyticsEvent getCurrentSource() {
        try {
            // Returns currentSource as stored, which is null until one of the setters has run.
            if (currentSource == null) {
                return null;
            }
            return currentSource;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static AnalyticsEvent getLastSource() {
        try {
            // Once a deeplink source has been seen, it is returned ahead of the history.
            if (deeplinkSource != null) {
                return deeplinkSource;
            }

            // With an empty history, get(-1) throws IndexOutOfBoundsException, which is logged as
            // a warning and turned into null.
            return sourceHistory.get(sourceHistory.size() - 1);
        } catch (Exception e) {
            DebugLog2.warning("SaavnActionHelper:", e.getMessage());
        }

        return null;
    }
}
