package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK, which is not rebuilt here: just the members that Doodlz and
 * Draw call or override. No load fails here.
 */
public class LoadAdError {
}
