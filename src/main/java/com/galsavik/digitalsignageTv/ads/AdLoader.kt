/*
 * Runs the offline ad cycle for a signage display as a single shared loader. playAd with a zero
 * offset fires stored trackers, fetches or reuses the config and asks the ad SDK for paid and free
 * ads. The media is then downloaded through DownloadManager, the lists are saved to shared prefs
 * and the paid playlist is played through OfflineVideoAdController. A non-zero offset plays the
 * stored free ads instead. Tracker upload reads queued rows from per-event Room tables, merges
 * them with per-ad common params taken from impression URLs, compresses the result and posts it.
 * initJioAds must run first so the adspot id that loadAdFromSdk needs is set.
 */
package com.galsavik.digitalsignageTv.ads

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.MutableContextWrapper
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.ads.model.AdData
import com.galsavik.digitalsignageTv.ads.model.AdFramingObject
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.AdURL
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.CommonUniqueParamObj
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.ParsingUniqueParams
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.TrackerCommonParams
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.TrackerRequestObject
import com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages
import com.galsavik.jioads.adinterfaces.JioAd
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdListener
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.Executors

import org.json.JSONObject

/**
 * The constructor is private, so instances come only from getInstance. destroy clears the cached
 * instance, so the next getInstance builds a new loader with no adspot id or metadata.
 */
class AdLoader private constructor() {

    /**
     * Set by playAd and playBackupAd and used for prefs, DB, receivers and DownloadManager. When
     * playback starts it must be an AppCompatActivity, or a MutableContextWrapper around one,
     * because the player constructor casts it.
     */
    private var context: Context? = null
    /**
     * Container the player draws into; it is made visible just before a playlist starts.
     */
    private var adLayout: FrameLayout? = null
    /**
     * Receives slot hand-offs: stop signage, play signage for a given time, or an error carrying
     * the full slot.
     */
    private var playbackListener: AdPlaybackListener? = null
    /**
     * Set in fetchConfigThenHandle; receives download or config errors and playPaidAds once every
     * media file of a response is on disk.
     */
    private var downloadListener: DownloadAdsListener? = null
    /**
     * In-flight config request; the timeout timer cancels it and sets it back to null.
     */
    private var configFetcher: HttpHandler? = null

    /**
     * Set by initJioAds. loadAdFromSdk rejects a null or empty value, and toAdDataList
     * dereferences it with !!.
     */
    private var adspotId: String? = null
    /**
     * The keys state, city and pincode go to dedicated setters on the ad view; every other entry
     * is sent as metadata.
     */
    var customerMetadata: MutableMap<String, String>? = null
    private var bulkReady = true
    private var downloadManager: DownloadManager? = null

    /**
     * Paid ads followed by free ads from the latest SDK response. Download flags are set on these
     * objects, and allAdsDownloaded scans this list, so it must be the same list passed to
     * initiateDownload2.
     */
    private var mediaList: ArrayList<AdData> = java.util.ArrayList()
    private var adView: JioAdView? = null
    /**
     * Free and paid ads parsed from the SDK response and written to prefs; at play time they are
     * read back from prefs.
     */
    private var freeAds: ArrayList<AdData> = ArrayList()
    private var paidAds: ArrayList<AdData> = ArrayList()
    /**
     * Zero starts a new ad cycle. A non-zero value goes to backup playback and back to
     * playSingageContent when nothing can play.
     */
    private var playbackOffset = 0L

    private var parsedIds: ArrayList<String> = ArrayList()

    /**
     * Reset at the start of each playAd and set when the download listener reports an error.
     */
    var isAnyErrorEncountered = false
    /**
     * Slot time left after the paid playlist: SCHEDULED_TIME_SLOT minus the playlist's total
     * duration. It is handed to playSingageContent when paid playback completes.
     */
    private var remainingDuration = 0L

    /**
     * Current player. closeAD releases it before a new one is created for the next playlist.
     */
    private var adController: OfflineVideoAdController? = null

    @JvmField
    var mAdCanceltimer: CountDownTimer? = null
    @JvmField
    var isAdCancelTimerCancelled = false

    /**
     * Parses the expiry with EXPIRY_FORMAT in the default time zone and compares epoch
     * milliseconds with now. A null, empty or unparsable value counts as not expired, so the ad
     * stays playable.
     */
    private fun isCampaignExpired(campaignExpiryDays: String?): Boolean {
        return try {
            if (TextUtils.isEmpty(campaignExpiryDays)) {
                Log.d(TAG, "Inside Checking campaign expiry :False")
                false
            } else {
                val todayDate = Date()
                val campaignExpiryDate =
                    SimpleDateFormat(Constants.EXPIRY_FORMAT).parse(campaignExpiryDays)
                Log.d(
                    TAG,
                    "Inside Checking campaign expiry current $todayDate and expiry $campaignExpiryDate"
                )
                Log.d(
                    TAG,
                    "Inside Checking campaign expiry time current ${todayDate.time} and expiry ${campaignExpiryDate.time}"
                )
                // The comparison is strict: an expiry equal to the current millisecond is still
                // not expired.
                todayDate.time > campaignExpiryDate.time
            }
        } catch (e: Exception) {
            // Parse failures fall through to not expired instead of dropping the ad.
            return false
        }
    }


    /**
     * Builds fresh scheduling state for each ad when no saved paid playlist exists. Example:
     * currentTime 1000, fcapCount "2" and fcapDuration "300" give playbackLimit 2, limitDuration
     * 300 and expiryDuration 1300. A non-numeric fcap string throws from toInt, and the exception
     * reaches the catch in getPaidAdsPlayList.
     */
    private fun prepareAdFramingObjects(
        adList: java.util.ArrayList<AdData>,
        currentTime: Long
    ): ArrayList<AdFramingObject> {
        AppLogger.instance.debug(TAG, "Inside prepareAdListForParsing")
        val framingList = java.util.ArrayList<AdFramingObject>()
        for (adData in adList) {

            var temp: Int
            val tempFramObj = AdFramingObject()
            // Default cap window is the whole scheduled slot; it is kept when fcapDuration is null
            // or zero.
            var limitDuration: Long = Constants.SCHEDULED_TIME_SLOT


            if (adData.videoAdData.fcapCount != null) {
                // The cap count becomes playbackLimit. With a null count the limit is 0, and the
                // scheduler then adds the ad only through its renewal branch, once the ad's window
                // has passed.
                temp = adData.videoAdData.fcapCount!!.toInt()
            } else {

                temp = 0
            }

            if (adData.videoAdData.fcapDuration != null) {
                // A zero duration would make the window expire at once, so zero keeps the slot
                // default.
                if (adData.videoAdData.fcapDuration!!.toLong() != 0L) {
                    limitDuration = adData.videoAdData.fcapDuration!!.toLong()
                }
            }
            tempFramObj.adId = adData.adId
            tempFramObj.duration = adData.mDuration
            tempFramObj.playbackLimit = temp
            tempFramObj.limitDuration = limitDuration
            tempFramObj.expiryDuration =
                computeExpiry(currentTime, limitDuration, timeOut = 0L)
            tempFramObj.mediaURL = adData.mediaURL
            framingList.add(tempFramObj)
        }
        return framingList
    }

    /**
     * The SDK delivers two lists: index 0 becomes paidAds and index 1 becomes freeAds. Both are
     * merged, paid first, into mediaList. Downloads are started on the calling thread, and tracker
     * params are parsed on a background thread.
     */
    private fun processBulkAds(adListfromSDK: java.util.ArrayList<java.util.ArrayList<JioAd>>) {
        bulkReady = true
        AppLogger.instance.debug(TAG, "Inside Processing Bulk Ads")
        paidAds = adListfromSDK[0].toAdDataList()
        freeAds = adListfromSDK[1].toAdDataList()
        val mAllMedia = java.util.ArrayList<AdData>()
        mAllMedia.addAll(paidAds)
        mAllMedia.addAll(freeAds)
        // Replaces the field so that download receivers and allAdsDownloaded see the new response.
        mediaList = mAllMedia
        Log.d(TAG, "Processed Medialist ${mediaList.size}")
        initiateDownload2(mediaList)
        storeAdParamsAsync(mediaList)
    }

