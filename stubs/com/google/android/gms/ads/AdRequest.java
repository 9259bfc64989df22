// Stand-in for the unserved Google Mobile Ads library (play-services-ads): AdRequest.
package com.google.android.gms.ads;

/**
 * Stand-in ad request: carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    /** Builds an empty request. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
