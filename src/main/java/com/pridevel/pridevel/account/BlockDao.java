package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.model.ContentBlock;
import com.pridevel.pridevel.model.Lesson;

/**
 * Data access for content blocks; results are ordered by block_order so blocks come back in lesson
 * sequence.
 */
public class BlockDao {


    /**
     * Uses the shared repository database; the caller owns and must close the returned cursor.
     */
    private static Cursor queryBlocks(Context context, String selection, String[] selectionArgs) {
        SQLiteDatabase db = MainApplication.repository.getReadableDatabase();

        // query database for Blocks
        String orderBy = "block_order ASC";
        return db.query(
                "blockTable",
                DatabaseContract.TableColumns.BLOCK_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);
    }

    public static Cursor getBlocksByLesson(Context context, @NonNull String lessonId){
        String selection = "block_corresponding_lesson = ?";
        String[] selectionArgs = new String[] {lessonId};
        return queryBlocks(context, selection, selectionArgs);
    }

    public static Cursor getBlockById(Context context, @NonNull String blockId){
        String selection = "_id = ?";
        String[] selectionArgs = new String[] {blockId};
        return queryBlocks(context, selection, selectionArgs);
    }

    /**
     * Updates when localId is set, otherwise inserts at the end of the lesson.
     */
    public static void saveBlock(Context context, ContentBlock contentBlock){
        // create access to database
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // create ContentValues object filled with given object's data
        ContentValues values = new ContentValues();
        values.put("block_html_content", contentBlock.htmlContent);
        values.put("block_video_url", contentBlock.videoUri);
        // A null quiz or lesson leaves that foreign key unset, so an update keeps the old value.
        if(contentBlock.quiz != null){
            values.put("block_corresponding_resource", contentBlock.quiz.localId);
        }
        if(contentBlock.lesson != null) {
            values.put("block_corresponding_lesson", contentBlock.lesson.id);
        }

        // if Block object already has a local Id
        if(contentBlock.localId != null){
            // update existing row with values
            // define selection
            String selection = "_id = " + contentBlock.localId;

            // update to assigned table with new values
            db.update("blockTable", values, selection, null);
        } else /* If the new Block does not already have a local Id*/{
            // The new block's order equals the current count, e.g. three existing blocks (0, 1, 2)
            // give the new one 3; this needs a non-null lesson.
            values.put("block_order", countBlocksInLesson(context, contentBlock.lesson));
            // save a new row with given values
            db.insert("blockTable", null, values);
        }
        databaseHelper.close();
    }

    public static void deleteBlock(Context context, @NonNull String blockId){
        String selection =  "_id = ?";
        String[] selectionArgs = new String[]{blockId};

        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // Deleting leaves a gap in block_order values of the remaining blocks; ordering still
        // works since only relative order is used.
        db.delete("blockTable", selection, selectionArgs);
        databaseHelper.close();
    }

    /**
     * Throws if lesson is null, since lesson.id is read directly.
     */
    public static int countBlocksInLesson(Context context,
                                          Lesson lesson){
        Cursor cursor = getBlocksByLesson(context, lesson.id);
        int numRows = cursor.getCount();
        cursor.close();
        return numRows;
    }
}
