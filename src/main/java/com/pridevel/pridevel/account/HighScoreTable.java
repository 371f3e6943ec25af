/*
 * Reads and writes quiz score rows in the local SQLite table "highScoreTable" through the shared
 * database held by MainApplication.repository. The two player-and-quiz lookups go through
 * loadScores, which turns each row into a QuizResult. It can also copy in the player's name and
 * remote id from "playerTable" and attach per-question scores from QuestionScoreDao. saveScore
 * keys each row by a UUID: it assigns one if missing, then inserts or updates depending on whether
 * getScoreByUuid finds a row, so saving the same QuizResult again does not add a second row.
 * deleteScoresForQuiz removes a quiz's scores and then tells sync listeners.
 */
package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.pridevel.pridevel.database.DatabaseContract.TableColumns;
import com.pridevel.pridevel.data.listener.SyncNotifier;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.application.MainApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

public class HighScoreTable {

    /**
     * Returns scores that have no score_remote_id yet, oldest first, with player details loaded so
     * each result carries the player's remote id in userId.
     */
    public static ArrayList<QuizResult> getUnuploadedScores(@NonNull Context context, @NonNull String playerId, @NonNull String quizId){
        return loadScores(context, "score_corresponding_player = ? AND score_corresponding_quiz = ? AND score_remote_id IS NULL", new String[]{playerId, quizId}, true, true, "score_timestamp ASC");
    }

    /**
     * Uses the same player and quiz filter but keeps rows that already have a remote id, and skips
     * player details, so user and userId stay unset.
     */
    public static ArrayList<QuizResult> getScoresForPlayer(@NonNull Context context, @NonNull String playerId, @NonNull String quizId){
        return loadScores(context, "score_corresponding_player = ? AND score_corresponding_quiz = ? ", new String[]{playerId, quizId}, false, true, "score_timestamp ASC");
    }

