/*
 * toBuilder copies both fields so a configuration can be changed and rebuilt; an unset tag stays 0
 * here, where the real SDK uses -1 for unspecified.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK, which is not rebuilt here: just the members that Doodlz and
 * Draw call or override.
 */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final int tag;
    private final String maxAdContentRating;

    private RequestConfiguration(Builder builder) {
        tag = builder.tag;
        maxAdContentRating = builder.maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tag).setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        private int tag;
        private String maxAdContentRating;

        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String maxAdContentRating) {
            this.maxAdContentRating = maxAdContentRating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
