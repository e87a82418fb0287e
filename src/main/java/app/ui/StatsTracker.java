/*
 * Collects analytics events, mirrors them to Google Analytics and queues them in a local
 * EventStore, which a background handler posts in batches to the stats URL. Callers use sendEvent,
 * logHistoryEvent, the context helpers or sendPlayerEvent, and each builds a key/value map for
 * SendEventTask. That task adds device and network fields, sends a GA event and stores the JSON.
 * flushRunnable runs on the handler thread every 60 seconds, posts up to 100 stored events and
 * deletes them when the response is non-null. The static fields are shared by all of these, and
 * init must run with a non-null context before flushing can work; SendEventTask calls it lazily.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class StatsTracker {
   /**
    * Local queue of JSON events, created in init and read by both flushRunnable and SendEventTask.
    */
   public static volatile EventStore eventStore = null;
   /**
    * Google Analytics tracker; while it is null, SendEventTask runs init before handling an event.
    */
   public static volatile Tracker analyticsTracker = null;
   public static Context context;
   public static String appVersion;
   /**
    * Endpoint for batch posts, set by init and setStatsUrl; a flush that finds it null or empty
    * first fills it from the server URL.
    */
   public static String statsUrl;
   /**
    * Runs flushRunnable on statsThread; created by ensureHandler and null until then.
    */
   public static Handler handler = null;
   public static HandlerThread statsThread = null;
   /**
    * Set when a flush finds nothing to send or fails before posting, which ends the 60-second
    * loop; the next stored event clears it and schedules a flush again.
    */
   public static boolean retryPending = false;
   public static StatsTracker instance = new StatsTracker();
   /**
    * Each run either reposts itself 60 seconds ahead, or, when the store is empty or reading it
    * throws, stops and sets retryPending so that SendEventTask can restart the loop.
    */
   public static Runnable flushRunnable = new Runnable() {
      @Override
      public void run() {
         // With no network the batch waits for the next run, and nothing is read from the store.
         if(!SaavnUtils.isNetworkAvailable()) {
            StatsTracker.scheduleFlush();
         } else {
            try {
               if(StatsTracker.eventStore.countEvents() != 0) {
                  // At most 100 events go in one batch; the rest are left for later runs.
                  LabeledTime[] e = StatsTracker.eventStore.getEvents(100);
                  long lastEventId = 0L;
                  String events = "";

                  int log;
                  for(log = 0; log < e.length; ++log) {
                     // The names are joined with commas and then wrapped in brackets, so two
                     // entries a and b become [a,b].
                     events = events + e[log].name;
                     DebugLog2.info("EventsTesting", "====> " + e[log].name);
                     if(log < e.length - 1) {
                        events = events + ",";
                     }

                     // After the loop this holds the last entry's timestamp field, which the
                     // delete below uses as its cutoff.
                     lastEventId = e[log].timestamp;
                  }

                  events = "[" + events + "]";
                  HashMap params = new HashMap();
                  // The whole batch travels in the single batch_params field.
                  params.put("batch_params", events);
                  String eventLog = "";
                  DebugLog2.info("EventsTestingCookie", "====> " + (UrlBuilder.buildCookieHeader("http://www.music.example") != null ? "present" : "absent"));

                  try {
                     if(StatsTracker.statsUrl == null || StatsTracker.statsUrl.isEmpty()) {
                        setStatsUrl(StatsTracker.context, "");
                     }

                     // A null response counts as failure: nothing is deleted, so the batch is sent
                     // again in a later run.
                     String response = UrlBuilder.makeRequest(statsUrl, params, 2, context);
                     EventStore store = StatsTracker.eventStore;
                     // the posted batch is dropped from the local store once the server answers
                     if(response != null) {
                        try {
                           SQLiteDatabase db = store.m_dbHelper.getWritableDatabase();
                           // Rows with event_id up to the cutoff are removed, and the stored count
                           // drops by the number deleted; a database error is only logged, which
                           // leaves those rows to be resent.
                           store.m_numStoredEvents = store.m_numStoredEvents - db.delete("events", "event_id <= ?", new String[]{Long.toString(lastEventId)});
                        } catch (SQLiteException ex) {
                           DebugLog2.error("EventStore", ex.toString());
                        }
                     }

                     // From here on the code only builds a text log of per-event status, which is
                     // appended to eventlog.txt.
                     String sData2 = "";
                     int sData = 0;
                     if(response != null) {
                        sData2 = "EventsStatus====> Success\n";
                     } else {
                        sData2 = "EventsStatus====> Failure\n";
                     }

                     while(sData < e.length) {
                        DebugLog2.info("EventsTesting", "====> " + e[sData].name);
                        eventLog = eventLog + "EventsTesting====> " + e[sData].name + "\n" + sData2;
                        ++sData;
                     }

                     DebugLog2.info("EventsTestingCookie", "====> " + (UrlBuilder.buildCookieHeader("http://www.music.example") != null ? "present" : "absent"));
                     eventLog = eventLog + "EventsTestingCookie====> " + (UrlBuilder.buildCookieHeader("http://www.music.example") != null ? "present" : "absent") + "\n" + sData2;
                     if(response != null) {
                        DebugLog2.info("EventsTestingStatus", " ====> success");
                     } else {
                        DebugLog2.info("EventsTestingStatus", " ====> Failure");
                     }
                  } catch (Exception ex) {
                     // A request exception marks every event of the batch as failed in the text
                     // log, and nothing is deleted.
                     DebugLog2.warning("EventsTestingStatus", " ====> Failure");
                     for(int index = 0; index < e.length; ++index) {
                        DebugLog2.info("EventsTesting", "====> " + e[index].name);
                        eventLog = eventLog + "EventsTesting====> " + e[index].name + "\nEventsStatus====> Failure\n";
                     }

                     eventLog = eventLog + "EventsTestingCookie====> " + (UrlBuilder.buildCookieHeader("http://www.music.example") != null ? "present" : "absent") + "\nEventsStatus====> Failure\n";
                  }

                  LogWriter.appendLog("eventlog.txt", eventLog);
                  // Reposted after every batch, whether or not the post succeeded.
                  StatsTracker.scheduleFlush();
                  return;
               }
            } catch (Exception ex) {
            }

            // Reached when the store is empty or reading it threw; no repost is made here.
            StatsTracker.setRetryPending(true);
         }
      }
   };
   /**
    * Map last passed to sendPlayerEvent; the worker thread started there reads this field when it
    * runs.
    */
   public HashMap<String, String> eventParams = null;

   /**
    * Turns an event name, a label string and a value string of semicolon-separated key:value pairs
    * into one map, then hands it to SendEventTask on the shared thread pool. Nothing happens for a
    * null context, and any exception is swallowed, which loses the event.
    */
   public static void sendEvent(Context context, String event, String labels, String value) {
      if(context != null) {
         try {
            HashMap e = new HashMap();
            // A trailing ';' (char 59) is cut, so android:x:y; and android:x:y are stored alike.
            if(event != null && event.length() > 0 && event.charAt(event.length() - 1) == 59) {
               event = event.substring(0, event.length() - 1);
            }

            e.put("ev", event);
            if(labels == null || labels.equals("")) {
               labels = "";
            }

            e.put("parameters", labels);
            if(value != null && !value.equals("")) {
               // Each token is split at its first colon, and tokens without a colon are skipped.
               // For example, s:123;sq:a:b gives songid=123 and search_query=a:b.
               StringTokenizer tokens = new StringTokenizer(value, ";");

               while(tokens.hasMoreTokens()) {
                  String token = tokens.nextToken();
                  int v = token.indexOf(":");
                  if(v < 0) {
                     continue;
                  }

                  String tokenKey = token.substring(0, v);
                  String tokenValue = token.substring(v + 1);
                  // Short keys are expanded to longer names; keys not listed, and those mapped to
                  // themselves, stay as written.
                  if(tokenKey.equals("a")) {
                     tokenKey = "albumid";
                  } else if(tokenKey.equals("sm")) {
                     tokenKey = "share_medium";
                  } else if(tokenKey.equals("s")) {
                     tokenKey = "songid";
                  } else if(tokenKey.equals("l")) {
                     tokenKey = "language";
                  } else if(tokenKey.equals("c")) {
                     tokenKey = "campaign_id";
                  } else if(tokenKey.equals("p")) {
                     tokenKey = "playlistid";
                  } else if(tokenKey.equals("n")) {
                     tokenKey = "notificationid";
                  } else if(tokenKey.equals("st")) {
                     tokenKey = "station_id";
                  } else if(tokenKey.equals("art")) {
                     tokenKey = "artistid";
                  } else if(tokenKey.equals("sq")) {
                     tokenKey = "search_query";
                  } else if(tokenKey.equals("pn")) {
                     tokenKey = "position";
                  } else if(tokenKey.equals("od")) {
                     tokenKey = "open_delay";
                  } else if(tokenKey.equals("cid")) {
                     tokenKey = "chart_id";
                  } else if(tokenKey.equals("gname")) {
                     tokenKey = "genre_name";
                  } else if(tokenKey.equals("rart")) {
                     tokenKey = "recommended_artist";
                  } else if(tokenKey.equals("u")) {
                     tokenKey = "user_id";
                  } else if(tokenKey.equals("not_typ")) {
                     tokenKey = "inbox_type";
                  } else if(tokenKey.equals("pri")) {
                     tokenKey = "privacy";
                  } else if(tokenKey.equals("log_ref")) {
                     tokenKey = "login_referral";
                  } else if(tokenKey.equals("nom")) {
                     tokenKey = "nameofmenu";
                  } else if(tokenKey.equals("pil")) {
                     tokenKey = "position_in_list";
                  } else if(tokenKey.equals("lis")) {
                     tokenKey = "listitem";
                  } else if(tokenKey.equals("oid")) {
                     tokenKey = "order_id";
                  } else if(tokenKey.equals("resp")) {
                     tokenKey = "response";
                  } else if(tokenKey.equals("dur")) {
                     tokenKey = "duration";
                  } else if(tokenKey.equals("procode")) {
                     tokenKey = "pro_code";
                  } else if(tokenKey.equals("pt")) {
                     tokenKey = "plan_type";
                  } else if(tokenKey.equals("toa")) {
                     tokenKey = "time_of_addition";
                  } else if(tokenKey.equals("rt")) {
                     tokenKey = "referral_type";
                  } else if(tokenKey.equals("ri")) {
                     tokenKey = "referral_id";
                  } else if(tokenKey.equals("rn")) {
                     tokenKey = "referral_name";
                  } else if(tokenKey.equals("shid")) {
                     tokenKey = "shid";
                  } else if(tokenKey.equals("episodeid")) {
                     tokenKey = "episodeid";
                  } else if(tokenKey.equals("chid")) {
                     tokenKey = "chid";
                  } else if(tokenKey.equals("chtype")) {
                     tokenKey = "chtype";
                  } else if(tokenKey.equals("sv")) {
                     tokenKey = "source_view";
                  }

                  // A later token with the same key overwrites an earlier one, and a key named ev
                  // or parameters replaces the entry set above.
                  e.put(tokenKey, tokenValue);
               }
            }

            // SendEventTask is an inner class, so it is created through the singleton instance.
            instance.new SendEventTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HashMap[]{e});
         } catch (Exception ex) {
         }

      }
   }

   /**
    * Sends params unchanged, without the key expansion that sendEvent does; the semicolon string
    * only feeds the debug log, so {a=1} logs ;a:1.
    */
   public static void logHistoryEvent(HashMap params) {
      String eventData = "";

      for(String key : (Set<String>) params.keySet()) {
         eventData = eventData + ";" + key + ":" + (String)params.get(key);
      }

      DebugLog2.info("historyevent", "History Event : " + eventData);
      instance.new SendEventTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HashMap[]{params});
   }

   /**
    * Adds station, media-source and player-state fields to params, then stores the event from a
    * new background thread. params must not be null, because station and ev are put into it before
    * any null check.
    */
   public void sendPlayerEvent(String eventName, HashMap<String, String> params, Media mediaObject, String eventSource) {
      this.eventParams = params;
      String stationId = "";
      if(PlayerQueue.getInstance().playerSession != null) {
         this.eventParams.put("st", PlayerQueue.getInstance().playerSession.id);
         stationId = PlayerQueue.getInstance().playerSession.id;
      }

      this.eventParams.put("ev", eventName);
      // Media-started events get the audio output pair and no fallback to the current song; any
      // other event with no media falls back to the queue's current song.
      if(eventName.equals("android:player:mediastarted::;")) {
         ArrayList media = SaavnUtils.getAudioOutputTypes(JioSaavnSdk.getNonUiAppContext());
         // Only a list of exactly two entries is used: the first becomes streaming_mode and the
         // second streaming_mode_model.
         if(media != null && media.size() == 2) {
            this.eventParams.put("streaming_mode", (String)media.get(0));
            this.eventParams.put("streaming_mode_model", (String)media.get(1));
         }
      } else if(mediaObject == null) {
         mediaObject = PlayerQueue.getInstance().getCurrentSong();
      }

      if(mediaObject != null) {
         if(this.eventParams == null) {
            this.eventParams = new HashMap();
         }

         AnalyticsEvent topSource = mediaObject.tuneList;
         AnalyticsEvent botSource = mediaObject.analyticsEvent;
         AnalyticsEvent midSource = mediaObject.pageEvent;
         if(botSource != null) {
            // bot_src names the referral when the media has a referral name or id; if the id is
            // blank but a session station is present, the station id is used as the id. With no
            // referral at all, the media's own title and id are used with type MediaObject.
            if(!mediaObject.getReferralName().isEmpty() || !mediaObject.getReferralId().isEmpty()) {
               if(!StringUtils2.isNotBlank(mediaObject.getReferralId()) && StringUtils2.isNotBlank(stationId)) {
                  botSource.setStreamEntity(mediaObject.getReferralName(), stationId, mediaObject.getReferralType(), "");
               } else {
                  botSource.setStreamEntity(mediaObject.getReferralName(), mediaObject.getReferralId(), mediaObject.getReferralType(), "");
               }
            } else {
               botSource.setStreamEntity(mediaObject.getTitle2(), mediaObject.getId2(), "MediaObject", "");
            }

            this.eventParams.put("bot_src", botSource.toJson());
         }

         if(topSource != null) {
            this.eventParams.put("top_src", topSource.toJson());
         }

         if(midSource != null) {
            this.eventParams.put("mid_src", midSource.toJson());
         }
      }

      String mediaType = AppPlayerController.getInstance().audioHelper.mediaType;
      if(mediaType != null && !mediaType.isEmpty()) {
         if(this.eventParams == null) {
            this.eventParams = new HashMap();
         }

         this.eventParams.put("media_type", SaavnUtils.getMediaType(mediaType));
      }

      JioSaavnSdk.getNonUiAppContext();
      if(this.eventParams == null) {
         this.eventParams = new HashMap();
      }

      JSONObject mediaSource;
      // Only the media-unload event passes true to buildPlayerParams.
      if(eventName.equals("android:player:mediaunload;")) {
         mediaSource = PlaybackAnalytics.buildPlayerParams(mediaObject, AppPlayerController.getInstance().audioHelper.mediaType, true);
      } else {
         mediaSource = PlaybackAnalytics.buildPlayerParams(mediaObject, AppPlayerController.getInstance().audioHelper.mediaType, false);
      }

      this.eventParams.put("player_state", mediaSource.toString());
      // eventSource becomes the GA label in SendEventTask and is left out of the stored JSON,
      // which copies every other key.
      this.eventParams.put("parameters", eventSource);
      (new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND. sendEvent is then called
               // directly on this thread rather than through the AsyncTask executor.
               android.os.Process.setThreadPriority(10);
               (StatsTracker.this.new SendEventTask()).sendEvent(StatsTracker.this.eventParams);
            } catch (Exception ex) {
               ex.printStackTrace();
            }

         }
      })).start();
   }

   /**
    * Starts the StatsTracker handler thread once and binds the handler to its looper. If no looper
    * is returned, handler stays null and scheduleFlush posts nothing.
    */
   public static void ensureHandler() {
      if(handler == null) {
         statsThread = new HandlerThread("StatsTracker", 10);
         statsThread.start();
         Looper looper = statsThread.getLooper();
         if(looper != null) {
            handler = new Handler(looper);
         }
      }

   }

   /**
    * A non-empty postfixUrl replaces the server base, so a postfix X gives X/stats.php; an empty
    * one keeps the server URL from SaavnUtils. postfixUrl must not be null.
    */
   public static void setStatsUrl(Context context, String postfixUrl) {
      statsUrl = SaavnUtils.getServerUrl(context) + "/stats.php";
      if(!postfixUrl.isEmpty()) {
         statsUrl = StringConcat.concat(postfixUrl, "/stats.php");
      }

   }

   /**
    * Wraps key and contextId in a JSON object sent as bot_src through sendEvent, whose first-colon
    * split keeps the JSON whole as the value. Non-blank data is appended after a semicolon as
    * further key:value pairs.
    */
   public static void sendContextEvent(String eventName, String key, String contextId, String data) {
      JSONObject contextJsonData = new JSONObject();

      try {
         contextJsonData.put("context", key);
         contextJsonData.put("contextId", contextId);
      } catch (JSONException ignored) {
      }

      if(StringUtils2.isNotBlank(data)) {
         sendEvent(JioSaavnSdk.getNonUiAppContext(), eventName, "", StringBuilderUtil.create("bot_src:").append(contextJsonData.toString()).append(";").append(data).toString());
      } else {
         sendEvent(JioSaavnSdk.getNonUiAppContext(), eventName, "", StringBuilderUtil.create("bot_src:").append(contextJsonData.toString()).toString());
      }

   }

   /**
    * Works like sendContextEvent, but a non-empty data object is nested as an extraInfo string;
    * data must not be null.
    */
   public static void sendContextEventWithExtra(String eventName, String context, String contextId, JSONObject data, String extraData) {
      JSONObject contextJsonData = new JSONObject();

      try {
         contextJsonData.put("context", context);
         contextJsonData.put("contextId", contextId);
         if(data.length() > 0) {
            contextJsonData.put("extraInfo", data.toString());
         }
      } catch (JSONException ex) {
         ex.printStackTrace();
      }

      if(StringUtils2.isNotBlank(extraData)) {
         sendEvent(JioSaavnSdk.getNonUiAppContext(), eventName, "", StringBuilderUtil.create("bot_src:").append(contextJsonData.toString()).append(";").append(extraData).toString());
      } else {
         sendEvent(JioSaavnSdk.getNonUiAppContext(), eventName, "", StringBuilderUtil.create("bot_src:").append(contextJsonData.toString()).toString());
      }

   }

   public static boolean setRetryPending(boolean flag) {
      retryPending = flag;
      return retryPending;
   }

   /**
    * Sets up the tracker, version string, stats URL, handler thread and event store, then
    * schedules the first flush 60 seconds ahead. With a null context only the static context is
    * set to null, and nothing else changes.
    */
   public void init(Context contextObj) {
      context = contextObj;
      if(contextObj != null) {
         analyticsTracker = GoogleAnalytics.getInstance(contextObj).newTracker("UA-XXXXXXXX-X");
         analyticsTracker.enableAdvertisingIdCollection(true);
         GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
         // GA hits are dispatched locally every 60 seconds.
         GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(60);

         try {
            appVersion = SaavnUtils.getAppNameString(context);
         } catch (Exception ignored) {
         }

         statsUrl = SaavnUtils.getServerUrl(contextObj) + "/stats.php";
         ensureHandler();
         eventStore = new EventStore(contextObj);
         scheduleFlush();
      }
   }

   /**
    * Posts flushRunnable 60 seconds ahead, creating the handler first if needed. Each call adds
    * its own post, so calling it while a run is pending leads to two runs.
    */
   public static void scheduleFlush() {
      if(handler == null) {
         ensureHandler();
      }

      if(handler != null) {
         handler.postDelayed(flushRunnable, 60000L);
      }

   }

   /**
    * Inner worker that turns one event map into a GA event and a stored JSON record;
    * doInBackground forwards to sendEvent, which sendPlayerEvent also calls directly.
    */
   public class SendEventTask extends AsyncTask {
      public Void sendEvent(HashMap<String, String>... params) {
         try {
            // Only the first map is used.
            HashMap<String, String> params_arr = params[0];
            String e = params_arr.get("ev");
            if (e == null) {
               e = "";
            }

            // Without an app context, or if init leaves context null, the event is dropped before
            // anything is stored.
            if (JioSaavnSdk.getNonUiAppContext() == null) {
               return null;
            }

            synchronized (JioSaavnSdk.lock) {
               DebugLog2.info("StatsTracker", "crit bg stuff initialized");
            }

            if (StatsTracker.analyticsTracker == null) {
               StatsTracker.this.init(JioSaavnSdk.getNonUiAppContext());
            }

            if (StatsTracker.context == null) {
               return null;
            }

            SaavnUtils.updateSession(StatsTracker.context, false);
            String network = SaavnUtils.getNetworkTypeName(StatsTracker.context);
            String networkSubType = SaavnUtils.getNetworkSubtypeName(StatsTracker.context);
            String networkName = SaavnUtils.getCarrierName(StatsTracker.context);
            String state = "logged Out";
            if (SaavnUtils.isLoggedIn()) {
               state = "logged In";
            }

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("America/Los_Angeles"));
            String timestamp = String.valueOf(calendar.getTimeInMillis());
            String proMode = SaavnUtils.getSubscriptionTier(StatsTracker.context);
            StatsTracker.analyticsTracker.set("manufacturer", Build.MANUFACTURER + ":" + Build.MODEL + ":" + Build.DISPLAY);
            StatsTracker.analyticsTracker.set("v", StatsTracker.appVersion);
            StatsTracker.analyticsTracker.set("connection_state", "Online");
            StatsTracker.analyticsTracker.set("state", state);
            StatsTracker.analyticsTracker.set("promode", proMode);
            String parameters = params_arr.get("parameters");
            if (parameters == null) {
               parameters = "";
            }

            // The name is split on colons: segment 1 is the GA category, and the action is
            // everything from the first non-empty segment after it, rejoined with colons. For
            // android:player:mediastarted::; the segments are android, player, mediastarted, an
            // empty one and ;, which gives category player and action mediastarted::;. A name with
            // no colon has no segment 1, so the exception is swallowed and the event is neither
            // sent nor stored.
            String[] segments = e.split(":");
            String category = segments[1];
            boolean started = false;
            String action = "";

            for (int index = 2; index < segments.length; ++index) {
               String str = segments[index];
               if (!started) {
                  if (!segments[index].equals("")) {
                     action = action + str;
                     started = true;
                  }
               } else {
                  action = action + ":";
                  action = action + str;
               }
            }

            // Notification-received events skip GA but are still stored below.
            if (!e.contains("notification:received")) {
               HitBuilders.EventBuilder event = (new HitBuilders.EventBuilder()).setCategory(category).setAction(action).setLabel(parameters);
               StatsTracker.analyticsTracker.send(event.build());
            }

            // Stays none if getSessionId throws.
            String deviceId = "none";
            JSONObject json = new JSONObject();
            json.put("ctx", "androidsdk");
            json.put("sub_ctx", StatsTracker.context.getPackageName());
            if (SaavnUtils.getApplicationId() != null) {
               json.put("parent_partner_id", SaavnUtils.getApplicationId());
            }

            json.put("ts", timestamp);
            json.put("ev", e);
            json.put("network_type", URLEncoder.encode(network));
            json.put("network_subtype", URLEncoder.encode(networkSubType));
            json.put("network_operator", URLEncoder.encode(networkName));
            json.put("connectivity_apn", URLEncoder.encode(SaavnUtils.getApnName(StatsTracker.context)));
            json.put("cc", URLEncoder.encode(SaavnUtils.getSimCountry(StatsTracker.context)));
            json.put("v", SaavnUtils.getAppName(StatsTracker.context));
            json.put("readable_version", StatsTracker.appVersion);
            String partnerId = SaavnUtils.getSdkLabel(StatsTracker.context);
            if (StringUtils2.isNotBlank(partnerId)) {
               json.put("partner_app_version", partnerId);
            }

            json.put("manufacturer", URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
            json.put("model", URLEncoder.encode(Build.MODEL, "UTF-8"));
            json.put("build", URLEncoder.encode(Build.DISPLAY, "UTF-8"));
            json.put("os_version", Build.VERSION.SDK_INT);

            try {
               deviceId = SaavnUtils.getSessionId(StatsTracker.context);
            } catch (Exception ignored) {
            }

            json.put("device_id", deviceId);
            json.put("state", state);
            json.put("connection_state", "Online");

            // Every map key except parameters is copied in and overwrites any field above with the
            // same name, such as state or ev.
            for (String key : params_arr.keySet()) {
               if (!key.equals("parameters")) {
                  String value = params_arr.get(key);
                  json.put(key, value);
               }
            }

            // Appending ';' lets names with or without the trailing semicolon match, so
            // android:player:progress:: and android:player:progress::; both do; for these progress
            // events the parameters string is appended to ev.
            String event = e + ";";
            if (event.contains("android:player:progress::;") || event.contains("android:player_radio:progress::;") || event.contains("android:video_player:videos:progress::;") || event.contains("android:omp:player:progress:;")) {
               e = e + parameters;
               json.put("ev", e);
            }

            if (event.contains("android:player:progress::;") || event.contains("android:player_radio:progress::;") || event.contains("android:video_player:videos:progress::;") || event.contains("android:omp:player:progress:;") || event.contains("android:get_launch:call_time;")) {
               json.put("install_referrer", SaavnUtils.installReferrer);
               json.put("session_referrer", SaavnUtils.sessionReferrer);
            }

            SaavnUtils.eventLogger.logEvent(e, params_arr, json);
            StatsTracker.eventStore.putEvent(json.toString());
            // Install events push GA hits and run a flush at once instead of waiting for the next
            // 60-second run.
            if (e.contains("android:application:install")) {
               GoogleAnalytics.getInstance(StatsTracker.context).dispatchLocalHits();
               StatsTracker.handler.postDelayed(StatsTracker.flushRunnable, 0L);
            }

            DebugLog2.info("historyevent", "History Event : " + json.toString());
         } catch (Exception ex) {
         }

         // Runs even if storing failed: if the flush loop had stopped, the flag is cleared and the
         // loop restarts 60 seconds from now.
         if (StatsTracker.retryPending) {
            StatsTracker.setRetryPending(false);
            StatsTracker.scheduleFlush();
         }

         return null;
      }

      @Override
      public Object doInBackground(Object[] params) {
         sendEvent((HashMap[]) params);
         return null;
      }
   }
}
