// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

/**
 * Listener for interstitial ad events; callers override the events they care about. Since the
 * stand-in never loads an ad, none of these is ever called.
 */
public abstract class a {

    /** An ad event. */
    public void a() {
    }

    /** An ad failed to load, with an error code. */
    public void a(int errorCode) {
    }

    /** An ad event. */
    public void b() {
    }

    /** The ad was closed. */
    public void c() {
    }

    /** An ad event. */
    public void d() {
    }
}
