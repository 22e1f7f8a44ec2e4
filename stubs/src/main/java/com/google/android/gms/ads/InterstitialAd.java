/*
 * show fires onAdOpened and onAdClosed in one synchronous call and needs another loadAd before the
 * next show; a real interstitial closes only when the user dismisses it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the mobile ads SDK, which is not rebuilt here: just the members that Doodlz and
 * Draw call or override. An ad counts as loaded as soon as it is asked for; showing it
 * reports opened, then closed.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The listener, which may be set after this call, hears of the load from the main looper.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdLoaded();
            }
        });
    }

    /**
     * Whether an ad is loaded and not shown yet.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad.
     */
    public void show() {
        if (!loaded)
            return;
        loaded = false;
        if (adListener != null) {
            adListener.onAdOpened();
            adListener.onAdClosed();
        }
    }
}
