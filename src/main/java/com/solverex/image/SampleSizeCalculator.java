package com.solverex.image;

import android.graphics.BitmapFactory;

/**
 * Chooses how much to shrink a picture while decoding it.
 */
public class SampleSizeCalculator {

    /**
     * Returns the largest power of two that still leaves the picture at least reqWidth wide and
     * reqHeight high. options must hold the picture's size from a decode with
     * inJustDecodeBounds set. For example, 3000 x 4000 with 720 x 1280 gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
