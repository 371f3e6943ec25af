/*
 * Stores per-question quiz scores in questionScoreTable and reads them back as QuestionScore
 * objects enriched with question data. listScores runs queryScores, then makes two more lookups
 * through QuestionDao for each row, one for the online question id and one for the title. It also
 * formats the stored millisecond timestamp as text. saveQuestionScore gives a score a random uuid
 * if it has none, tries an insert that is ignored on conflict, and falls back to an update keyed
 * on that uuid.
 */
package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.QuizResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class QuestionScoreDao {

    /**
     * isForSynchronisation is never read. Every score linked to the highscore is returned, in no
     * set order.
     */
    public static List<QuestionScore> getScoresForHighscore(@NonNull String highscoreId,
                                                            String isForSynchronisation){
        String selection = "question_score_corresponding_highscore = ?";
        String[] selectionArgs = new String[] {highscoreId};

        return listScores(selection, selectionArgs, null);
    }

    public static Cursor queryScores(String selection, String[] selectionArgs, String sortOrder){
        // create database instance
        SQLiteDatabase db = MainApplication.repository.getReadableDatabase();
        return db.query(
                "questionScoreTable",
                DatabaseContract.TableColumns.QUESTION_SCORE_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
    }

    /**
     * Always returns a list, never null. Both created and updated times come from the one stored
     * timestamp; for example, 0 ms formats as "1970-01-01 00:00:00" on a device set to UTC.
     */
    public static ArrayList<QuestionScore> listScores(String selection, String[] selectionArgs, String sortOrder){
        // define cursor variable
        Cursor cursor = queryScores(selection, selectionArgs, sortOrder);
        ArrayList<QuestionScore> questionScores = new ArrayList<>();

        // if the provider successfully found all data
        if(cursor != null){
            // read all data from cursor
            while(cursor.moveToNext()){
                QuestionScore questionScore = new QuestionScore();
                questionScore.uuid = cursor.getString(cursor.getColumnIndex(
                        "question_score_uuid"));
                questionScore.result = cursor.getDouble(cursor.getColumnIndex(
                        "question_score_result"
                ));
                questionScore.createdAtTime = cursor.getLong(cursor.getColumnIndex(
                        "question_score_timestamp"));

                questionScore.updatedAtTime = questionScore.createdAtTime;

                questionScore.localQuestionId = cursor.getString(cursor.getColumnIndex(
                        "question_score_corresponding_quesiton"
                ));
                // Null when the local question row is missing, while questionName in the same case
                // becomes "N/A", getQuestionTitle's default.
                questionScore.questionId = QuestionDao.getQuestionOnlineId(questionScore.localQuestionId);

                // format timestamp
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(questionScore.createdAtTime);
                questionScore.createdAt = DateFormat.format(
                        "yyyy-MM-dd HH:mm:ss",
                        calendar).toString();

                questionScore.updatedAt = questionScore.createdAt;

                Question question = new Question();
                question.localId = cursor.getString(cursor.getColumnIndex(
                        "question_score_corresponding_quesiton"));
                question.questionName = QuestionDao.getQuestionTitle(question.localId);

                questionScore.question = question;

                questionScores.add(questionScore);
            }

            // close cursor
            cursor.close();
        }

        return questionScores;
    }

    public static void saveQuestionScore(QuestionScore questionScore, QuizResult quizResult, Question question){
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("question_score_result", questionScore.result);
        values.put("question_score_timestamp", questionScore.createdAtTime);
        // The remote id is written only when known, so an update through this method never
        // overwrites a stored remote id with null.
        if(questionScore.id != null) {
            values.put("question_score_remote_id", questionScore.id);
        }
        if(questionScore.uuid == null){
            // The uuid is assigned onto the passed object, so the caller can read it afterwards,
            // and saving the same object again targets the same uuid.
            questionScore.uuid = UUID.randomUUID().toString();
        }
        values.put("question_score_uuid", questionScore.uuid);
        values.put("question_score_corresponding_quesiton", question.localId);
        values.put("question_score_corresponding_highscore", quizResult.localId);

        // insert, or update the existing row when the insert is ignored
        long rowId = db.insertWithOnConflict("questionScoreTable", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        // -1 means the insert was ignored, for example on a constraint conflict. The update then
        // rewrites the row with the same uuid. If no row has that uuid, nothing is saved.
        if(rowId == -1) {
            db.update("questionScoreTable", values,
                    "question_score_uuid = ?",
                    new String[]{questionScore.uuid});
        }
    }
}
