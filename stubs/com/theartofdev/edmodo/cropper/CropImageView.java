// Stand-in for the unserved Android Image Cropper library (com.theartofdev.edmodo): the option
// enums its callers name.
package com.theartofdev.edmodo.cropper;

/**
 * Holds the option types callers pass to the {@link CropImage} builder. The stand-in crop has no
 * UI, so these options have no effect.
 */
public final class CropImageView {

    private CropImageView() {
    }

    /** When crop guidelines are shown. */
    public enum c_2 {
        /**
         * This stub keeps one value, but the library's enum has more.
         */
        ON_TOUCH
    }

    /** The shape of the crop window. */
    public enum b_2 {
        OVAL
    }
}
