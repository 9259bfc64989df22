// Stand-in for the unserved Google Mobile Ads library (play-services-ads): MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in ads SDK entry point: initializes nothing.
 */
public class MobileAds {

    private MobileAds() {
    }

    /** Does nothing. */
    public static void initialize(Context context, String applicationId) {
    }
}
