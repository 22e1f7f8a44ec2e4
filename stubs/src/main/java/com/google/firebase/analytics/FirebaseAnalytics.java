/*
 * getInstance returns a new object on each call, unlike the real shared instance.
 */
package com.google.firebase.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not rebuilt here: the one member that Draw calls.
 */
public final class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
