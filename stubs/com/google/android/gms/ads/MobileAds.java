// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Entry point of the ads service. Nothing is set up, since no ad is ever fetched.
 */
public class MobileAds {

    private MobileAds() {
    }

    /** Accepts the app id and does nothing with it. */
    public static void initialize(Context context, String appId) {
    }
}
