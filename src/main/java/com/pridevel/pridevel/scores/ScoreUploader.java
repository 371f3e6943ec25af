/*
 * Sends the current player's unuploaded high scores for one quiz and stores the results the server
 * returns. uploadScores reads the player id from PlayerTable and the token from AuthDao, and posts
 * a ScoresRequest through ScoresApi. In the async callback it saves each returned QuizResult with
 * HighScoreTable and its question scores with QuestionScoreDao. Server timestamps become epoch
 * milliseconds before saving, and the listener gets the HTTP status or -1.
 */
package com.pridevel.pridevel.scores;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.account.QuestionScoreDao;
import com.pridevel.pridevel.network.ApiClient;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.model.User;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.ParametersAreNonnullByDefault;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScoreUploader extends ApiClient {
    private Call<ArrayList<QuizResult>> scoresCall;

    public ScoreUploader(Context context) {
        super(context);
    }

    /**
     * onlineQuizId goes into the request, while localQuizId picks which local scores to send and
     * links the saved results. With no current player, nothing is sent and the listener is never
     * called.
     */
    public void uploadScores(@NonNull String onlineQuizId, @NonNull final String localQuizId, @NonNull final Context context, final ScoreUploadListener listener){
        ScoresApi scoresApi = apiRetrofit.create(ScoresApi.class);
        String token = AuthDao.accessToken;
        ScoresRequest body = new ScoresRequest();

        // The User and Quiz built here only carry local ids into the save calls.
        final User user = new User();
        user.localId = PlayerTable.getCurrentPlayerId();

        if (user.localId != null) {
            body.highscores = HighScoreTable.getUnuploadedScores(context, user.localId, localQuizId);
            body.quizId = onlineQuizId;

            final Quiz quiz = new Quiz();
            quiz.localId = localQuizId;

            scoresCall = scoresApi.postScores("Bearer " + token, body);

            scoresCall.enqueue(new Callback<ArrayList<QuizResult>>() {
                @Override
                public void onResponse(@ParametersAreNonnullByDefault Call<ArrayList<QuizResult>> call, @ParametersAreNonnullByDefault Response<ArrayList<QuizResult>> response) {
                    // Null for a non-2xx reply or an empty body, in which case nothing is saved.
                    ArrayList<QuizResult> onlineScores = response.body();

                    if (onlineScores != null) {
                        for (QuizResult onlineHighScore : onlineScores) {
                            // The pattern has no zone, so parse reads each value in the device's
                            // default time zone and getTime gives epoch millis for that local
                            // time.
                            DateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            Date createdAtDate = null;

                            try {
                                createdAtDate = sourceFormat.parse(onlineHighScore.createdAt);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // On a parse failure, start and end keep the values the server object
                            // had. The reply gives one timestamp, so start and end are set equal.
                            if (createdAtDate != null) {
                                onlineHighScore.startTime = createdAtDate.getTime();
                                onlineHighScore.endTime = onlineHighScore.startTime;
                            }

                            // The saved row is what the question scores below are attached to.
                            QuizResult savedHighScore = HighScoreTable.saveScore(onlineHighScore, user, quiz);

                            List<QuestionScore> questionScores = onlineHighScore.questionScores;
                            if (questionScores != null) {
                                for (QuestionScore onlineQuestionScore : questionScores) {
                                    createdAtDate = null;

                                    try {
                                        createdAtDate = sourceFormat.parse(onlineQuestionScore.createdAt);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    if (createdAtDate != null) {
                                        onlineQuestionScore.createdAtTime = createdAtDate.getTime();
                                        onlineQuestionScore.updatedAtTime = onlineQuestionScore.createdAtTime;
                                    }

                                    Question question = new Question();
                                    // Scores name questions by online id, and this maps each to a
                                    // local id. A null result means the question isn't stored
                                    // locally.
                                    question.localId = QuestionDao.getQuestionIdByOnlineId(onlineQuestionScore.questionId);

                                    // Only keep scores for questions that exist locally
                                    if (question.localId != null) {
                                        QuestionScoreDao.saveQuestionScore(onlineQuestionScore, savedHighScore, question);
                                    }
                                }
                            }
                        }
                    }

                    // The status is reported whether or not a body arrived. For example, a 401
                    // reply saves nothing and reports 401.
                    if (listener != null) {
                        listener.onUploaded(context, response.code());
                    }
                }

                @Override
                public void onFailure(@ParametersAreNonnullByDefault Call<ArrayList<QuizResult>> call, @ParametersAreNonnullByDefault Throwable t) {
                    if (listener != null) {
                        listener.onUploaded(context, -1);
                    }
                }
            });
        }
    }
}
