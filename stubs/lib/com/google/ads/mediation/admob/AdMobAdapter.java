// Stand-in for Google Mobile Ads' AdMobAdapter: callers only name the class, as the key of the
// network extras on an ad request.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
