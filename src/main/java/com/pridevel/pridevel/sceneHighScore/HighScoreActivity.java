/*
 * Shows the high scores for one quiz. onCreate reads a quiz index and an optional list of online
 * scores from the launching intent. onStart then calls loadScores, which queries stored scores for
 * that quiz and shows them in preference to the online list. If neither list has entries, a toast
 * says there are no high scores, and the done button closes the screen.
 */
package com.pridevel.pridevel.sceneHighScore;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.sceneScore.HighScoreAdapter;
import com.pridevel.pridevel.application.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class HighScoreActivity extends BaseActivity {


    private SharedPreferences      preferences;
    SharedPreferences.Editor editor;
    private ArrayList<QuizResult> offlineScores;
    private ArrayList<QuizResult> onlineScores;
    /**
     * Holds -2 when the intent carried no quiz index, which makes loadScores skip the stored-score
     * query.
     */
    private int                mOfflineQuizDbIndex;
    Boolean      isCreated = false;
    Boolean isReady = false;


    /** Loads the stored or passed-in scores and shows them in the list */
    private void loadScores() {

        // When the index is -2, no query runs and offlineScores keeps whatever it held before,
        // which is null on the first load.
        if (mOfflineQuizDbIndex != -2) {

            String selector = "score_corresponding_quiz = "
                    + mOfflineQuizDbIndex;
            offlineScores = HighScoreTable.loadScores(getBaseContext(), selector, null, true, false, null);
        }

        // set listview adapter

        ListView scoresListView = findViewById(R.id.lvItems);

        // Stored scores take priority, and the return stops the online list from replacing them
        // once they are shown.
        if (offlineScores != null && offlineScores.size() > 0) {
            HighScoreAdapter offlineScoreAdapter = new HighScoreAdapter(getBaseContext(),
                    offlineScores, this);
            scoresListView.setAdapter(offlineScoreAdapter);
            return;
        }
        if (onlineScores != null && onlineScores.size() > 0) {
            HighScoreAdapter onlineScoreAdapter = new HighScoreAdapter(getBaseContext(),
                    onlineScores, this);
            scoresListView.setAdapter(onlineScoreAdapter);
            return;
        }

        // Reached only when both lists are null or empty, so the list view keeps no new adapter.
        Toast.makeText(this,
                R.string.no_high_scores, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_score);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // get preferences and edit
        preferences = getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();

        preferences.getBoolean("userHasPurchasedProfessionalUpgrade", false);
        isCreated = true;



        // retrieve extras
        Intent intent = getIntent();
        // -2 is the fallback when the extra is absent, matching the check in loadScores.
        mOfflineQuizDbIndex = intent.getIntExtra("mOfflineQuizDbIndex", -2);

        Serializable onlineScoreList = intent.getSerializableExtra("mOnlineScoreModel");
        // The cast is unchecked; it assumes the sender stored an ArrayList of QuizResult under
        // "mOnlineScoreModel".
        if (onlineScoreList != null) onlineScores = (ArrayList<QuizResult>) onlineScoreList;

        // Close the screen when the done button is tapped.

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here rather than in onCreate reruns the query each time the screen becomes
        // visible again, after onCreate has set the index.
        loadScores();
    }
}
