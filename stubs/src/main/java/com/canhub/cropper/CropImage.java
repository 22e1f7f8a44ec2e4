/*
 * Aspect stays 1 by 1 unless setAspectRatio changes it; getActivityResult keeps the Intent as
 * given, so getUriContent needs a non-null Intent.
 */
package com.canhub.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the image cropper's CropImage, with just the calls that Doodlz makes. It hands the
 * work on to the system's image picker, with the crop extras, for request code 203; the answer
 * is the picked image's URI.
 */
public class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult(data);
    }

    public static class ActivityBuilder {
        private int aspectX = 1;
        private int aspectY = 1;

        /**
         * The aspect ratio of the crop.
         */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /**
         * Starts the pick; the result comes to the activity's onActivityResult.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("image/*")
                    .putExtra("crop", "true")
                    .putExtra("aspectX", aspectX)
                    .putExtra("aspectY", aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {
        private final Intent data;

        ActivityResult(Intent data) {
            this.data = data;
        }

        /**
         * The image's URI.
         */
        public Uri getUriContent() {
            return data.getData();
        }
    }
}
