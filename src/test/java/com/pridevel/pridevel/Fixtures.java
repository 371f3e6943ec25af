/*
 * Test helpers that seed and read the app's SQLite database through MainApplication.repository.
 * quiz and question add rows that the quiz-editing screens later load, and makePro stores a
 * current player marked professional. rows flattens any query result into strings, which tests
 * compare with assertEquals. Every helper writes at once, so the order of calls decides the order
 * of row ids.
 */
package com.pridevel.pridevel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.model.User;

import java.util.ArrayList;
import java.util.List;

/** Rows the quiz-editing tests start from, written the way the app writes them. */
public class Fixtures {

    /**
     * Saves through QuizEntryTable, then returns the highest _id in entry. That is the row just
     * added, provided nothing inserts in between.
     */
    public static int quiz(String title) {
        QuizEntryTable.saveEntry(title, "Geography", true, -2);
        return (int) DatabaseUtils.longForQuery(MainApplication.repository.getReadableDatabase(), "SELECT max(_id) FROM entry", null);
    }

    /** A question with one answer; returns its _id. */
    public static long question(int quizId, String title, String type, String answer) {
        // Writes directly with ContentValues, fixing the time at 30 seconds. The answer is linked
        // through the id that insert returned and is marked correct with 1.
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("question_title", title);
        values.put("question_corresponding_quiz", quizId);
        values.put("type", type);
        values.put("time", 30);
        long id = db.insert("questionTable", null, values);
        ContentValues answerValues = new ContentValues();
        answerValues.put("answer_text", answer);
        answerValues.put("answer_is_true_value", 1);
        answerValues.put("answer_corresponding_question", id);
        db.insert("answerTable", null, answerValues);
        return id;
    }

    /** A signed-in player made professional as UpgradeActivity does after a purchase. */
    public static void makePro(Context context) {
        User user = new User();
        user.name = "Pro";
        user.id = "7";
        // The player is saved as current first, because setProfessional is applied to the current
        // player's id.
        PlayerTable.savePlayer(context, user, true);
        PlayerTable.setProfessional(context, PlayerTable.getCurrentPlayerId(), true);
    }

    /** Each row of a query as "col=value|col=value". */
    public static List<String> rows(String sql, String... args) {
        // Every column is read as a string, so a NULL column prints as "null"; a row with a null
        // second column reads "a=x|b=null".
        Cursor cursor = MainApplication.repository.getReadableDatabase().rawQuery(sql, args);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // A separator goes before every column after the first, so columns a and b read
                // "a=1|b=2".
                row.append(i == 0 ? "" : "|").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
            }
            rows.add(row.toString());
        }
        cursor.close();
        return rows;
    }
}
