/*
 * Declares the score upload endpoint: it posts a ScoresRequest with a bearer header and returns
 * the server's list of quiz results.
 */
package com.pridevel.pridevel.scores;

import com.pridevel.pridevel.model.QuizResult;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ScoresApi {
    @POST("resource/scores")
    Call<ArrayList<QuizResult>> postScores(@Header("Authorization") String authorizationString,
                                            @Body ScoresRequest body);
}