    /**
     * Loads the stored paid ads, drops expired campaigns along with their files and saved playlist
     * entries, and writes back the trimmed list. It then builds the frequency-capped playlist and
     * starts the player. Every early exit and any exception hand the whole slot back through
     * playSingageContent(SCHEDULED_TIME_SLOT, false).
     */
    private fun startPlayingPaidAds(
        mContext: Context?,
        adLayout: FrameLayout?,
        paidAdsListener: AdPlaybackListener?
    ) {

        try {
            // Cleared before getPaidAdsPlayList recomputes it for this slot.
            remainingDuration = 0L
            AppLogger.instance.debug(TAG, "Inside Play Free Ads")

            // An empty string means no paid ads have been stored yet, and the slot goes straight
            // back to signage.
            val mPaidAdList = Util.getMediaAndTrackers(mContext, SharedPrefKeys.MEDIA_FILES_PAID_ADS)

            if (mPaidAdList.length == 0) {
                paidAdsListener?.playSingageContent(Constants.SCHEDULED_TIME_SLOT, false)
                return
            }

            val type1 = object : TypeToken<java.util.ArrayList<AdData>>() {}.type
            paidAds = Gson().fromJson(mPaidAdList, type1)

            // Expired ads are removed from this copy, so iterating paidAds is not disturbed. The
            // copy then becomes the new paid list.
            val expiryItem: ArrayList<AdData> = ArrayList<AdData>()

            val pAdPlayList = Util.getMediaAndTrackers(mContext, SharedPrefKeys.PAID_AD_PLAYLIST)
            var pAdPlayListFO: MutableList<AdFramingObject>? = ArrayList()
            // An empty stored string means no saved playlist, so the list stays empty.
            if (pAdPlayList!!.isNotEmpty()) {
                val type2 =
                    object : TypeToken<java.util.ArrayList<AdFramingObject>>() {}.type
                pAdPlayListFO = Gson().fromJson(pAdPlayList, type2)
            }
            expiryItem.addAll(paidAds)
            for (item in paidAds) {
                val campaignExpiryDays: String? = item.campaignExpiryDays
                if (campaignExpiryDays != null) {
                    if (!TextUtils.isEmpty(campaignExpiryDays) && isCampaignExpired(
                            campaignExpiryDays
                        )
                    ) {
                        Log.d(TAG, "CampaignExpired")
                        expiryItem.remove(item)
                        // Only the first saved framing object with the same adId is removed.
                        if (pAdPlayListFO!=null && pAdPlayListFO.size > 0) {
                            val filteredExpiryList =
                                pAdPlayListFO.filter { it.adId == item.adId }
                            if (filteredExpiryList.isNotEmpty()) {
                                Log.d(
                                    TAG,
                                    "removing " + item.adId + " from PAID_AD_PLAYLIST"
                                )
                                pAdPlayListFO.remove(filteredExpiryList[0])
                            }
                        }
                        // The file is deleted on a background thread, so playback setup does not
                        // wait for disk I/O.
                        deleteExpiredFileAsync(item.tempFileDestination)
                    }
                }
            }
            if (pAdPlayListFO != null) {
                if (pAdPlayListFO.size > 0) {
                    val toJson = Gson().toJson(pAdPlayListFO)
                    Util.updateMediaAndTrackers(context, toJson, SharedPrefKeys.PAID_AD_PLAYLIST)
                }
            }
            // Every stored paid campaign has expired, so the whole slot goes to signage.
            if (expiryItem.size == 0) {
                AppLogger.instance.debug(TAG, "Media Ads Expired from Campaign level")
                paidAdsListener?.playSingageContent(Constants.SCHEDULED_TIME_SLOT, false)
                return
            } else {
                AppLogger.instance.debug(
                    TAG,
                    "Ads after checking expiry : ${expiryItem.size}"
                )
                // Prefs are rewritten only when at least one ad was dropped; otherwise the copy is
                // just cleared.
                if (expiryItem.size != paidAds.size) {
                    paidAds.clear()
                    paidAds.addAll(expiryItem)
                    val toJson = Gson().toJson(paidAds)
                    Util.updateMediaAndTrackers(context, toJson, SharedPrefKeys.MEDIA_FILES_PAID_ADS)
                } else {
                    expiryItem.clear()
                }

                // Also sets remainingDuration and saves the updated framing state.
                val mPaidAdPlayList =
                    getPaidAdsPlayList(context, paidAds)

                //Check if the list is empty or not
                if (mPaidAdPlayList.size == 0) {
                    AppLogger.instance.debug(TAG, "Prepared Paid PlayList is Empty")
                    paidAdsListener?.playSingageContent(Constants.SCHEDULED_TIME_SLOT, false)
                    return
                }


                this.adLayout?.visibility = View.VISIBLE
                var mContext = context
                // Unwraps to the base context, which the controller constructor casts to
                // AppCompatActivity. A failed cast is caught below and returns the slot to
                // signage.
                if (mContext is MutableContextWrapper) {
                    mContext = (mContext as MutableContextWrapper).baseContext
                }


                // Releases any previous player before a new controller takes the layout.
                closeAD()
                val stateListener: OfflineVideoAdController.PlayerPlaybackState =
                    object : OfflineVideoAdController.PlayerPlaybackState {
                        override fun playbackState(state: Int) {
                        }

                        override fun onPlaybackCompleted() {
                            // Hands back only the unused part of the slot. Example: slot 300 and
                            // playlist total 120 give 180.
                            paidAdsListener?.playSingageContent(remainingDuration, false)
                        }
                    }
                adController = OfflineVideoAdController(
                    mContext as AppCompatActivity,
                    adLayout!!,
                    stateListener
                )
                // Paid playback passes false and a zero offset; backup playback passes true and
                // its offset.
                adController!!.initializePlayer(paidAds, mPaidAdPlayList, false, 0L)
            }
        } catch (e: Exception) {
            AppLogger.instance.debug(TAG, "Exception in Handling")
            AppLogger.instance.error(TAG, "${e.printStackTrace()}")
            // Any failure while preparing paid playback gives the full slot to signage.
            paidAdsListener?.playSingageContent(Constants.SCHEDULED_TIME_SLOT, false)
        }
    }

