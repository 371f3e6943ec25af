// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner slot that stays empty: loading an ad draws nothing.
 */
public class AdView extends View {

    /** The constructor used when the view is inflated from a layout. */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Accepts the request and shows nothing. */
    public void loadAd(AdRequest request) {
    }
}
