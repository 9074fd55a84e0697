package com.solverex.util;

import android.content.Context;

/**
 * dp to px conversion and the screen size in pixels.
 * The four conversion names are the same operation; callers use all of them.
 */
public class DensityUtils {

    /**
     * Screen size in pixels, set by AngApplication.onCreate in the main process.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Rounds to the nearest pixel, e.g. 70 dp at density 1.5 gives 105 px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dipToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }
}
