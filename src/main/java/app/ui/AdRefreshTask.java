/*
 * Drives ad rotation from a one-second tick that re-posts itself on
 * InfeedAdManager.refreshHandler. Each tick runs three checks. It hides the home banner once the
 * last showcase request is older than AudioAdManager.defaultInterval seconds. For every infeed
 * slot whose rotation is due, it finds the matching visible tile in the home list and refreshes it
 * on the UI thread. For the idle spot, once its timer expires, it builds targeting from the
 * current track and loads an Ad Manager interstitial. Timers and the pending flag live in static
 * fields of AdTargeting and InfeedAdManager, so every tick sees the state the previous one left.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import androidx.recyclerview.widget.RecyclerView;

import app.deeplink.JioSaavnSdk;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class AdRefreshTask implements Runnable {

    public AdRefreshTask(){

    }

    /**
     * Re-schedules itself every second and rotates the showcase, infeed and idle ads whose timers have expired.
     */
    @Override
    public void run() {
        // Re-posting before doing any work keeps the tick at roughly one-second steps whatever the
        // checks below do, and nothing in this method removes it again.
        InfeedAdManager.refreshHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);

        boolean needToRotateShowcaseAd;
        // A value of -1 means no showcase request has been made yet, so nothing rotates. For
        // example, a request made 45 s ago with defaultInterval 30 gives secondsDiff 45 > 30, so
        // the banner is hidden.
        if (AdTargeting.lastRequestTime != -1) {
            Calendar now = Calendar.getInstance();
            // The difference is taken against wall-clock milliseconds from Calendar, so
            // lastRequestTime must hold epoch millis. Integer division truncates, so 30.9 s counts
            // as 30 and is not yet greater than an interval of 30.
            long secondsDiff = (now.getTimeInMillis() - AdTargeting.lastRequestTime) / 1000;
            needToRotateShowcaseAd = secondsDiff > AudioAdManager.defaultInterval;
        } else {
            needToRotateShowcaseAd = false;
        }
        if (needToRotateShowcaseAd) {
            DebugLog2.info("Showcase", "needToRotateShowcaseAd");
            // The home fragment may not exist yet, and then the showcase check does nothing this
            // tick.
            HomeFragment hf = JioSaavnSdk.getFragmentIfCreated();
            if (hf != null)
                hf.setBannerVisible(false);

        }

        if(InfeedAdManager.infeedAds != null && InfeedAdManager.infeedAds.size() > 0){
            Set<Integer> infeeds = InfeedAdManager.infeedAds.keySet();
            for(Integer id : infeeds){
                RotatingSlot temp = InfeedAdManager.infeedAds.get(id);
                // Only InfeedAd slots are handled, and only those whose own rotation timer says
                // they are due.
                if(temp instanceof InfeedAd && temp.isRotationDue()){
                    DebugLog2.info("Infeed", "Timer expire for infeed :"+id);
                    HomeFragment activity = JioSaavnSdk.getFragmentIfCreated();
                    if(activity != null && activity.recyclerView != null){
                        // With no section list the slot is skipped for this tick and stays due, so
                        // it is retried one second later.
                        List<SectionItem> items = activity.bannerManager.items;
                        if(items == null)
                            continue;
                        DebugLog2.debug("refreshAd", "softRefreshAds on home page back sections.size(); "+items.size());
                        try {
                            // Each infeed ad section is matched to a visible tile by comparing the
                            // section's moduleName with the tile title.
                            for (int index = 0; index < items.size(); index++) {
                                SectionItem item = items.get(index);
                                if (item != null && item.type.equals(SectionItem.SectionType.INFEED_ADSECTION)) {
                                    SaavnDynamicRecyclerView mRecyclerView = activity.recyclerView;
                                    String name = item.moduleName;
                                    TileHost tile = null;
                                    // Only children currently attached to the RecyclerView are
                                    // searched. A section scrolled off screen leaves tile null and
                                    // is not refreshed this tick.
                                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                                        RecyclerView.ViewHolder tempHolder = mRecyclerView.getChildViewHolder(mRecyclerView.getChildAt(i));
                                        if (tempHolder instanceof ContentAdapter.ViewHolder) {
                                            ContentAdapter.ViewHolder holder = (ContentAdapter.ViewHolder) tempHolder;
                                            if (holder.tile == null || !holder.tile.getTitle().equals(name))
                                                continue;
                                            tile = holder.tile;
                                            break;
                                        }
                                    }
                                    if (tile instanceof InfeedView) {
                                        InfeedView view = (InfeedView) tile;
                                        SectionItem secItem = view.item;
                                        InfeedAd ad = null;
                                        if (secItem != null) {
                                            ad = secItem.callbackHandler;
                                        }
                                        if (ad != null) {
                                            String id2 = temp.getTag();
                                            // The due slot's tag must equal the trackingValue of
                                            // the ad bound to the tile. The break ends the section
                                            // scan after the first match, so each due slot
                                            // refreshes at most one tile per tick, even when no
                                            // hosting activity is available to run it.
                                            if (id2.equals(ad.trackingValue)) {
                                                if (activity.activity != null)
                                                    activity.activity.runOnUiThread(new AdsRefreshTask(activity, temp, tile));
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }


        // An unset idle timer (-1) is only started here, so the first idle load can come no sooner
        // than one full interval later.
        if(InfeedAdManager.spotRotationTime == -1)
            InfeedAdManager.resetSpotRotationTime();
        else{
            long secondsDiff;
            boolean needToRotateShowcaseAd1;
            Calendar now = Calendar.getInstance();
            // While refreshEnabled is true the idle ad never rotates. Otherwise, for example, a
            // spot time 31 s old with interval 30 gives 31 > 30 and triggers a load.
            if(AdTargeting.refreshEnabled){
                needToRotateShowcaseAd1 = false;
            }else {
                secondsDiff = (now.getTimeInMillis() - InfeedAdManager.spotRotationTime) / 1000;
                needToRotateShowcaseAd1 = (secondsDiff > AudioAdManager.defaultInterval);
            }
            if (needToRotateShowcaseAd1) {
                DebugLog2.info("idle", "needToRotateShowcaseAd");
                DebugLog2.info("idle", "Timer expire for idle ad");
                // The timer is reset before the load is posted, so the following ticks measure a
                // fresh interval instead of firing again at once.
                InfeedAdManager.resetSpotRotationTime();
                // No new load starts while a previous idle request is pending or while
                // InfeedAdManager.canShowInfeed returns false.
                if(!AdTargeting.pendingFlag && InfeedAdManager.canShowInfeed()) {
                    InfeedAdManager.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Context context = JioSaavnSdk.getNonUiAppContext();
                            final Map<Integer, RotatingSlot> spotAds = InfeedAdManager.infeedAds;
                            // A released player means there is no playback context to target, so
                            // no request is made.
                            if (!AppPlayerController.getInstance().released) {
                                DebugLog2.info("idle", "Idle ad : Fetching idle ad");
                                // The flag is set before the load begins, so the gate above blocks
                                // further idle loads for as long as it stays true.
                                AdTargeting.pendingFlag = true;
                                Map<String, String> adParams = (Map) ApiClient.addAdConfigParams(new HashMap<String, Object>());
                                String displayText = "";
                                try {
                                    // A null config map is replaced with an empty one, so the puts
                                    // below never fail for that reason.
                                    if (adParams == null) {
                                        adParams = new HashMap<String, String>();
                                    }
                                    // These defaults of "none" are written first and overwritten
                                    // further down only when the current track supplies values.
                                    adParams.put("referrer_id", "none");
                                    adParams.put("referrer_type", "none");
                                    adParams.put("language", SaavnUtils.getSelectedLanguages());
                                    adParams.put("app_ver", SaavnUtils.getAppName(JioSaavnSdk.getNonUiAppContext()));

                                    // The mode is "radio" while audio is playing and "interactive"
                                    // otherwise.
                                    String mode = "interactive";
                                    if (AppPlayerController.getInstance().isPlaying()) {
                                        mode = "radio";
                                    }

                                    Media song = PlayerQueue.getInstance().getCurrentSong();
                                    String starring = "";
                                    String singers = "";
                                    String referrerType = "none";
                                    String referrerId = "none";
                                    if (song != null) {
                                        // Any failure reading the track, such as a null field,
                                        // ends this block early. Keys already put stay in the map,
                                        // and the singer, starring and referrer values keep their
                                        // defaults.
                                        try {
                                            // Lowercasing with a fixed locale gives the same text
                                            // whatever the device's language setting.
                                            String songName = song.getTitle2().toLowerCase(Locale.UK);
                                            // Episodes are targeted by episode, show and season
                                            // slugs with contenttype "nonmusic". Anything else is
                                            // targeted by song and album with contenttype "music".
                                            if (song.getType2().equals("episode")) {
                                                String showTitle = song.getShowTitle().toLowerCase(Locale.UK);
                                                adParams.put("episode", SaavnUtils.toSlug(songName));
                                                adParams.put("show", SaavnUtils.toSlug(showTitle));
                                                adParams.put("season", SaavnUtils.toSlug(song.getSeasonTitle()));
                                                adParams.put("contenttype", "nonmusic");
                                            } else {
                                                String albumName = song.getAlbum().toLowerCase(Locale.UK);
                                                adParams.put("song", songName);
                                                adParams.put("album", albumName);
                                                adParams.put("contenttype", "music");
                                            }
                                            referrerType = song.getReferralType().toLowerCase(Locale.UK);
                                            referrerId = SaavnUtils.toSlug(song.getReferralName().toLowerCase(Locale.UK));
                                            singers = SaavnUtils.toSlug(song.getSinger());
                                            starring = SaavnUtils.toSlug(SaavnUtils.getArtistsByRole(song.getArtistMap(), "starring"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Blank singer or starring values are left out entirely, while
                                    // blank referrer values fall back to "none", so the referrer
                                    // keys are always present.
                                    if (StringUtils2.isNotBlank(singers)) {
                                        adParams.put("singers", singers);
                                    }
                                    if (StringUtils2.isNotBlank(starring)) {
                                        adParams.put("starring", starring);
                                    }
                                    if (StringUtils2.isNotBlank(referrerId)) {
                                        adParams.put("referrer_id", referrerId);
                                    } else {
                                        adParams.put("referrer_id", "none");
                                    }
                                    if (StringUtils2.isNotBlank(referrerType)) {
                                        adParams.put("referrer_type", referrerType);
                                    } else {
                                        adParams.put("referrer_type", "none");
                                    }
                                    adParams.put("mode", mode);
                                    adParams.put("carrier", SaavnUtils.getCarrierName(JioSaavnSdk.getNonUiAppContext()));
                                    adParams.put("partner_package", JioSaavnSdk.getNonUiAppContext().getPackageName());

                                } catch (Exception e) {
                                    // A failure anywhere above still lets the request go out with
                                    // whatever keys were filled, plus pos and env below.
                                    e.printStackTrace();
                                }
                                if (adParams == null) {
                                    adParams = new HashMap<String, String>();
                                }
                                // pos and env are written last, so they override any same-named
                                // keys from the config map.
                                adParams.put("pos", "idle");
                                adParams.put("env", "sdk-prod");
                                Object[] keysSet = adParams.keySet().toArray();
                                if (keysSet != null) {
                                    // view_id and view_type entries are listed before all other keys
                                    String classicName = "";
                                    // Builds a log-only summary in map iteration order. For
                                    // example, keys {pos, view_id} give "view_id:V " + " " +
                                    // "pos:idle ".
                                    for (int i = 0; i < keysSet.length; i++) {
                                        String key = keysSet[i].toString();
                                        String value = "";
                                        switch (key) {
                                            case "view_id":
                                                value = String.valueOf(adParams.get(key));
                                                classicName = classicName + key + ":" + value + " ";
                                                break;
                                            case "view_type":
                                                value = String.valueOf(adParams.get(key));
                                                classicName = classicName + key + ":" + value + " ";
                                                break;
                                            default:
                                                value = String.valueOf(adParams.get(key));
                                                displayText = displayText + key + ":" + value + " ";
                                                break;
                                        }
                                    }
                                    displayText = classicName + " " + displayText;
                                }
                                DebugLog2.debug("idle", "The targetting for the idle request are:" + displayText);
                                Bundle bundle = new Bundle();
                                // Each value is stored as a string extra. A null value throws
                                // inside the try, and only that key is dropped.
                                for (Map.Entry<String, String> entry : adParams.entrySet()) {
                                    try {
                                        bundle.putString(entry.getKey(), entry.getValue().toString());
                                    } catch (Exception ex) {

                                    }
                                }
                                // Custom targeting travels to the ad server as the network extras
                                // bundle of the AdMob adapter.
                                AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                                        .build();
                                final InterstitialLoadCallback callback = new InterstitialLoadCallback(context);
                                // The load is asynchronous: this method returns at once, and the
                                // outcome arrives in InterstitialLoadCallback.
                                AdManagerInterstitialAd.load(context, "/0000/AD_UNIT_PLACEHOLDER", request, callback);
                            }
                        }
                    });
                }
            }
        }
    }
}
