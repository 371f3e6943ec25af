package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;

/**
 * Data access for lessons; results come back ordered by lesson_order.
 */
public class LessonDao {

    private static Cursor queryLessons(Context context, String selection, String[] selectionArgs) {
        SQLiteDatabase db = MainApplication.repository.getReadableDatabase();

        // query database for Lessons
        String orderBy = "lesson_order ASC";
        return db.query(
                "lessonTable",
                DatabaseContract.TableColumns.LESSON_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                orderBy);
    }

    public static Cursor getLessonsByCourse(Context context, @NonNull String courseId){
        String selection = "lesson_corresponding_course = ?";
        String[] selectionArgs = new String[] {courseId};
        return queryLessons(context, selection, selectionArgs);
    }

    public static Cursor getLessonById(Context context, @NonNull String lessonId){
        String selection = "_id = ?";
        String[] selectionArgs = new String[] {lessonId};
        return queryLessons(context, selection, selectionArgs);

    }

    /**
     * Saves or updates a new or existing Lesson object.
     * @param context The caller of this method.
     * @param lesson The new or existing Lesson object to be saved or updated.
     */
    public static boolean saveLesson(Context context, Lesson lesson){
        // Stays true unless a completion mark is requested and fails.
        Boolean userHasCompletedLesson = true;

        // create access to database
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        // create ContentValues object filled with given object's data
        ContentValues values = new ContentValues();
        // Null name or course keeps the existing column values on update.
        if(lesson.name != null) {
            values.put("lesson_name", lesson.name);
        }
        if(lesson.course != null){
            if(lesson.course.localId != null) {
                values.put("lesson_corresponding_course", lesson.course.localId);
            }
        }
        // if Lesson object already has a local Id
        if(lesson.id != null){
            // With nothing to change, the update is skipped; an empty ContentValues update would
            // fail.
            if(values.size() > 0) {
                // update existing row with values
                // define selection
                String selection = "_id = " + lesson.id;

                // update to assigned table with new values
                db.update("lessonTable", values, selection, null);
            }
        }
        else /* If the new Lesson does not already have a local Id*/{
            // Order equals the current lesson count, e.g. two lessons give the new one order 2;
            // needs a non-null course.
            values.put("lesson_order", countLessonsInCourse(context, lesson.course));

            // save a new row with given values
            lesson.id = String.valueOf(db.insert("lessonTable", null, values));
        }

        // Completion is recorded in the join table after the lesson row is written, so a new
        // lesson has its id.
        if(lesson.isComplete != null && lesson.isComplete){
            userHasCompletedLesson = UserLessonJoinDao.markLessonCompleted(context, lesson.id);
        }
        databaseHelper.close();

        return userHasCompletedLesson;
    }

    private static int countLessonsInCourse(Context context, Course course){
        int numRows;

        // Throws if course is null.
        Cursor cursor = getLessonsByCourse(context, course.localId);
        numRows = cursor.getCount();

        cursor.close();

        return numRows;
    }

    public static void deleteLesson(String lessonId, Context context){
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        String[] selectionArgs = new String[]{lessonId};
        db.delete("lessonTable", "_id = ?", selectionArgs);
        databaseHelper.close();
    }
}
