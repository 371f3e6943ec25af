/*
 * Records that the current player completed a lesson by adding a row to join_user_lesson_table.
 * markLessonCompleted reads the current player and the lesson and calls insertUserLessonJoin only
 * when both rows exist. insertUserLessonJoin opens its own DatabaseHelper for the write and closes
 * it afterwards.
 */
package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.database.DatabaseHelper;

public class UserLessonJoinDao {

    public static void insertUserLessonJoin(final Context context, final String lessonId, final String playerRemoteId){
        // create access to database
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // create ContentValues object filled with given object's data
        ContentValues joinValues = new ContentValues();
        joinValues.put("join_corresponding_user", playerRemoteId);
        joinValues.put("join_corresponding_lesson", lessonId);

        // save new
        db.insert("join_user_lesson_table", null, joinValues);
        databaseHelper.close();
    }

    /**
     * Returns true whenever a current player row exists, even if the lesson lookup finds nothing
     * and no row is inserted; it returns false only when there is no current player. Each
     * successful call inserts another join row.
     */
    public static boolean markLessonCompleted(final Context context, final String lessonId){
        Boolean success = false;

        Cursor currentPlayerCursor = PlayerTable.getCurrentPlayerCursor();
        if(currentPlayerCursor.moveToFirst()) {
            Cursor lessonCursor = LessonDao.getLessonById(context, lessonId);
            if(lessonCursor.moveToFirst()) {
                String playerRemoteId = currentPlayerCursor.getString(
                        currentPlayerCursor.getColumnIndex("player_remote_id"));

                String localLessonId = lessonCursor.getString(
                        lessonCursor.getColumnIndex("_id"));
                insertUserLessonJoin(context, localLessonId, playerRemoteId);
            }
            // The lesson cursor is closed whether or not its row was found, and the player cursor
            // is closed below on both paths.
            lessonCursor.close();

            success = true;
        }
        currentPlayerCursor.close();

        return success;
    }
}
