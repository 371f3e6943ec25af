package com.pridevel.pridevel.helpers;

import android.content.res.Resources;

/**
 * Converts layout sizes given in code.
 */
public class DimensionUtils {

    /**
     * Density-independent pixels to pixels at the screen's density.
     */
    public static int dpToPx(int dp) {
        // Uses the system resources rather than an activity's, and rounds, e.g. 10 dp at density
        // 1.5 gives 15 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
