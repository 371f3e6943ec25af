package com.pridevel.pridevel.account;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.database.DatabaseHelper;

/**
 * Data access for courses.
 */
public class CourseDao {

    /**
     * A null courseId returns every course sorted by name descending; otherwise just that course.
     * Uses the shared repository database; the caller owns and must close the returned cursor.
     */
    public static Cursor getCourseCursor(Context context, String courseId){

        SQLiteDatabase db = MainApplication.repository.getReadableDatabase();

        // query database for Courses
        String sortOrder = "course_name DESC";
        String selection = null;
        String[] selectionArgs = null;
        if(courseId != null){
            selection = "_id = ?";
            selectionArgs = new String[] {courseId};
        }
        return db.query(
                "courseTable",
                DatabaseContract.TableColumns.COURSE_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
    }

    public static void deleteCourse(String courseId, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // The id is concatenated into the where clause, so it must be a plain numeric string.
        db.delete("courseTable", "_id = " + courseId, null);
    }
}
