/*
 * Input filter that accepts an edit only when the field's resulting text parses as an integer
 * within two bounds given as strings.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.text.InputFilter;
import android.text.Spanned;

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
            // The text the field would hold after the edit: the new text replaces dest's range
            // dstart..dend. Typing "5" before "12" tests 512.
            int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
            if (isInRange(minValue, maxValue, input)) {
                return null;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Returning "" drops the inserted text, so empty, sign-only or out-of-range results are
        // refused; a pure deletion still removes its range.
        return "";

    }

    private boolean isInRange(int min, int max, int input) {
        // Bounds work in either order, so min 10, max 1 still accepts 5; equal bounds accept only
        // that value.
        return max > min ? input >= min && input <= max : input >= max && input <= min;
    }

}