    /**
     * On a fresh single-thread executor, parses each ad's first impression tracker URL into
     * TrackerCommonParams and stores one JSON row per adId. frameAndFireRequest reads these rows
     * back when uploading trackers. Missing or blank query parameters become empty strings.
     */
    private fun storeAdParamsAsync(mediaList: java.util.ArrayList<AdData>) {
        val executor = Executors.newSingleThreadExecutor()
        var stringURL: String
        stringURL = ""
        val adsCommonParams = java.util.ArrayList<EntitiesForSignages.CommonAdParams>()
        executor.execute {
            for (adDataForURL in mediaList) {
                // Ads whose tracker list is empty get no row, so frameAndFireRequest leaves them
                // out of the request body.
                if (adDataForURL.videoAdData.impressionTrackers!=null && adDataForURL.videoAdData.impressionTrackers!!.size == 0) {
                    continue
                }
                // Only the first impression tracker is read; the others are assumed to carry the
                // same common parameters.
                stringURL = adDataForURL.videoAdData.impressionTrackers?.get(0).toString()
                val currentURL = Uri.parse(stringURL)
                val paramObj = TrackerCommonParams()
                paramObj.c = getQueryParam("c", currentURL)
                paramObj.asi = getQueryParam("asi", currentURL)
                paramObj.dle = getQueryParam("dle", currentURL)
                paramObj.cb = getQueryParam("cb", currentURL)
                paramObj.vr = getQueryParam("vr", currentURL)
                paramObj.os = getQueryParam("os", currentURL)
                paramObj.ifa = getQueryParam("ifa", currentURL)
                paramObj.av = getQueryParam("av", currentURL)
                paramObj.mn = getQueryParam("mn", currentURL)
                paramObj.br = getQueryParam("br", currentURL)
                paramObj.osv = getQueryParam("osv", currentURL)
                paramObj.dt = getQueryParam("dt", currentURL)
                paramObj.at = getQueryParam("at", currentURL)
                paramObj.a = getQueryParam("a", currentURL)
                paramObj.li = getQueryParam("li", currentURL)
                paramObj.bi = getQueryParam("bi", currentURL)
                paramObj.mi = getQueryParam("mi", currentURL)
                paramObj.ro = getQueryParam("ro", currentURL)
                paramObj.os = getQueryParam("os", currentURL)
                paramObj.aud = getQueryParam("aud", currentURL)
                paramObj.rr = getQueryParam("rr", currentURL)
                paramObj.rt = getQueryParam("rt", currentURL)
                paramObj.rc = getQueryParam("rc", currentURL)
                paramObj.rcs = getQueryParam("rcs", currentURL)
                paramObj.ma = getQueryParam("ma", currentURL)
                paramObj.rl = getQueryParam("rl", currentURL)
                paramObj.cn = getQueryParam("cn", currentURL)
                paramObj.st = getQueryParam("st", currentURL)
                paramObj.ct = getQueryParam("ct", currentURL)
                paramObj.pn = getQueryParam("pn", currentURL)
                paramObj.ob = getQueryParam("ob", currentURL)
                paramObj.bz = getQueryParam("bz", currentURL)
                paramObj.b = getQueryParam("b", currentURL)
                paramObj.ag = getQueryParam("ag", currentURL)
                paramObj.dsp = getQueryParam("dsp", currentURL)
                paramObj.wid = getQueryParam("wid", currentURL)
                paramObj.ca = getQueryParam("ca", currentURL)
                paramObj.caid = getQueryParam("caid", currentURL)
                paramObj.abp = getQueryParam("abp", currentURL)
                paramObj.to = getQueryParam("to", currentURL)
                paramObj.vme = getQueryParam("vme", currentURL)
                paramObj.dle = getQueryParam("dle", currentURL)
                paramObj.dai = getQueryParam("dai", currentURL)
                val commonParamsJson = Gson().toJson(paramObj)
                // adId is dereferenced with !!, so an ad without an id throws inside the executor
                // task.
                adsCommonParams.add(
                    EntitiesForSignages.CommonAdParams(
                        adDataForURL.adId!!,
                        commonParamsJson
                    )
                )
            }
            AppLogger.instance.debug(
                TAG,
                "List of AdParams Stored in DB : ${adsCommonParams.size}"
            )
            // All rows are written in one call after the loop.
            DBController.storeAdCommonParams(context, adsCommonParams)
        }
        // shutdown lets the queued task finish and then ends the thread.
        executor.shutdown()
    }

    /**
     * Saves the free and paid lists as JSON under the same keys as MEDIA_FILES_FREE_ADS and
     * MEDIA_FILES_PAID_ADS. It also clears PAID_AD_PLAYLIST, so the next getPaidAdsPlayList builds
     * fresh framing objects for the new ads.
     */
    private fun storeMediaListsInPrefs() {
        AppLogger.instance.debug(
            TAG,
            "Storing 3 Lists in SP: mMediaList, FreeAdsList, paidAdsList"
        )
        val toJson = Gson().toJson(freeAds)
        Util.updateMediaAndTrackers(context, toJson, "freemediaFiles")
        val toJson2 = Gson().toJson(paidAds)
        Util.updateMediaAndTrackers(context, toJson2, "paidmediaFiles")
        Util.updateMediaAndTrackers(context, "", "paidAdPlaylist")
    }

