// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

/**
 * A request for an ad. It carries nothing, since no ad is ever fetched.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty request. */
    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
