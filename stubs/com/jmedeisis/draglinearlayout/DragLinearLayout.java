// Stand-in for com.jmedeisis:draglinearlayout (not served by Maven Central): a plain LinearLayout
// whose children can be moved one place up or down; no dragging by touch.
package com.jmedeisis.draglinearlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class DragLinearLayout extends LinearLayout {

    public DragLinearLayout(Context context) {
        super(context);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Moves the child one place down (true) or up (false); a child already at that end stays.
     */
    public void moveChild(View child, boolean down) {
        int index = indexOfChild(child);
        int target = down ? index + 1 : index - 1;
        if (index < 0 || target < 0 || target >= getChildCount()) {
            return;
        }
        removeViewAt(index);
        addView(child, target);
    }
}
