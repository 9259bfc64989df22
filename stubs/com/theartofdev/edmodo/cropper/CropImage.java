// Stand-in for the unserved Android Image Cropper library (com.theartofdev.edmodo): the crop
// request builder and its result.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts {@link CropImageActivity} with request code 203 and reads its result. Only the aspect
 * ratio affects the crop; the other options (guidelines, shape, colours, widths) are accepted
 * and ignored.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_ASPECT_X = "aspectX";
    static final String EXTRA_ASPECT_Y = "aspectY";
    static final String EXTRA_ERROR = "error";

    private CropImage() {
    }

    /** Starts a crop request for the image at source. */
    public static Builder a(Uri source) {
        return new Builder(source);
    }

    /** Reads the result intent of the crop activity; null when there is none. */
    public static ActivityResult a(Intent data) {
        if (data == null) {
            return null;
        }
        return new ActivityResult(data.getData(), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** Options of one crop request. */
    public static final class Builder {

        private final Uri source;
        private int aspectX;
        private int aspectY;

        Builder(Uri source) {
            this.source = source;
        }

        /**
         * In the Android Image Cropper library these option setters change the crop screen; here
         * each returns the builder unchanged.
         */
        public Builder a(CropImageView.c_2 guidelines) {
            return this;
        }

        public Builder a(CropImageView.b_2 shape) {
            return this;
        }

        public Builder a(int color) {
            return this;
        }

        public Builder b(int color) {
            return this;
        }

        public Builder c(int color) {
            return this;
        }

        public Builder a(float width) {
            return this;
        }

        public Builder b(float width) {
            return this;
        }

        public Builder c(float width) {
            return this;
        }

        /** Crops the largest centred rectangle of this aspect ratio. */
        public Builder a(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /** Starts the crop activity for a result with request code 203. */
        public void a(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The outcome of a crop. */
    public static final class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /** The file Uri of the cropped image. */
        public Uri b() {
            return uri;
        }

        /** The error of a failed crop, or null. */
        public Exception c() {
            return error;
        }
    }
}
