// Stand-in for the unserved Google Mobile Ads library (play-services-ads): AdView.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in banner view: usable in XML layouts, shows and loads nothing.
 */
public class AdView extends View {

    /**
     * Unlike the Google Mobile Ads AdView, this view never requests or shows a banner.
     */
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Does nothing. */
    public void loadAd(AdRequest request) {
    }

    /** Does nothing. */
    public void resume() {
    }

    /** Does nothing. */
    public void pause() {
    }

    /** Does nothing. */
    public void destroy() {
    }
}
