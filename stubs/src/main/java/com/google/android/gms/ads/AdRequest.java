package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK, which is not rebuilt here: just the members that Doodlz and
 * Draw call or override.
 */
public class AdRequest {
    public static class Builder {
        public Builder a(boolean flag) {
            return this;
        }

        public Builder b(String testDevice) {
            return this;
        }

        public AdRequest a() {
            return new AdRequest();
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
