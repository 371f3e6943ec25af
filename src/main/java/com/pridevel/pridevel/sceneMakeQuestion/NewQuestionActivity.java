/*
 * Activity that only applies the base activity's setup and shows the new-question layout.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.os.Bundle;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.application.BaseActivity;

public class NewQuestionActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_question);
    }
}