    /**
     * where and args go straight to SQLiteDatabase.query, and a null order falls back to highest
     * score_value first. The two Boolean flags are unboxed, so passing null throws. When nothing
     * matches, the result is an empty list, not null.
     */
    public static ArrayList<QuizResult> loadScores(Context context, String where, String[] args, Boolean includePlayerDetails, Boolean includeQuestionScores, String order) {
        ArrayList<QuizResult> scores = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = MainApplication.repository.getReadableDatabase();
        if(order == null){
            order = "score_value DESC";
        }
        Cursor cursor = sqLiteDatabase.query(
                "highScoreTable",
                TableColumns.SCORE_COLUMNS,
                where,
                args,
                null,
                null,
                order
        );
        if(null != cursor){
            while (cursor.moveToNext()) {
                QuizResult quizResult = new QuizResult();
                if(includePlayerDetails) {
                    User user = new User();
                    // Runs a separate playerTable query for every score row, using the score's
                    // player column as the player's _id.
                    int playerId = cursor.getInt(cursor.getColumnIndexOrThrow("score_corresponding_player"));
                    String playerSelection = "_id = " + playerId;
                    Cursor playerCursor = sqLiteDatabase.query("playerTable", TableColumns.PLAYER_COLUMNS, playerSelection, null, null, null, null);
                    // A player row with that _id must exist; reading from a cursor that has no row
                    // throws.
                    playerCursor.moveToFirst();
                    user.name = playerCursor.getString(playerCursor.getColumnIndexOrThrow("player_name"));
                    quizResult.user = user;
                    quizResult.userId = playerCursor.getString(playerCursor.getColumnIndexOrThrow("player_remote_id"));
                    playerCursor.close();
                }
                quizResult.localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                quizResult.numberCorrect = cursor.getInt(cursor.getColumnIndexOrThrow("score_number_correct"));
                quizResult.numberWrong = cursor.getInt(cursor.getColumnIndexOrThrow("score_number_incorrect"));
                quizResult.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("score_timestamp"));
                // The table stores only one timestamp, so end time is set equal to start time and
                // any duration worked out from the result is zero.
                quizResult.endTime = quizResult.startTime;
                quizResult.uuid = cursor.getString(cursor.getColumnIndexOrThrow("score_uuid"));
                quizResult.questionCount = cursor.getDouble(cursor.getColumnIndexOrThrow("score_total_count"));
                // Calendar uses the device's default time zone, so the same stored millis can
                // format to different strings on different devices; HH gives 24-hour time.
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(quizResult.startTime);
                String dateString = DateFormat.format("yyyy-MM-dd HH:mm:ss", calendar).toString();
                quizResult.updatedAt = dateString;
                quizResult.createdAt = dateString;

                if(includeQuestionScores) {
                    // Question scores are looked up by this score's local row id, passed as text.
                    quizResult.questionScores = QuestionScoreDao.getScoresForHighscore(String.valueOf(quizResult.localId), null);
                }
                scores.add(quizResult);
            }
            cursor.close();
        }
        return scores;
    }

    /**
     * Returns an open cursor over every row with this uuid; the caller must close it.
     */
    public static Cursor getScoreByUuid(@NonNull String uuid) {
        return queryHighScores("score_uuid = ? ", new String[]{uuid}, null);
    }

    /**
     * A non-null order is treated as a bare column name and gets " ASC" appended. A null order
     * leaves SQLite's default row order.
     */
    private static Cursor queryHighScores(String selection, String[] selectionArgs, String order) {
        if(null!=order) {
            order = order + " ASC";
        }
        return MainApplication.repository.getReadableDatabase().query(
                "highScoreTable",
                TableColumns.SCORE_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                order
        );
    }

    /**
     * Returns -1 when no row has this uuid. When several rows match, it returns the id of the
     * first row.
     */
    public static long getScoreIdByUuid(@NonNull String uuid) {
        Cursor cursor = getScoreByUuid(uuid);
        long id = -1;
        if(null != cursor){
            if(cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }
        return id;
    }

    /**
     * Writes uuid and localId back into the passed score, and returns that same object.
     */
    public static QuizResult saveScore(QuizResult score, User player,
                                       Quiz quiz) {
        SQLiteDatabase sqLiteDatabase = MainApplication.repository.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("score_number_correct", score.numberCorrect);
        values.put("score_number_incorrect", score.numberWrong);
        // score_value holds the percentage, which is the column loadScores sorts on by default;
        // loadScores never reads it back into the result.
        values.put("score_value", score.percentage);
        values.put("score_corresponding_player", player.localId);
        values.put("score_corresponding_quiz", quiz.localId);
        values.put("score_timestamp", score.startTime);
        values.put("score_total_count", score.questionCount);

        // score_remote_id is only written when the remote id is known, so a later save with a null
        // id leaves an existing remote id on the row unchanged.
        if(score.id != null) {
            values.put("score_remote_id", score.id);
        }

        if(score.uuid == null) {
            score.uuid = UUID.randomUUID().toString();
        }
        values.put("score_uuid", score.uuid);

        // Looks up the row by UUID to choose between insert and update, since the UUID, not
        // localId, identifies the row.
        Cursor cursor = getScoreByUuid(score.uuid);

        if(cursor == null || !cursor.moveToNext()) {
            // Insert the new row, returning the primary key value of the new row
            score.localId = sqLiteDatabase.insertWithOnConflict("highScoreTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            // We already have a record, update
            String selection = "score_uuid = ?";
            sqLiteDatabase.update("highScoreTable", values, selection, new String[]{score.uuid});
            // A localId of -1 means the caller did not know the row id, so it is read back by UUID
            // after the update.
            if(score.localId == -1) {
                score.localId = getScoreIdByUuid(score.uuid);
            }
        }

        if(null!=cursor) cursor.close();
        return score;
    }

    public static void deleteScoresForQuiz(Context context, String quizId){
        MainApplication.repository.getWritableDatabase().delete("highScoreTable", "score_corresponding_quiz = ?", new String[]{quizId});
        // Listeners are notified after the delete, even when no rows matched quizId.
        SyncNotifier.notifyListenersOnMainThread(context);
    }
}
