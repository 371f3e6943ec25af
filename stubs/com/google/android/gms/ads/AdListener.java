// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

/**
 * Listener for interstitial ad events; callers override the events they care about. Since the
 * stand-in never loads an ad, none of these is ever called.
 */
public abstract class AdListener {

    /** The ad was opened. */
    public void onAdOpened() {
    }

    /** An ad failed to load, with an error code. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** An ad was loaded. */
    public void onAdLoaded() {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The user left the app through the ad. */
    public void onAdLeftApplication() {
    }
}
