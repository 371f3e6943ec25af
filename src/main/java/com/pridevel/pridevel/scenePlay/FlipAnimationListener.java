/*
 * Drives a card flip from a ValueAnimator. Each update turns the animated fraction into a Y
 * rotation and a scale. The front view is shown up to the halfway point and the back view after
 * it. The constructor hides the back view before the animation starts, and isBackShowing records
 * which side setBackShowing last made visible.
 */
package com.pridevel.pridevel.scenePlay;

import android.animation.ValueAnimator;
import android.view.View;

public class FlipAnimationListener implements ValueAnimator.AnimatorUpdateListener {

//------------------- Fields -------------------

    private final View frontView;
    private final View backView;
    /**
     * Lets the side switch go through setBackShowing only once per crossing of the halfway point.
     */
    private boolean isBackShowing;

//------------------- Constructors -------------------

    /**
     * Standard constructor, it expects two views which are being swapped
     */
    public FlipAnimationListener(View frontView, View backView) {

        this.frontView = frontView;
        this.backView = backView;
        this.backView.setVisibility(View.GONE);

    }

//------------------- Methods -------------------

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {

        float v = animation.getAnimatedFraction();
        float normalizedTime = v - 0.5f;
        // The parabola shrinks the card while it is edge-on: fraction 0 gives 1.5*0.25+0.625 =
        // 1.0, fraction 0.5 gives 0.625, and fraction 1 gives 1.0 again.
        float scale = 1.5f * normalizedTime * normalizedTime + 0.625f;

        if (v <= 0.5f) { // First half of the flip shows the front view
            backView.setVisibility(View.GONE);
            frontView.setVisibility(View.VISIBLE);
            // The front view turns from 0 to 90 degrees and is edge-on at the midpoint.
            frontView.setRotationY(v * 180);
            frontView.setScaleX(scale);
            frontView.setScaleY(scale);

            if (isBackShowing)
                setBackShowing(false);
        } else {
            backView.setVisibility(View.VISIBLE);
            frontView.setVisibility(View.GONE);
            // The back view starts at -90 degrees just after the midpoint (-180+90) and ends at 0,
            // facing forward.
            backView.setRotationY(-180 + 180 * v);
            backView.setScaleX(scale);
            backView.setScaleY(scale);

            if (!isBackShowing)
                setBackShowing(true);
        }
    }

    private void setBackShowing(boolean showBack) {

        isBackShowing = showBack;
        frontView.setVisibility(showBack ? View.GONE : View.VISIBLE);
        backView.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

}
