/*
 * Shows the per-question outcome of one quiz result passed in the "scoreModel" intent extra. On
 * each onStart it gathers the question scores: from QuestionScoreDao when the result has a local
 * id, or from the result itself otherwise. It then shows them through a ScoreDetailAdapter or
 * shows the empty view. Done, back and home all end in finish.
 */
package com.pridevel.pridevel.sceneScore.sceneScoreDetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.QuestionScoreDao;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.application.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class ScoreDetailActivity extends BaseActivity {

    /**
     * Set once from the intent in onCreate and read by loadQuestionScores.
     */
    private QuizResult scoreModel;

    /**
     * Kept across onStart calls; each call replaces it only in a branch that finds a source.
     */
    private ArrayList<QuestionScore> questionScores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);

        setSupportActionBar(findViewById(R.id.toolbar));
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        Intent data = getIntent();
        Serializable scoreModelSerializable = data.getSerializableExtra("scoreModel");
        if (scoreModelSerializable != null) {
            scoreModel = (QuizResult) scoreModelSerializable;
        }

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishScreen();
            }
        });
    }

    private void finishScreen() {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Loading in onStart rereads the stored question scores each time the screen becomes
        // visible.
        loadQuestionScores();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finishScreen();
    }

    private void loadQuestionScores() {
        // Load scores for the quiz score
        if (scoreModel.localId != -1L) {
            String selection = "question_score_corresponding_highscore = " + scoreModel.localId;
            questionScores = QuestionScoreDao.listScores(selection, null, null);
        } else if (scoreModel.questionScores != null) {
            // A result that was never stored (an online quiz) carries its own question scores.
            questionScores = new ArrayList<>(scoreModel.questionScores);
        }

        ListView listView = findViewById(R.id.lvItems);
        TextView emptyView = findViewById(R.id.empty);

        // A null or empty list shows the empty view in place of the list.
        if (questionScores != null && questionScores.size() > 0) {

            ScoreDetailAdapter adapter = new ScoreDetailAdapter(getBaseContext(), questionScores);
            listView.setAdapter(adapter);

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {

            // Home goes through onBackPressed, the same path as the back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
