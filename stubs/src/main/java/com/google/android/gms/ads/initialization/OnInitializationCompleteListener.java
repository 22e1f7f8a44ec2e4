/*
 * Called by MobileAds.initialize once initialization ends.
 */
package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the mobile ads SDK, which is not rebuilt here: just the members that Doodlz and
 * Draw call or override.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
