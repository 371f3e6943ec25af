/*
 * Reads and writes answer rows in answerTable through the shared repository database. One method
 * returns a cursor of distinct answers for a question, which the caller must close. The other
 * stores an online id on one existing row, choosing one of two id columns by the answer's
 * matching-column flag.
 */
package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.model.Answer;

public class AnswerDao {

    /*
        Gets Cursor containing list of all answers with given question as parent
     */
    public static Cursor getAnswersForQuestion(int questionId){
        // create database instance
        SQLiteDatabase db = MainApplication.repository.getReadableDatabase();

        // The numeric id goes straight into the where clause, so no selection arguments are
        // passed; for example, 7 gives "answer_corresponding_question = 7".
        String selection = "answer_corresponding_question = " + questionId;

        // query database for Answers
        return db.query(
                true, // distinct
                "answerTable",
                DatabaseContract.TableColumns.ANSWER_COLUMNS,
                selection,
                null,
                null,
                null,
                null,
                null);
    }

    public static void saveAnswerOnlineId(String onlineId, String answerId, Answer answer){
        String selection = "_id = " + answerId;

        ContentValues values = new ContentValues();

        // Only the exact string "1" picks the second-half column. Null or any other value writes
        // answer_online_id instead.
        if(answer.isInSecondMatchingColumn != null && answer.isInSecondMatchingColumn.equals("1")){
            values.put("answer_online_id_second_half", onlineId);
        } else{
            values.put("answer_online_id", onlineId);
        }

        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        // Changes only the row whose _id equals answerId. If no row matches, nothing is written,
        // and the affected-row count is not checked.
        db.update("answerTable", values, selection, null);
    }
}
