/*
 * Keeps ad state in static fields shared across the app: the current activity and its contexts,
 * the ad view, listeners, ad unit, size, targeting and one AdManager instance.
 * getInstance(Activity) builds that instance on the first call and afterwards only refreshes the
 * static activity and base context. The listener fields stay null until initListeners runs on an
 * instance.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

public class AdManager {

  public static Context appContext, applicationContext;
  public static AdManagerAdView adView;
  public static AdListener adListener, secondAdListener;
  public static String adUnitId;
  public static String adSize;
  public static Activity activity;
  public static String state = "none";
  /**
   * Bound to the main looper, so anything posted here runs on the UI thread whichever thread posts
   * it.
   */
  public static Handler handler = new Handler(Looper.getMainLooper());
  public static AppEventListener customEventListener, appEventListener;
  public static DaastAdModel adEvents = new DaastAdModel();
  public static String targeting;
  public static String message = "";
  public static AdManager instance;
  public AdEventHandler eventHandler = new AdEventHandler();

  /**
   * Each call replaces all four listener fields with new objects; the two ad listeners are given
   * this instance.
   */
  public void initListeners()
  {
    adListener = new AdEventListener(this);
    customEventListener = new AppEventHandler();
    secondAdListener = new ShowcaseAdListener(this);
    appEventListener = new AppEventHandler();
  }

  /**
   * The one instance, null until an activity made it.
   */
  public static AdManager getInstance() {
    return instance;
  }

  public static AdManager getInstance(Activity activity) {
    // Lazy singleton with no locking. Later calls keep the instance but take the activity they
    // pass.
    if (instance == null)
      instance = new AdManager(activity);
    else {
      AdManager.appContext = activity.getBaseContext();
      AdManager.activity = activity;
    }
    return instance;
  }

  /**
   * The assignments go through this but land in static fields, so every caller shares them;
   * applicationContext is set only here, while later getInstance calls refresh just appContext and
   * activity.
   */
  public AdManager (Activity activity)
  {
    this.appContext = activity.getBaseContext();
    this.applicationContext = activity.getApplicationContext();
    this.activity =  activity;
  }

}
