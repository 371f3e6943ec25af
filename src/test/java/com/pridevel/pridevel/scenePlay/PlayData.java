/*
 * Test helpers that write quiz data straight into the app's writable database through
 * MainApplication.repository, so tests can set up questions, answers, players and past scores
 * without the editor screens. question and player return the new row id, which callers pass on to
 * answer and score. score does not insert raw rows: it goes through HighScoreTable and
 * QuestionScoreDao. It saves the quiz result first and then one question score for each question
 * id, linked to the result that was returned.
 */
package com.pridevel.pridevel.scenePlay;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.account.QuestionScoreDao;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.model.User;

/** Rows as the quiz editor and the players screen store them. */
public class PlayData {

    private static SQLiteDatabase db() {
        return MainApplication.repository.getWritableDatabase();
    }

    /**
     * Inserts a question with an empty explanation and seconds in its time column; the returned id
     * is the row id from insert, cast to int, which is -1 if the insert fails.
     */
    public static int question(int quizId, String title, String type, int seconds) {
        ContentValues values = new ContentValues();
        values.put("question_title", title);
        values.put("question_corresponding_quiz", quizId);
        values.put("type", type);
        values.put("time", seconds);
        values.put("question_explanation", "");
        return (int) db().insert("questionTable", null, values);
    }

    /** text, second half, is-true, is-blank and order number; null leaves a column unset. */
    public static void answer(int questionId, String text, String secondHalf, Integer isTrue, Integer isBlank, Integer order) {
        ContentValues values = new ContentValues();
        values.put("answer_text", text);
        values.put("answer_text_second_half", secondHalf);
        values.put("answer_is_true_value", isTrue);
        values.put("answer_is_blank", isBlank);
        values.put("answer_order_number", order);
        values.put("answer_type", 0);
        values.put("answer_corresponding_question", questionId);
        db().insert("answerTable", null, values);
    }

    /**
     * playing and current are 0/1 flags; the returned row id is what tests pass wherever a player
     * id is needed.
     */
    public static int player(String name, int playing, int current) {
        ContentValues values = new ContentValues();
        values.put("player_name", name);
        values.put("player_is_playing_value", playing);
        values.put("player_is_current", current);
        return (int) db().insert("playerTable", null, values);
    }

    /** A saved score as the play screen stores it, with a result for each question given. */
    public static QuizResult score(int quizId, int playerId, int correct, long time, int[] questionIds, double... results) {
        QuizResult result = new QuizResult();
        result.numberCorrect = correct;
        // Wrong count is fixed at zero; only the correct count and start time come from the
        // caller.
        result.numberWrong = 0;
        result.startTime = time;
        User user = new User();
        user.localId = String.valueOf(playerId);
        Quiz quiz = new Quiz();
        quiz.localId = String.valueOf(quizId);
        // saveScore returns the result the question scores must be linked to, so the reassignment
        // has to happen before the loop.
        result = HighScoreTable.saveScore(result, user, quiz);
        // results is read in step with questionIds and needs at least as many values; for example
        // ids {wrong, right} with -1.0 and 1.0 record a miss and then a hit.
        for (int i = 0; i < questionIds.length; i++) {
            QuestionScore questionScore = new QuestionScore();
            questionScore.result = results[i];
            // Each question score takes the result's start time as its creation time.
            questionScore.createdAtTime = time;
            Question question = new Question();
            question.localId = String.valueOf(questionIds[i]);
            QuestionScoreDao.saveQuestionScore(questionScore, result, question);
        }
        return result;
    }
}
