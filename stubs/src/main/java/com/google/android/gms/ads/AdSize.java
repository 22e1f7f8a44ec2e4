/*
 * Height is always 50 dp scaled by density (100 px at density 2), whatever the width, while the
 * real SDK's smart and adaptive banners vary their height.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads SDK, which is not rebuilt here: just the members that Doodlz and
 * Draw call or override. A banner has the width asked for and a plain height.
 */
public class AdSize {
    private static final int BANNER_HEIGHT_DP = 50;

    /**
     * A banner as wide as its parent.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1);

    private final int widthDp;

    private AdSize(int widthDp) {
        this.widthDp = widthDp;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize(widthDp);
    }

    /**
     * The banner's height in pixels.
     */
    public int getHeightInPixels(Context context) {
        return (int) (BANNER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The banner's width in pixels, or -1 for the parent's width.
     */
    int widthPixels(Context context) {
        return widthDp < 0 ? -1 : (int) (widthDp * context.getResources().getDisplayMetrics().density);
    }
}
