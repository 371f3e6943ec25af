package com.pridevel.pridevel.sceneMakeQuestion;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Rejects any edit whose resulting number falls outside the inclusive range between the two
 * bounds, which may be given in either order.
 */
public class RangeInputFilter implements InputFilter {
    private int minValue;
    private int maxValue;

    public RangeInputFilter(String min, String max){
        minValue = Integer.parseInt(min);
        maxValue = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {
            // Appends the new text to the current text, so this only checks edits at the end of
            // the field. A paste of "5" into "12" tests 125.
            int input = Integer.parseInt(dest.toString() + source.toString());
            if (isInRange(minValue, maxValue, input)) {
                return null;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Returning an empty string drops the typed characters, which also happens for non-numeric
        // or overflowing input.
        return "";

    }

    private boolean isInRange(int min, int max, int input) {
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }

}
