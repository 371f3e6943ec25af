/*
 * Base activity that plays slide animations on every screen change. startActivity and finish each
 * call the platform method and then the matching hook, and subclasses may override either hook to
 * change or drop the animation.
 */
package com.pridevel.pridevel.application;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.pridevel.pridevel.R;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    public void finish() {
        super.finish();

        // overridePendingTransition only takes effect right after finish or startActivity, so the
        // hook must follow the super call.
        overrideFinishTransition();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);

        overrideStartTransition();
    }

    protected void overrideStartTransition() {
        overridePendingTransition(R.animator.slide_from_right, R.animator.slide_to_left);
    }

    protected void overrideFinishTransition() {
        overridePendingTransition(R.animator.slide_from_left, R.animator.slide_to_right);
    }

}
