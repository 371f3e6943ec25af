// Stand-in for com.github.vipulasri:timelineview (not served by Maven Central): the marker and line
// drawn beside each row of a timeline list, with only the members the app calls.
package com.github.vipulasri.timelineview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a vertical line through the middle of the view with a marker centred on it. The line
 * runs the whole height of every row.
 */
public class TimelineView extends View {

    /** A row with rows above and below it. */
    public static final int NORMAL = 0;
    /** The first of several rows: no line above the marker. */
    public static final int START = 1;
    /** The last of several rows: no line below the marker. */
    public static final int END = 2;
    /** The only row: no line at all. */
    public static final int ONLYONE = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable marker;

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Which line ends a row at the given position of a list of the given size needs.
     */
    public static int getTimeLineViewType(int position, int totalSize) {
        if (totalSize == 1) {
            return ONLYONE;
        } else if (position == 0) {
            return START;
        } else if (position == totalSize - 1) {
            return END;
        }
        return NORMAL;
    }

    public void setMarker(Drawable marker) {
        this.marker = marker;
        invalidate();
    }

    public void setMarkerColor(int color) {
        if (marker != null) {
            marker = marker.mutate();
            marker.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height) / 2;
        int centerX = width / 2;
        int centerY = height / 2;
        // Drawn whole whatever the row's type; the library omits the parts the type constants
        // describe.
        canvas.drawLine(centerX, 0, centerX, height, linePaint);
        if (marker != null) {
            marker.setBounds(centerX - size / 2, centerY - size / 2, centerX + size / 2, centerY + size / 2);
            marker.draw(canvas);
        }
    }
}
