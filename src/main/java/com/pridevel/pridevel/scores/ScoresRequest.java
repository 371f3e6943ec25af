/*
 * Body of the score upload. Gson writes its two fields under the keys highscores and quiz_id.
 */
package com.pridevel.pridevel.scores;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.pridevel.pridevel.model.QuizResult;

import java.util.ArrayList;

public class ScoresRequest {
    @SerializedName("highscores")
    @Expose
    public ArrayList<QuizResult> highscores;

    @SerializedName("quiz_id")
    @Expose
    public String quizId;
}
