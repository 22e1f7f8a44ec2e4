/*
 * The builder drops both settings, so every built request carries nothing.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK, which is not rebuilt here: just the members that Doodlz and
 * Draw call or override.
 */
public class AdRequest {
    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
