// Stand-in for Google Mobile Ads: shows no ads.
package com.google.android.gms.ads;

/**
 * A request for an ad, built with {@code new c.a().a()}. It carries nothing, since no ad is
 * ever fetched.
 */
public class c {

    private c() {
    }

    /** Builds an empty request. */
    public static class a {

        public a() {
        }

        /** Builds the request. */
        public c a() {
            return new c();
        }
    }
}
