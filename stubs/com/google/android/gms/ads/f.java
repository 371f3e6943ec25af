// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen (interstitial) ad. Loading does nothing, so it never becomes loaded and
 * showing it does nothing.
 */
public class f {

    private String adUnitId;
    private a listener;

    public f(Context context) {
    }

    /** Sets the ad unit id. */
    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Loads an ad: does nothing. */
    public void a(AdRequest request) {
    }

    /** Sets the listener for ad events; it is never called, as no ad ever loads. */
    public void a(a listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and ready to show: never. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad: does nothing, as none is ever loaded. */
    public void b() {
    }
}
