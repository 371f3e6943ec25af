/*
 * Robolectric tests drive the local course screens, ViewCourseActivity, its LessonsFragment,
 * NewLessonActivity and ViewLessonActivity, against the app's SQLite tables. The helpers addCourse
 * and addLesson write rows the way the app's own screens do and return their _id strings. open
 * passes a course id under the indexTag extra to launch the course screen. Each test then reads
 * the views, clicks through to the next activity, and checks table contents with count. The
 * asserted counts cover whole tables, so each test depends on starting with no rows of its own.
 */
package com.pridevel.pridevel.scenes.lessons;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.BlockDao;
import com.pridevel.pridevel.account.LessonDao;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.model.ContentBlock;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.scenes.blocks.ViewLessonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewCourseActivityTest {

    /** A courseTable row, as NewCourseActivity writes it; returns its _id. */
    public static String addCourse(String name) {
        // Only the name and a fixed category are set. insert returns the new row id as a long, or
        // -1 if the insert fails, so a failed insert comes back as "-1" and not as an exception.
        ContentValues values = new ContentValues();
        values.put("course_name", name);
        values.put("course_category_name", "History");
        return String.valueOf(new DatabaseHelper(context()).getWritableDatabase().insert("courseTable", null, values));
    }

    /** A lesson saved as NewLessonActivity saves it; returns its _id. */
    public static String addLesson(String courseId, String name) {
        // The Course carries only localId, the single field this helper gives saveLesson to tie
        // the lesson to its course.
        Course course = new Course();
        course.localId = courseId;
        Lesson lesson = new Lesson();
        lesson.name = name;
        lesson.course = course;
        LessonDao.saveLesson(context(), lesson);
        // saveLesson returns a boolean and not the id, so the id is read back. The last row of the
        // course's lessons is taken as the one just saved, which relies on that cursor listing the
        // newest lesson last.
        Cursor cursor = LessonDao.getLessonsByCourse(context(), courseId);
        cursor.moveToLast();
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        cursor.close();
        return id;
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static int count(String table) {
        // Counts every row of the table by materialising a SELECT *. The table name is
        // concatenated into the SQL, so callers pass only fixed table names.
        Cursor cursor = new DatabaseHelper(context()).getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    static ViewCourseActivity open(String courseId) {
        // The indexTag string resource is the extra key that carries the course _id. setup() takes
        // the activity through create, start and resume, so its views and list are ready when it
        // returns.
        Intent intent = new Intent().putExtra(context().getString(R.string.indexTag), courseId);
        return Robolectric.buildActivity(ViewCourseActivity.class, intent).setup().get();
    }

    @Test
    public void listsLessonsInOrderAndOpensOne() {
        String courseId = addCourse("Rome");
        String first = addLesson(courseId, "Kings");
        addLesson(courseId, "Republic");
        ViewCourseActivity activity = open(courseId);

        // The action bar title comes from the course_name written by addCourse.
        assertEquals("Rome", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Rows are read by child position, so child 0 is Kings, the first lesson saved. The shown
        // order is 1-based: Kings shows "1" and Republic "2", while addsLessonAtEndAndRenamesIt
        // finds lesson_order 1 stored for a second lesson.
        assertEquals("Kings", ((TextView) list.getChildAt(0).findViewById(R.id.titleTV)).getText().toString());
        assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.lessonOrderTV)).getText().toString());
        assertEquals("Republic", ((TextView) list.getChildAt(1).findViewById(R.id.titleTV)).getText().toString());
        assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.lessonOrderTV)).getText().toString());

        // Clicking a row should start ViewLessonActivity with that lesson's _id under the same
        // indexTag key.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewLessonActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(first, next.getStringExtra(activity.getString(R.string.indexTag)));
    }

    @Test
    public void newLessonSavedCompleteIsMarkedComplete() {
        // A current player row has to exist first. With isComplete set, the test expects
        // saveLesson to add exactly one row to join_user_lesson_table.
        ContentValues player = new ContentValues();
        player.put("player_name", "Ann");
        player.put("player_is_current", 1);
        new DatabaseHelper(context()).getWritableDatabase().insert("playerTable", null, player);
        Lesson lesson = new Lesson();
        lesson.name = "Pharaohs";
        lesson.course = new Course();
        lesson.course.localId = addCourse("Egypt");
        lesson.isComplete = true;

        assertTrue(LessonDao.saveLesson(context(), lesson));
        assertEquals(1, count("join_user_lesson_table"));
    }

    @Test
    public void listsLessonsOfCourseSetBeforeTheFragmentsView() {
        String courseId = addCourse("Egypt");
        addLesson(courseId, "Pharaohs");
        // courseId is assigned before the fragment is added, so it is already set when the
        // fragment builds its view. commitNow runs the transaction at once, so lessonList has its
        // adapter when the assertion runs.
        LessonsFragment fragment = new LessonsFragment();
        fragment.courseId = courseId;
        open(courseId).getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(1, fragment.lessonList.getAdapter().getItemCount());
    }

    @Test
    public void showsNoLessonsText() {
        // A course with no lessons should show the warning text and hide the list.
        ViewCourseActivity activity = open(addCourse("Empty"));

        TextView empty = activity.findViewById(R.id.noLessonsWarningTV);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(empty.getText().toString().startsWith("You haven't made any lessons yet."));
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void deletesCourseWithItsLessonsAndBlocks() {
        // Builds the course to delete with one lesson and one block, plus a second course and
        // lesson that must survive the delete.
        String courseId = addCourse("Gone");
        String lessonId = addLesson(courseId, "Only");
        ContentBlock block = new ContentBlock();
        block.htmlContent = "text";
        block.lesson = new Lesson();
        block.lesson.id = lessonId;
        BlockDao.saveBlock(context(), block);
        String keptCourse = addCourse("Kept");
        addLesson(keptCourse, "Stays");
        ViewCourseActivity activity = open(courseId);

        // Delete asks for confirmation. The positive button confirms, and idleMainLooper runs any
        // work that was posted to the main thread before the checks.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        // There were 2 courses, 2 lessons and 1 block. Only the kept course's rows remain: 1, 1
        // and 0.
        assertEquals(1, count("courseTable"));
        assertEquals(1, count("lessonTable"));
        assertEquals(0, count("blockTable"));
    }

    @Test
    public void addsLessonAtEndAndRenamesIt() {
        String courseId = addCourse("Greece");
        addLesson(courseId, "Athens");
        ViewCourseActivity course = open(courseId);
        // The fab starts NewLessonActivity with the course id under "courseUnderEditing", not
        // under indexTag.
        course.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(course).getNextStartedActivity();
        assertEquals(courseId, add.getStringExtra("courseUnderEditing"));

        // With no name typed, saving shows a toast and the screen stays open.
        NewLessonActivity empty = Robolectric.buildActivity(NewLessonActivity.class, add).setup().get();
        empty.findViewById(R.id.fab_new_quiz_android).performClick();
        assertEquals("You did not enter a lesson name.", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // A fresh activity is built from the same intent, so the refused attempt leaves nothing
        // behind.
        NewLessonActivity activity = Robolectric.buildActivity(NewLessonActivity.class, add).setup().get();
        ((EditText) activity.findViewById(R.id.quizTitleField)).setText("Sparta");
        activity.findViewById(R.id.fab_new_quiz_android).performClick();
        assertTrue(activity.isFinishing());
        Cursor lessons = LessonDao.getLessonsByCourse(context(), courseId);
        assertEquals(2, lessons.getCount());
        lessons.moveToLast();
        assertEquals("Sparta", lessons.getString(lessons.getColumnIndex("lesson_name")));
        // The new lesson goes after Athens. Its stored lesson_order is 1, so stored order counts
        // from 0.
        assertEquals(1, lessons.getInt(lessons.getColumnIndex("lesson_order")));
        String lessonId = lessons.getString(lessons.getColumnIndex("_id"));
        lessons.close();

        Intent view = new Intent().putExtra(context().getString(R.string.indexTag), lessonId);
        ViewLessonActivity lesson = Robolectric.buildActivity(ViewLessonActivity.class, view).setup().get();
        // The edit menu on the lesson screen starts NewLessonActivity with the lesson already
        // loaded, which the prefilled "Sparta" confirms.
        shadowOf(lesson).clickMenuItem(R.id.action_edit);
        Intent rename = shadowOf(lesson).getNextStartedActivity();
        NewLessonActivity edit = Robolectric.buildActivity(NewLessonActivity.class, rename).setup().get();
        EditText name = edit.findViewById(R.id.quizTitleField);
        assertEquals("Sparta", name.getText().toString());
        name.setText("Corinth");
        edit.findViewById(R.id.fab_new_quiz_android).performClick();

        // Renaming updates the row in place. The id, course and order stay the same, and
        // lessonTable still holds 2 rows.
        Cursor renamed = LessonDao.getLessonById(context(), lessonId);
        renamed.moveToFirst();
        assertEquals("Corinth", renamed.getString(renamed.getColumnIndex("lesson_name")));
        assertEquals(courseId, renamed.getString(renamed.getColumnIndex("lesson_corresponding_course")));
        assertEquals(1, renamed.getInt(renamed.getColumnIndex("lesson_order")));
        renamed.close();
        assertEquals(2, count("lessonTable"));
    }
}
