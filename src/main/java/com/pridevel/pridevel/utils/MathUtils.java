package com.pridevel.pridevel.utils;

/**
 * Small number helpers for display.
 */
public class MathUtils {

    /**
     * Rounds up to the next multiple of five, e.g. 1 to 5, 5 to 5 and 6 to 10; 0 stays 0.
     */
    public static int roundUpToFive(int value) {
        // Negatives round toward zero, so -6 gives -5.
        return (int) Math.ceil(value / 5.0) * 5;
    }
}
