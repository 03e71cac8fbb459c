package com.priredex.android;

/**
 * Attribute arrays of the app's custom views, for obtainStyledAttributes. The views read the
 * values by index, so each attribute stays at the index its view reads.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    /**
     * A zero entry is not an attribute id, so obtainStyledAttributes finds no value there; the
     * zero slots only hold the indices LeftImgButton reads in place. New attributes go into a zero
     * slot or at the end.
     */
    public static final class Styleables {

        private Styleables() {
        }

        /**
         * LeftImgButton reads indices 2, 3, 5, 6, 7, 9 and 11; the 0 entries are not read.
         */
        public static final int[] LeftImgButton = {
                0,
                0,
                R.attr.cst_left_image_button_backgroundColor,
                R.attr.cst_left_image_button_image,
                0,
                R.attr.cst_left_image_button_imageSize,
                R.attr.cst_left_image_button_text,
                R.attr.cst_left_image_button_textPrefix,
                0,
                R.attr.cst_left_image_button_textColor,
                0,
                R.attr.cst_left_image_button_textSize
        };
    }
}
