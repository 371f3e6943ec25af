/*
 * Lets SpeechPlayer mark the part of a TextView being spoken, and clear that mark when speech goes
 * idle.
 */
package com.pridevel.pridevel.speech;

import android.widget.TextView;

public interface HighlightListener {
    void highlightRange(TextView textView, int startOffset, int endOffset, int frame);
    void clearHighlight(TextView textView);
}
