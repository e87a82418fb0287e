/*
 * Stand-in for Google Play services' advertising-id service, which a Robolectric host doesn't have. It is not that
 * service: as a Robolectric shadow of play-services-ads-identifier's AdvertisingIdClient (a host that runs the app
 * names it in @Config(shadows = ...)), it answers getAdvertisingIdInfo with this device's advertising id, a random id
 * made once per run as the service makes one per device, and whether the user limits ad tracking (off unless a test
 * turns it on).
 */
package deviceids;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class AdvertisingIdStandIn {

    public static final String ADVERTISING_ID = UUID.randomUUID().toString();

    public static boolean limitAdTracking;

    @Implementation
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        return new AdvertisingIdClient.Info(ADVERTISING_ID, limitAdTracking);
    }
}