    /**
     * If the target file already exists, the ad is marked downloaded at once. Otherwise a
     * completion receiver is registered and the request is queued with DownloadManager. Whichever
     * path flips the last flag in mediaList saves the lists and calls playPaidAds. An empty
     * mediaList never reaches this method, so playPaidAds is not called for a response without
     * ads.
     */
    @Throws(IOException::class)
    private fun downloadAd(url: String, mAdData: AdData) {
        val downloadedFile = File(mAdData.tempFileDestination)
        if (downloadedFile.exists()) {
            AppLogger.instance.debug(
                TAG,
                "File exists in storage for Adid : ${mAdData.adId}, hence skipping download"
            )
            // Every mediaList entry with the same adId is marked, and completion is checked after
            // each one.
            for (i in mediaList.indices) {
                if (mediaList[i].adId == mAdData.adId) {
                    AppLogger.instance.debug(TAG, "Ads Downloaded for AdId : ${mAdData.adId}")
                    mediaList[i].isDownloaded = true
                    if (allAdsDownloaded()) {
                        AppLogger.instance.debug(
                            TAG,
                            "Ads Downloaded ${mediaList.size}"
                        )
                        storeMediaListsInPrefs()
                        Log.d(TAG, "all files are downloading stopping signage content")
                        downloadListener?.playPaidAds()
                    }
                }
            }
        } else {
            AppLogger.instance.debug(
                TAG,
                "File doesnt exists in storage for AdId : ${mAdData.adId}, hence downloading"
            )
            // The system DownloadManager; every completion broadcast goes to all registered
            // receivers.
            downloadManager =
                context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // Each queued file has its own receiver. It sees every completion broadcast and acts
            // only when both adId and download id match its ad.
            val onDownloadComplete: BroadcastReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // check if the broadcast message is for our enqueued download
                    val referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                    // A broadcast without a download id cannot be matched to any ad.
                    if (referenceId == -1L) {
                        return
                    }

                    // check if the broadcast message is for our enqueued download
                    for (i in mediaList.indices) {
                        // mAdData is the same object as the mediaList entry, so the downloadID
                        // assigned after enqueue is visible here.
                        if (mediaList[i].adId == mAdData.adId && mediaList[i].downloadID == referenceId) {
                            // Each receiver unregisters itself once its own download has completed.
                            this@AdLoader.context!!.unregisterReceiver(this)
                            // A missing file after completion leaves the flag false.
                            // allAdsDownloaded then stays false, and playPaidAds is not called for
                            // this response.
                            if (!File(mAdData.tempFileDestination).exists()) {
                                return
                            }
                            AppLogger.instance.debug(
                                TAG,
                                "Ads Downloaded for AdId : ${mAdData.adId}"
                            )
                            mediaList[i].isDownloaded = true
                            if (allAdsDownloaded()) {
                                AppLogger.instance.debug(
                                    TAG,
                                    "Ads Downloaded ${mediaList.size}"
                                )
                                storeMediaListsInPrefs()
                                Log.d(
                                    TAG,
                                    "all files are downloading stopping signage content"
                                )
                                downloadListener?.playPaidAds()
                            }
                        }
                    }
                }
            }
            // Registered before enqueue, so the receiver is in place before this download can
            // complete.
            context!!.registerReceiver(
                onDownloadComplete,
                IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            )
            val Download_Uri = Uri.parse(url)
            val request = DownloadManager.Request(Download_Uri)
            // The download runs without a visible notification.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
            AppLogger.instance.debug(TAG, "Download to location: ${mAdData.mediaURL}")
            // The destination is the file URI built in toAdDataList, which points at the same file
            // as tempFileDestination.
            request.setDestinationUri(Uri.parse(mAdData.mediaURL))
            // The id is stored on the shared AdData object, which the receiver compares with the
            // broadcast id.
            mAdData.downloadID = downloadManager!!.enqueue(request)
        }
    }

    /**
     * Uploads one batch of at most DB_FETCHING_LIMIT rows, and frameAndFireRequest then counts
     * again and calls back here. Example with 2500 rows: batches of 1000, 1000 and 500, then a
     * count of 0 ends the loop. A failed request stops the chain and keeps the rows.
     */
    private fun fetchTrackers(
        totalEntryCount: Int,
        table: String,
        adIds: List<String>
    ) {
        if (totalEntryCount > 0) {
            AppLogger.instance.debug(TAG, "Inside FetchTrackers with Count : $totalEntryCount")

            val trackerList = java.util.ArrayList<ParsingUniqueParams>()

            val cursor = DBController.getEntriesFromUniqueTable(
                context,
                "SELECT * FROM $table LIMIT ${Constants.DB_FETCHING_LIMIT}"
            )

            frameAndFireRequest(
                adIds,
                cursor?.let { cursor.parseUniqueParams() } ?: trackerList,
                table,
                context,
                true
            )
        } else {
            AppLogger.instance.debug(TAG, "Entry Count is Zero inside FetchTrackers")
        }
    }

    /**
     * Groups the batch's unique rows by adId under each ad's stored common params, posts the
     * compressed JSON and deletes the sent rows. Example: rows for A, A and B give A a count of 2,
     * B a count of 1 and requestCount 3. An adId with no stored common params is left out of the
     * body, while its rows still count toward requestCount.
     */
    private fun frameAndFireRequest(
        adIds: List<String>,
        trackerValuesList: ArrayList<ParsingUniqueParams>,
        table: String,
        context: Context?,
        fetchMore: Boolean
    ) {
        AppLogger.instance.debug(TAG, "Inside Frame And Fire Request")

        val adParamsObj = java.util.ArrayList<TrackerCommonParams>()
        val requestCount = trackerValuesList.size
        // adIds holds every distinct adId in the table, while trackerValuesList holds only this
        // batch, so some ads can be sent with a count of 0.
        for (adId in adIds) {
            val mEntity: EntitiesForSignages.CommonAdParams? = DBController.getCommonAdParam(context, adId)
            if (mEntity != null) {
                val mPastAdParamObj = Gson().fromJson(
                    mEntity.commonParamsJsonString,
                    TrackerCommonParams::class.java
                )
                val mUnique_params = java.util.ArrayList<CommonUniqueParamObj>()
                for (mTrackerValueObj in trackerValuesList) {
                    if (mTrackerValueObj.adId == adId) mUnique_params.add(mTrackerValueObj.uniqueParamObj)
                }
                // The per-ad count is the number of unique rows attached to it, not the total
                // number of rows.
                mPastAdParamObj.count = mUnique_params.size
                mPastAdParamObj.unique_params = mUnique_params
                adParamsObj.add(mPastAdParamObj)
            }
        }


        val trackerRequestObject =
            TrackerRequestObject(getEventFromTable(table), requestCount, adParamsObj)

        val gson = Gson()

        val jsonString =
            gson.toJson(trackerRequestObject)
        // The JSON body is passed through Util.compress before it is sent.
        val requestContent = Util.compress(jsonString)
        val httpHandler = HttpHandler(
            context,
            1,
            null
        )
        // The endpoint depends on the table: impression, error, or the shared video-events URL.
        val trackerUrl = getTrackerUrl(table)
        AppLogger.instance.debug(TAG, "URL Used: $trackerUrl")
        // This runs on a tracker executor thread, which waits here for the ad server's answer. A
        // failed request keeps the rows for the next online slot.
        if (httpHandler.execute(trackerUrl, requestContent).get() == null) return
        // The rows go in trq order for as many rows as were sent, which assumes the batch was read
        // in the same order.
        DBController.deleteFiredUniqueValues(
            context,
            "DELETE FROM $table WHERE trq IN (SELECT trq FROM $table ORDER BY trq LIMIT $requestCount OFFSET 0)"
        )
        AppLogger.instance.debug(TAG, "Deleting $requestCount entries")

        // Only the batched path continues. The path with fewer rows than the limit sends
        // everything in one request and stops.
        if (fetchMore) {
            fetchTrackers(
                DBController.getCountOfUniqueParams(
                    this@AdLoader.context,
                    "Select COUNT(*) from $table"
                ),
                table,
                adIds
            )
        }
    }

    /**
     * Returns true for an empty list. Otherwise it returns true only when every entry in mediaList
     * has its download flag set.
     */
    private fun allAdsDownloaded(): Boolean {
        for (i in mediaList.indices) {
            if (!mediaList[i].isDownloaded) {
                return false
            }
        }
        return true
    }

    /**
     * A CountDownTimer of 5000 ms with 1000 ms ticks that acts as the config fetch timeout. On
     * finish it cancels the fetch. If a config is then present, whether old or just fetched, ads
     * are requested; otherwise NO_CONFIGURATION is reported. On the fetch path, handleAdRequest is
     * called from this onFinish.
     */
    private fun startConfigFetchTimer(context: Context?) {
        mAdCanceltimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                AppLogger.instance.debug(TAG, "Fetching config...")
            }

            override fun onFinish() {
                if (!isAdCancelTimerCancelled) {
                    AppLogger.instance.info(
                        TAG,
                        "onFinish of cancelConfig_download_on_timeout"
                    )
                    if (configFetcher != null) {
                        // Stops a fetch that is still running and drops it, so a later cycle
                        // starts a new one.
                        configFetcher!!.cancel(true)
                        configFetcher = null
                    }

                    if (Util.isConfigPresent(context)) {
                        AppLogger.instance.debug(
                            TAG,
                            "Failure while fetching New config, hence showing ad with old config"
                        )
                        handleAdRequest(context)
                    } else {
                        downloadListener?.onError(
                            "NO_CONFIGURATION",
                            "No configuration data available"
                        )
                    }
                }
            }
        }.start()
    }

    /**
     * This method checks if a file exists already in storage and that specific file is not being used in our current
     * selected ads(only non-expired) ,this method deletes that file.
     * @param fileNameFromFolder fileName
     * @param adList Current mediaList(only non-expired ads)
     */
    private fun deleteFileIfUnused(fileNameFromFolder: String, adList: ArrayList<AdData>) {
        var matching: AdData? = null
        Log.d(TAG, "$fileNameFromFolder checking ")
        for (adData in adList) {
            var mDestinationFile: File? = null
            // Only the file name of each ad's mediaURL path is compared, so any ad pointing at a
            // file with the same name keeps it.
            val mMediaPath = Uri.parse(adData.mediaURL).path
            mDestinationFile = mMediaPath?.let { File(it) }
            val desFileName = mDestinationFile?.name
            if (fileNameFromFolder == desFileName) {
                matching = adData
                break
            }
        }
        if (matching == null) {
            Log.d(TAG, "$adspotId:Deleting older files no longer use $fileNameFromFolder")

            // The path is rebuilt from the ads folder and the listed name, the same place where
            // toAdDataList puts downloads.
            val destinationFolder: String = NCSignageApp.getInstance().getJioadsDir() +
                    "/" + fileNameFromFolder


            val file = File(destinationFolder)
            AppLogger.instance.debug(
                TAG,
                "***jioads*** file " + file + " destinaton_folder: " + destinationFolder + file.exists()
            )
            if (file.exists()) {
                file.delete()

                // If the file is still there, retry through its canonical path and then through the context
                if (file.exists()) {
                    val file2 = file.canonicalFile
                    file2.delete()
                    if (file.exists()) {
                        context?.deleteFile(file.name)
                    }
                }
                // Checked again after all attempts, so the log reports the final state.
                if (file.exists()) {
                    Log.d(TAG, adspotId + ":file deleted failure " + destinationFolder)
                } else {
                    Log.d(TAG, "$adspotId: deletion success $destinationFolder")
                }
            }
        }
    }

    /**
     * Each call uses a new executor that runs one deletion and then ends its thread.
     */
    private fun deleteExpiredFileAsync(file: String) {

        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            deleteFile(file)
        }
        executor.shutdown()
    }

    /**
     * Lists the ads folder and deletes every file that no ad in mediaList names. A null list, such
     * as for a missing folder, deletes nothing. It runs from clearStoredParams on a background
     * thread while downloads for the same list start.
     */
    private fun deleteUnusedMedia(mediaList: ArrayList<AdData>) {
        val destination_folder = NCSignageApp.getInstance().getJioadsDir()
        Log.d(TAG, "Inside deleteMedia $destination_folder")
        val directory = File(destination_folder)
        val fileNames = directory.list()
        if (fileNames != null) {
            for (fileName in fileNames) {
                deleteFileIfUnused(fileName, mediaList)
            }
        }
    }

    /**
     * Takes one of three paths. With no network it reports NETWORK_ERROR. When a config fetch is
     * due, it starts the fetch and the 5 s timer. Otherwise it requests ads right away. Any
     * exception reports COUNTER_ERROR and calls destroy.
     */
    private fun fetchConfigThenHandle(context: Context?, listener: DownloadAdsListener) {
        try {
            downloadListener = listener

            // Network and fetch-due checks read the field context; the timer and handleAdRequest
            // get the parameter, and playAd passes the same value for both.
            if (!Util.isNetworkAvailable(this.context)) {
                downloadListener?.onError("NETWORK_ERROR", "Network error")
            } else if (Util.shouldFetchConfig(this.context)) {
                AppLogger.instance.debug(TAG, "Fetching new config")

                val url = config_url
                configFetcher =
                    HttpHandler(this.context, 0, object : NetworkListener {
                        override fun onSuccess() {}
                        override fun onAdError(errtype: String?, errmsg: String?) {
                            // Fetch errors go to the listener, and the timer still runs and may
                            // fall back to a stored config.
                            downloadListener?.onError(errtype, errmsg)
                        }
                    })
                configFetcher?.execute(url)
                startConfigFetchTimer(context)
            } else {
                AppLogger.instance.debug(TAG, "Trying to Push previous Trackers")
                handleAdRequest(context)


            }
        } catch (counterException: Exception) {
            AppLogger.instance.error(
                TAG,
                "Exception in launching activity"
            )


            downloadListener?.onError("COUNTER_ERROR", "Exception in launching activity")

            // destroy clears the singleton, so initJioAds must run again on the next instance
            // before ads can be requested.
            destroy()
            counterException.printStackTrace()
        }
    }

    /**
     * Creates an instream-video ad view for the adspot, sets targeting from the metadata copy and
     * reads customVideoAdData. Only two callbacks act: a load failure goes to downloadListener,
     * and a prepared ad list goes to processBulkAds. The other callbacks are empty.
     */
    private fun loadAdFromSdk() {
        if (adspotId == null || adspotId!!.isEmpty()) {
            downloadListener?.onError("No Adspot", "Adspot is empty")
            return
        }

        adView = JioAdView(context!!, adspotId!!, JioAdView.AD_TYPE.INSTREAM_VIDEO)
        adView!!.setAdListener(object : JioAdListener() {
            override fun onAdReceived(jioAdView: JioAdView?) {
            }

            override fun onAdRender(jioAdView: JioAdView?) {
            }

            override fun onAdFailedToLoad(jioAdView: JioAdView?, jioAdError: JioAdError?) {
                Log.e(
                    TAG,
                    "OnAdFailed Title: " + jioAdError?.errorCode + " , Description: " + jioAdError?.errorDescription
                )
                // The error title and description are forwarded, while the log shows the error
                // code.
                downloadListener?.onError(jioAdError?.errorTitle, jioAdError?.errorDescription)
            }

            override fun onVideoAdDataPrepared(videoAdList: java.util.ArrayList<java.util.ArrayList<JioAd>>) {
                super.onVideoAdDataPrepared(videoAdList)
                // The view is destroyed and dropped before processing, so destroy does not act on
                // it again.
                adView?.onDestroy()
                adView = null
                AppLogger.instance.debug(
                    TAG,
                    "Received Adlist From SDK::: Free Ads: " + videoAdList[1].size + "  Paid Ads: " + videoAdList[0].size
                )
                processBulkAds(videoAdList)
            }

            override fun onAdPrepared(jioAdView: JioAdView?) {
            }

            override fun onAdMediaProgress(progress: Long, duration: Long) {
            }

            override fun onAdMediaEnd(jioAdView: JioAdView?) {
            }

            override fun onAdClosed(
                jioAdView: JioAdView?,
                isAutoClose: Boolean,
                isClosedByUser: Boolean
            ) {
            }
        })


        //Setting customer Metadata for JioAds
        if (customerMetadata != null && customerMetadata!!.isNotEmpty()) {
            // a copy: each slot's request reads the display's place again
            val customerMetadata = customerMetadata!!.toMutableMap()
            // Each of state, city and pincode goes to its setter and is removed from the copy, so
            // setMetaData does not send it a second time.
            if (customerMetadata!!.contains("state")) {
                adView?.setState(customerMetadata!!["state"]!!)
                customerMetadata!!.remove("state")
            }
            if (customerMetadata!!.contains("city")) {
                adView?.setCity(customerMetadata!!["city"]!!)
                customerMetadata!!.remove("city")
            }
            if (customerMetadata!!.contains("pincode")) {
                adView?.setPincode(customerMetadata!!["pincode"]!!)
                customerMetadata!!.remove("pincode")
            }
            // Only the keys that remain are sent as generic metadata.
            adView?.setMetaData(customerMetadata)
        }
        // Read after the listener and targeting are set; the result is not used here, and the ads
        // come back through onVideoAdDataPrepared.
        adView?.customVideoAdData
    }

    /**
     * Starts one single-thread executor per event table, so the seven tables upload at the same
     * time. Each blocking HTTP wait holds only its own thread. Nothing is sent when the network is
     * unavailable.
     */
    private fun fireTrackers() {
        val networkStatus = Util.isNetworkAvailable(context)
        if (networkStatus) {
            for (eachEventTable in Constants.TRACKER_EVENTS_LIST) {
                val executor = Executors.newSingleThreadExecutor()
                executor.execute {
                    fireTrackersForEvent(eachEventTable, this@AdLoader)
                }
                executor.shutdown()
            }
        } else {
            AppLogger.instance.debug(TAG, "Internet is not available for firing trackers")
        }
    }

    /**
     * Turns each stored free ad into an AdURL and skips expired campaigns, whose files are deleted
     * in the background. A null expiry keeps the ad. Unlike the paid path, the stored free list is
     * not rewritten.
     */
    private fun buildFreePlaylist(freeAdsList: ArrayList<AdData>): ArrayList<AdURL> {
        val freePlayList = java.util.ArrayList<AdURL>()
        var freeAdUrl: AdURL
        for (adData in freeAdsList) {
            val mediaUrl = adData.mediaURL
            val adId = adData.adId
            freeAdUrl = AdURL(adId, mediaUrl)
            Log.d(
                TAG,
                "checking For FreeAds campaignExpiryvalue" + adData.campaignExpiryDays
            )
            if (adData.campaignExpiryDays != null) {
                val campaignExpiryDays: String? = adData.campaignExpiryDays
                if (isCampaignExpired(campaignExpiryDays)) {
                    Log.d(TAG, "CampaignExpired")
                    deleteExpiredFileAsync(adData.tempFileDestination)
                    continue
                }
                Log.d(TAG, "campaign is not expired so adding to playlist")
            }

            freePlayList.add(freeAdUrl)
        }
        return freePlayList
    }

    /**
     * Reads columns 0 to 4 by position as adId, cid, ccb, trq and seq, so it depends on the
     * tables' column order under SELECT *. A null or empty cursor gives an empty list.
     */
    private fun Cursor?.parseUniqueParams(): ArrayList<ParsingUniqueParams> {
        val trackerList = java.util.ArrayList<ParsingUniqueParams>()
        if (this == null || !moveToFirst()) return trackerList

        // parsedIds is cleared on every non-empty parse.
        parsedIds.clear()
        // create a list of Bids and corresponding tracker values objects
        moveToFirst()
        while (!isAfterLast) {
            val adId =
                getString(0)
            val cid =
                getString(1)
            val ccb =
                getString(2)
            val trq =
                getString(3)
            val seq =
                getString(4)
            val uniqueParamObj = CommonUniqueParamObj(cid, ccb, trq, seq)
            trackerList.add(
                ParsingUniqueParams(
                    adId,
                    uniqueParamObj
                )
            )
            moveToNext()
        }

        return trackerList
    }

    /**
     * Builds the paid playlist for one slot from saved framing state, or from fresh state when
     * none is saved. It repeats ads until no ad can play again, saves the updated counts and
     * expiries, and sets remainingDuration. Example, slot 300: A has duration 30, limit 2 and
     * window 600; B has duration 60 and limit 1, with its window defaulting to the slot (300). The
     * passes produce A, B, A for a total of 120, leaving 180.
     */
    private fun getPaidAdsPlayList(context: Context?, ads: ArrayList<AdData>): ArrayList<AdURL> {


        val pAdPlayList = Util.getMediaAndTrackers(context, SharedPrefKeys.PAID_AD_PLAYLIST)
        var pAdPlayListFO: MutableList<AdFramingObject>? = ArrayList()
        // An empty string means no saved state, which is the case after each new ad response
        // clears it.
        if (pAdPlayList!!.isNotEmpty()) {
            val type2 =
                object : TypeToken<java.util.ArrayList<AdFramingObject>>() {}.type
            pAdPlayListFO = Gson().fromJson(pAdPlayList, type2)
        }

        AppLogger.instance.debug(
            TAG,
            "Getting playlist from SP : ${pAdPlayListFO!!.size}"
        )

        val finalPlaylist = java.util.ArrayList<AdURL>()
        var totalDuration: Long = 0L
        try {
            // currentTime is in seconds, so durations and fcap windows are added to it as seconds.
            val currentTime = System.currentTimeMillis() / 1000
            val trackableObjList: List<AdFramingObject> =
                if (pAdPlayListFO.isEmpty())
                    prepareAdFramingObjects(
                        ads,
                        currentTime
                    ) else pAdPlayListFO

            AppLogger.instance.debug(
                TAG,
                "Total Ads inside AdList to be parsed ${trackableObjList.size}"
            )


            val adCounter = trackableObjList.size

            var limitCounter = 0
            // Scheduling loop: each pass walks every framing object and either schedules it once
            // more or counts it as done; the loop ends only when a whole pass schedules nothing,
            // i.e. limitCounter equals trackableObjList.size.
            while (limitCounter != adCounter) {
                // Counts the ads that need no further scheduling in this pass
                limitCounter = 0
                for (i in trackableObjList) {
                    // Still inside its window at the projected play time and under its cap: the ad
                    // is played once more.
                    if (i.expiryDuration > computeExpiry(currentTime, totalDuration, timeOut = 0L) && i.playbackCount < i.playbackLimit)
                    {
                        i.playbackCount += 1
                        finalPlaylist.add(
                            AdURL(
                                i.adId,
                                i.mediaURL
                            )
                        )
                        totalDuration += i.duration
                    }
                    else if (i.expiryDuration < computeExpiry(currentTime, totalDuration, timeOut = 0L))
                    {
                        // The window has ended by the projected play time, so a new window starts
                        // there and this play counts as the first in it.
                        i.expiryDuration = computeExpiry(currentTime, totalDuration, i.limitDuration)
                        i.playbackCount = 0
                        i.playbackCount += 1
                        finalPlaylist.add(
                            AdURL(
                                i.adId,
                                i.mediaURL
                            )
                        )
                        totalDuration += i.duration
                    } else
                        limitCounter += 1
                }
            }

            // The updated counts and expiries are saved so the next slot continues from them.
            val jsonString = Gson().toJson(trackableObjList)
            Util.updateMediaAndTrackers(this.context, jsonString, SharedPrefKeys.PAID_AD_PLAYLIST)


        } catch (e: Exception) {
            // On an exception, the entries added so far are returned, and remainingDuration uses
            // their partial total.
            AppLogger.instance.debug(TAG, "${e.printStackTrace()}")
        }
        // Negative if the playlist runs longer than the slot.
        remainingDuration = Constants.SCHEDULED_TIME_SLOT - totalDuration
        AppLogger.instance.debug(
            TAG,
            "Paid Ad List After processing : ${finalPlaylist.size}"
        )
        AppLogger.instance.debug(
            TAG,
            "Total Duration of Ads to be Played : $totalDuration"
        )
        AppLogger.instance.debug(
            TAG,
            "Remaining Duration for After Paid Ads : $remainingDuration"
        )
        return finalPlaylist
    }

    /**
     * Turns SDK ads into AdData. Ads without metadata are skipped. The file name is the last
     * segment of the media URL path, so "…/clip.mp4" becomes dir/clip.mp4 both as a file URI and
     * as a plain path. Ads with the same file name share one local file. A missing duration, id or
     * URL throws through !!.
     */
    private fun ArrayList<JioAd>.toAdDataList(): ArrayList<AdData> {

        val tmpList = java.util.ArrayList<AdData>()

        for (adItr in this) {
            val adMediaUrl = adItr?.videoAd?.media?.mediaUrl
            val mediaObject = adItr?.metadata
            val duration = adItr?.videoAd?.media?.duration?.toInt()
            val videoAd = adItr?.videoAd
            var fileNameFromUrl: String? = null
            if (mediaObject != null) {
                val mediaUri = Uri.parse(adMediaUrl)
                val downloadedFile =
                    mediaUri.path?.let { File(it) }
                if (downloadedFile != null) {
                    fileNameFromUrl = downloadedFile.name
                }
                val destinationFolder = NCSignageApp.getInstance().getJioadsDir()
                val destUri =
                    Uri.fromFile(File(destinationFolder)).toString() + "/" + fileNameFromUrl

                var destUrl2 = ""
                if (Build.VERSION.SDK_INT >= 29) {
                    destUrl2 = NCSignageApp.getInstance().getJioadsDir() + "/" + fileNameFromUrl
                } else {
                    destUrl2 = NCSignageApp.getInstance().getJioadsDir() + "/" + fileNameFromUrl
                }

                // Carries the local file URI, the duration, the metadata JSON later read by
                // initiateDownload2, the ids, the remote URL, the video data and the local path.
                val adData = AdData(
                    destUri, duration!!,
                    mediaObject.toString(), adspotId!!, adItr.adId!!, adMediaUrl!!, videoAd!!, destUrl2
                )
                adData.campaignExpiryDays = videoAd.campaignExpiry
                tmpList.add(adData)
            }
        }

        return tmpList
    }

    /**
     * A missing or blank parameter gives "" instead of null, so the JSON always has the field.
     */
    private fun getQueryParam(paramName: String, uri: Uri): String {
        return if (uri.getQueryParameter(paramName).isNullOrBlank()) {
            ""
        } else {
            uri.getQueryParameter(paramName).toString()
        }
    }

    /**
     * Impression and error tables have their own endpoints; the five video event tables share one.
     */
    private fun getTrackerUrl(table: String): String {
        return if (table == RoomDBKeys.UNIQUE_IMPRESSIONS_PARAMS_TABLE) {
            TrackerURLs.IMPRESSION_EVENT_URL
        } else if (table == RoomDBKeys.UNIQUE_ERROR_PARAMS_TABLE) {
            TrackerURLs.ERROR_EVENT_URL
        } else {
            TrackerURLs.VIDEO_EVENTS_URL
        }
    }

    /**
     * Maps each tracker table to the event name sent in the request; any other table gives "".
     */
    private fun getEventFromTable(table: String): String {
        when (table) {
            RoomDBKeys.UNIQUE_IMPRESSIONS_PARAMS_TABLE -> {
                return "impression"
            }
            RoomDBKeys.UNIQUE_START_PARAMS_TABLE -> {
                return "start"
            }
            RoomDBKeys.UNIQUE_FIRSTQUARTILE_PARAMS_TABLE -> {
                return "firstquartile"
            }
            RoomDBKeys.UNIQUE_MIDPOINT_PARAMS_TABLE -> {
                return "midpoint"
            }
            RoomDBKeys.UNIQUE_THIRDQUARTILE_PARAMS_TABLE -> {
                return "thirdquartile"
            }
            RoomDBKeys.UNIQUE_COMPLETE_PARAMS_TABLE -> {
                return "complete"
            }
            RoomDBKeys.UNIQUE_ERROR_PARAMS_TABLE -> {
                return "error"
            }
        }
        return ""
    }

    /**
     * Plain sum. Example: now 1000, projected duration 120 and window 600 give 1720.
     */
    private fun computeExpiry(currentTime: Long, duration: Long, timeOut: Long): Long {
        return currentTime + duration + timeOut
    }

    /**
     * Clears stored common params and unused files on a background thread, then reads each ad's
     * remote URL from ads[0].media.url in its metadata JSON and starts its download. Metadata
     * without that structure throws here.
     */
    private fun initiateDownload2(mediaList: java.util.ArrayList<AdData>) {
        Log.d(TAG, "Inside initiateDownload() MediaList: " + mediaList.size)

        val executor = Executors.newSingleThreadExecutor()
        executor.execute { clearStoredParams(this, mediaList) }
        executor.shutdown()

        val count = mediaList.size
        for (i in 0 until count) {
            val mAdData = mediaList[i]
            val mediaObj = mAdData.mediaObject


            val responseJSON = JSONObject(mediaObj)
            val adArray = responseJSON.optJSONArray("ads")
            val adObj = adArray.optJSONObject(0)
            val mediaInfoObj = adObj.optJSONObject("media")
            val mURL = mediaInfoObj.optString("url")
            AppLogger.instance.debug(TAG, "Downloading Ad: ${mAdData.adId} with URL $mURL")
            downloadAd(mURL, mAdData)
        }
    }

    /**
     * Releases the current player if there is one; the controller reference itself is kept.
     */
    fun closeAD() {
        if (adController != null) {
            AppLogger.instance.debug(TAG, "closeAD() Releasing JioAds Player")
            adController?.releasePlayer()
        }
    }

    /**
     * Releases the player, the ad view and the SDK. The finally block clears the singleton even
     * when release throws, so getInstance then builds a new loader.
     */
    fun destroy() {
        try {
            closeAD()
            if (adView != null) {
                adView?.onDestroy()
            }

            if (mAdCanceltimer != null) {
                mAdCanceltimer = null
            }
            JioAds.getInstance().release()
        } catch (e: Exception) {
            JioAds.getInstance().release()
            AppLogger.instance.error(TAG, "Exception in destroyObj")
            e.printStackTrace()
        } finally {
            if (instance != null) {
                instance = null
            }
        }
    }

    /**
     * Raises SDK logging, clears the previous response's media list, reloads the slot length and
     * requests ads. Errors are only logged, so no listener hears about them here.
     */
    fun handleAdRequest(context: Context?) {
        try {
            JioAds.getInstance().setLogLevel(JioAds.LogLevel.DEBUG)
            mediaList.clear()
            // SCHEDULED_TIME_SLOT is global mutable state read by scheduling, expiry defaults and
            // every slot hand-off.
            Constants.SCHEDULED_TIME_SLOT = Util.getScheduleSlotTime(context).toLong()

            AppLogger.instance.debug(
                TAG,
                "Scheduled Time Slot: " + Constants.SCHEDULED_TIME_SLOT
            )
            loadAdFromSdk()
        } catch (e: Exception) {
            AppLogger.instance.error(TAG, "Exception in handleAdRequest")
            e.printStackTrace()
        }
    }

    /**
     * Callback for the config fetch; only onAdError carries information in this class.
     */
    interface NetworkListener {
        fun onSuccess()
        fun onAdError(errtype: String?, errmsg: String?)
    }


    interface DownloadAdsListener {
        /**
         * Reports config, network, SDK or adspot errors.
         */
        fun onError(code: String?, errorMsg: String?)
        /**
         * Called once every media file of the current response is on disk.
         */
        fun playPaidAds()
    }

    /**
     * Callbacks for the ad playback state.
     */
    interface AdPlaybackListener {
        /**
         * addOn is the time handed to signage; fromBackup is true only on the backup-ad path.
         */
        fun playSingageContent(addOn: Long, fromBackup: Boolean)
        fun stopSignageContent()
        /**
         * Called from playAd's error path with the full scheduled slot.
         */
        fun onAdError(errtype: String?, errmsg: String?, timeSlot: Long)
    }

    /**
     * Initializes the JioAds SDK and stores the adspot id and the customer metadata.
     * @param adSpot adspot id used for ad requests
     * @param custMetadata key/value pairs passed to the ad request
     */
    fun initJioAds(context: Context?, adSpot: String?, custMetadata: MutableMap<String, String>?) {
        AppLogger.instance.debug(TAG, "Init JioAds Called")
        adspotId = adSpot
        // Production environment with SDK logging off; handleAdRequest later raises logging to
        // DEBUG.
        JioAds.getInstance().setEnvironment(JioAds.Environment.PROD)
        JioAds.getInstance().setLogLevel(JioAds.LogLevel.NONE)
        JioAds.getInstance().init(context)
        JioAds.getInstance().disableGooglePlayService(true)
        // Kept as given; loadAdFromSdk works on a copy, so the same values apply to every request.
        customerMetadata = custMetadata
    }


    /**
     * Starts an ad cycle. With a zero offset, trackers are fired and new ads are requested when the
     * network is available, otherwise the stored paid ads are played. With a non-zero offset the
     * backup ads are played.
     *
     * @param context activity context
     * @param adlayout container layout within which JioAds Player plays ads
     * @param playbackOffset offset time for this playback
     * @param adStateListener AdLoader's inner class to provide on Complete callback
     */
    fun playAd(
        context: Context?,
        adlayout: FrameLayout?,
        playbackOffset: Long,
        adStateListener: AdPlaybackListener?
    ) {
        this.context = context
        adLayout = adlayout
        this.playbackOffset = playbackOffset
        isAnyErrorEncountered = false
        playbackListener = adStateListener

        // The slot length is reloaded on every call, because both scheduling and hand-offs depend
        // on it.
        Constants.SCHEDULED_TIME_SLOT = Util.getScheduleSlotTime(context).toLong()

        if (playbackOffset == 0L) {
            //when playback offset is 0, it means we trigger a new ad request

            if (!Util.isNetworkAvailable(context)) {
                // Offline: signage stops and the stored paid ads play without any new request.
                adController?.releasePlayerResources()
                playbackListener?.stopSignageContent()
                startPlayingPaidAds(this.context, this.adLayout, this.playbackListener)
                return
            }
            // Stored trackers go out before config and ads are fetched, each table on its own
            // thread.
            fireTrackers()

            fetchConfigThenHandle(context, object : DownloadAdsListener {
                override fun onError(code: String?, errorMsg: String?) {
                    isAnyErrorEncountered = true
                    // The whole scheduled slot goes back to the listener on any config, network or
                    // SDK error.
                    playbackListener?.onAdError(code, errorMsg, Constants.SCHEDULED_TIME_SLOT)
                }

                override fun playPaidAds() {
                    // Reached once every file is downloaded; the player's resources are freed
                    // before paid playback starts.
                    adController?.releasePlayerResources()
                    playbackListener?.stopSignageContent()
                    startPlayingPaidAds(this@AdLoader.context, this@AdLoader.adLayout, playbackListener)
                }
            })
        } else {
            // A non-zero offset never requests new ads; it only plays stored free ads.
            playBackupAd(context, playbackOffset, adLayout, playbackListener)
        }
    }

    /**
     * Plays the stored free (backup) ads.
     * @param context activity context
     * @param adlayout container layout within which JioAds Player plays ads
     * @param playbackOffset offset time for this playback
     * @param adStateListener AdLoader's inner class to provide on Complete callback
     */
    fun playBackupAd(
        context: Context?,
        playbackOffset: Long,
        adLayout: FrameLayout?,
        adStateListener: AdPlaybackListener?
    ) {
        AppLogger.instance.debug(TAG, "Inside Play Backup Ads")
        // Signage is stopped first, even when it turns out that no backup ads exist.
        adStateListener?.stopSignageContent()
        this.context = context
        this.playbackOffset = playbackOffset
        val freeAPris: String? = Util.getMediaAndTrackers(context, SharedPrefKeys.MEDIA_FILES_FREE_ADS)

        AppLogger.instance.debug(
            TAG,
            "Fetch Free media URLS: $freeAPris"
        )
        // With no stored free ads, the offset is handed back with fromBackup true.
        if (freeAPris!!.isEmpty()) {
            AppLogger.instance.debug(TAG, "Backup Ads not present")
            adStateListener?.playSingageContent(this.playbackOffset, true)
            return
        }

        val type1 = object : TypeToken<java.util.ArrayList<AdData>>() {}.type
        val gson = Gson()
        freeAds = gson.fromJson(freeAPris,type1)

        // Expired free campaigns are dropped from the playlist, while freeAds still holds every
        // stored ad.
        val freeAdList =buildFreePlaylist(freeAds)
        if (freeAdList.size <= 0) {
            AppLogger.instance.debug(TAG, "Backup Ads playlist empty")
            adStateListener?.playSingageContent(this.playbackOffset, true)
            return
        }
        this.adLayout?.visibility = View.VISIBLE
        var mContext = this.context
        // Unwraps to the base context, which the controller casts to AppCompatActivity.
        if (mContext is MutableContextWrapper) {
            mContext = (mContext as MutableContextWrapper).baseContext
        }
        closeAD()
        val stateListener: OfflineVideoAdController.PlayerPlaybackState =
            object : OfflineVideoAdController.PlayerPlaybackState {
                override fun playbackState(state: Int) {}
                override fun onPlaybackCompleted() {
                    AppLogger.instance.debug(
                        TAG,
                        "Backup Ads Completed. Going to fetch for new ads or play paid ads"
                    )
                    // When the display is set to play ads without content, finishing the backup
                    // ads starts a new zero-offset cycle. Otherwise nothing else is triggered from
                    // here.
                    if (NCSignageApp.getInstance().displayPreference.isPlayAdWhenNoContent
                    ) {
                        playAd(this@AdLoader.context, adLayout, 0L, playbackListener)
                    }
                }
            }
        adController = OfflineVideoAdController(
            mContext as AppCompatActivity, adLayout!!,
            stateListener
        )
        // The backup flag and the offset are passed to the player for this playback.
        adController!!.initializePlayer(freeAds, freeAdList, true, this.playbackOffset)
    }

    /**
     * COnstants inner classs from adloader.
     */
    interface Constants {

        companion object {
            /**
             * The date pattern that campaign expiry strings must follow.
             */
            const val EXPIRY_FORMAT = "yyyy-MM-dd HH:mm:ss"
            /**
             * The largest number of rows sent in one tracker request; counts below it are sent in
             * a single request.
             */
            const val DB_FETCHING_LIMIT = 1000

            /**
             * All seven event tables; fireTrackers starts one upload per entry in this order.
             */
            val TRACKER_EVENTS_LIST = arrayListOf(
                RoomDBKeys.UNIQUE_IMPRESSIONS_PARAMS_TABLE,
                RoomDBKeys.UNIQUE_START_PARAMS_TABLE,
                RoomDBKeys.UNIQUE_FIRSTQUARTILE_PARAMS_TABLE,
                RoomDBKeys.UNIQUE_MIDPOINT_PARAMS_TABLE,
                RoomDBKeys.UNIQUE_THIRDQUARTILE_PARAMS_TABLE,
                RoomDBKeys.UNIQUE_COMPLETE_PARAMS_TABLE,
                RoomDBKeys.UNIQUE_ERROR_PARAMS_TABLE
            )

            /**
             * Slot length, refreshed from Util.getScheduleSlotTime by playAd and handleAdRequest.
             */
            var SCHEDULED_TIME_SLOT = 0L
        }
    }

    /**
     * These table names are put straight into the SQL strings built in this class.
     */
    interface RoomDBKeys {

        companion object {
            const val DB_NAME = "tracker_db"

            const val COMMON_AD_PARAMS_TABLE = "common_ad_params_table"

            const val UNIQUE_START_PARAMS_TABLE = "unique_start_params_table"


            const val UNIQUE_FIRSTQUARTILE_PARAMS_TABLE = "unique_firstquartile_params_table"


            const val UNIQUE_MIDPOINT_PARAMS_TABLE = "unique_midpoint_params_table"


            const val UNIQUE_THIRDQUARTILE_PARAMS_TABLE =
                "unique_thirdquartile_params_table"


            const val UNIQUE_COMPLETE_PARAMS_TABLE = "unique_complete_params_table"


            const val UNIQUE_IMPRESSIONS_PARAMS_TABLE =
                "unique_impressions_params_table"


            const val UNIQUE_ERROR_PARAMS_TABLE = "unique_error_params_table"
        }
    }

    interface SharedPrefKeys {
        companion object {

            /**
             * Must match the literal keys used in storeMediaListsInPrefs.
             */
            const val MEDIA_FILES_FREE_ADS = "freemediaFiles"
            const val MEDIA_FILES_PAID_ADS = "paidmediaFiles"
            const val CONFIG_FETCH_TIME = "configFetchTime"

            const val PAID_AD_PLAYLIST = "paidAdPlaylist"
            /**
             * Same strings as the matching ConfigKeys entries.
             */
            const val TRACKERS_REQUEST = "trackersPerRequest"
            const val SCHEDULED_SLOT = "slotDuration"
            const val EXPIRY = "configExpiry"
            const val CONFIG_RESPONSE = "configResponse"
        }
    }

    interface ConfigKeys {
        companion object {
            const val TRACKER_LIMIT = "trackersPerRequest"
            const val SCHEDULED_SLOT_KEY = "slotDuration"
            const val DEFAULT = "default"
            const val EXPIRY = "configExpiry"
        }
    }

    /** Where the stored trackers are uploaded; a run against a local tracker server points them there. */
    interface TrackerURLs {
        /**
         * These are vars, so they can be reassigned; getTrackerUrl reads them on every request.
         */
        companion object {
            var IMPRESSION_EVENT_URL = "https://tracker.example/delivery/mlg.php"
            var ERROR_EVENT_URL = "https://tracker.example/delivery/mer.php"
            var VIDEO_EVENTS_URL = "https://tracker.example/delivery/mve.php"
        }
    }



    companion object {

        @JvmField
        var TAG = "BootUpAds"
        /**
         * Cleared by destroy.
         */
        private var instance: AdLoader? = null
        @JvmField
        var bootup_shared_pref = "BOOTUP_SHARED_PREF"
        /**
         * Read by fetchConfigThenHandle each time a fetch is due.
         */
        var config_url = "https://ads.example/offline/ad_config.json"

        @JvmStatic
        fun getInstance(): AdLoader {
            if (instance == null) {
                instance = AdLoader()
            }
            return instance as AdLoader
        }

        /**
         * Deletes every stored common-param row, then every file in the ads folder that the new
         * media list does not name.
         */
        private fun clearStoredParams(adLoader: AdLoader, mediaList: ArrayList<AdData>) {
            DBController.deleteCommonAdParams(adLoader.context)
            adLoader.deleteUnusedMedia(mediaList)
        }

        /**
         * Counts the table's rows and skips it when empty. Below DB_FETCHING_LIMIT every row goes
         * out in one request with no follow-up; at or above it the batched loop runs. Example: 999
         * rows give one request, and 1000 rows take the batched path.
         */
        private fun fireTrackersForEvent(activeUniqueTable: String, adLoader: AdLoader) {
            AppLogger.instance.debug(TAG, "Inside Firing trackers for $activeUniqueTable")

            val entryCountQuery = "Select COUNT(*) from $activeUniqueTable"
            val entryCount = DBController.getCountOfUniqueParams(adLoader.context, entryCountQuery)
            AppLogger.instance.debug(
                TAG,
                "Total Entry Count for $activeUniqueTable = $entryCount"
            )

            if (entryCount != 0) {
                val totalAdsPerTableForLog = "SELECT DISTINCT adId FROM $activeUniqueTable"
                val adIds = DBController.getDistinctAdIdFromUniqueTable(
                    adLoader.context,
                    totalAdsPerTableForLog
                )

                AppLogger.instance.debug(
                    TAG,
                    "Total Ads in $activeUniqueTable = ${adIds.size}"
                )


                if (entryCount < Constants.DB_FETCHING_LIMIT) {
                    AppLogger.instance.debug(
                        TAG,
                        "Entry Count Less than Limit, Limit: ${Constants.DB_FETCHING_LIMIT}"
                    )
                    val query = "Select * from $activeUniqueTable"
                    val cursor =
                        DBController.getEntriesFromUniqueTable(adLoader.context, query)
                    // with(adLoader) supplies the receiver that the private Cursor extension
                    // needs.
                    val List = with(adLoader) { cursor.parseUniqueParams() }
                    AppLogger.instance.debug(
                        TAG,
                        "Values fetched from DB for $activeUniqueTable : ${List.size}"
                    )
                    // A null cursor sends nothing, and the rows stay for the next cycle.
                    if (cursor != null) {
                        adLoader.frameAndFireRequest(
                            adIds,
                            List,
                            activeUniqueTable,
                            adLoader.context,
                            false
                        )
                    }
                } else {
                    AppLogger.instance.debug(
                        TAG,
                        "Entry Count Greater than Limit, Limit: ${Constants.DB_FETCHING_LIMIT}"
                    )
                    //If entry count for a table is more than 1000, we need to fire tracker for every 1000 entries
                    adLoader.fetchTrackers(entryCount, activeUniqueTable, adIds)
                }
            } else
                AppLogger.instance.debug(
                    TAG,
                    "$entryCount entrycount for $activeUniqueTable, hence skipping"
                )
        }

        /**
         * Deletes the file only if it exists; the success log is written only when it is really
         * gone.
         */
        private fun deleteFile(tempFileDestination: String) {
            val file = File(tempFileDestination)
            if (file.exists()) {
                file.delete()
                if (!file.exists()) {
                    Log.d(TAG, "expired file deletion happens success$file")
                }
            }
        }

    }


}
