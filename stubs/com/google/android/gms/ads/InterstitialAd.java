// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen (interstitial) ad. Loading does nothing, so it never becomes loaded and
 * showing it does nothing.
 */
public class InterstitialAd {

    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        // May be set again here; the library throws on a second set.
        this.adUnitId = adUnitId;
    }

    /** Loads an ad: does nothing. */
    public void loadAd(AdRequest request) {
    }

    /** Sets the listener for ad events; it is never called, as no ad ever loads. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and ready to show: never. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad: does nothing, as none is ever loaded. */
    public void show() {
    }
}
