package com.priredex.android.custom;

import android.graphics.Bitmap;

/**
 * Helpers for the full photo popup.
 */
public class PhotoPopupUtils {

    /**
     * Radius 8 gives a window of 17 pixels per pass.
     */
    private static final int BLUR_RADIUS = 8;

    /**
     * Returns a blurred copy of the bitmap (a box blur, run across the rows and then down the
     * columns); the source is not changed. Meant for small bitmaps, e.g. the 50x50 backdrop.
     */
    public static Bitmap fastblur(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // A second buffer is needed because each pixel reads neighbours that an in-place pass
        // would already have overwritten.
        int[] rows = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            boxBlur(pixels, rows, y * width, 1, width);
        }
        // The column pass reads the row-blurred values and writes the result back into pixels.
        for (int x = 0; x < width; x++) {
            boxBlur(rows, pixels, x, width, height);
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Averages each of count pixels (from start, step apart) with its neighbours up to
     * BLUR_RADIUS away on the same line; neighbours past either end repeat the end pixel.
     */
    private static void boxBlur(int[] in, int[] out, int start, int step, int count) {
        int window = 2 * BLUR_RADIUS + 1;
        for (int i = 0; i < count; i++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = i - BLUR_RADIUS; k <= i + BLUR_RADIUS; k++) {
                // Clamping repeats the end pixels: for i = 0, k runs from -8 to 0 and reads pixel
                // 0 nine times.
                int pixel = in[start + Math.min(Math.max(k, 0), count - 1) * step];
                // The unsigned shift keeps alpha at 0 to 255 instead of sign-extending it.
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            // Integer division rounds down: a window summing to 100 gives 5, and 17 pixels of 255
            // give 255.
            out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window);
        }
    }
}
