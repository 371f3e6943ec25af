/*
 * Tests course creation and editing through NewCourseActivity, reached from the main menu by way
 * of MyCoursesActivity, or from ViewCourseActivity's edit menu. fillIn types a name, presses the
 * fab and picks a category row. course reads the stored courses through CourseDao and positions
 * the cursor on the first row. After a save, the tests check the toast, whether the screen is
 * finishing, and the course_name and course_category_name columns.
 */
package com.pridevel.pridevel.scenes.mainMenu.myCourses;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.CourseDao;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewCourseActivityTest {

    /** Types the name, accepts it and picks the category at the given row. */
    static void fillIn(NewCourseActivity activity, String name, int categoryRow) {
        ((EditText) activity.findViewById(R.id.quizTitleField)).setText(name);
        // The fab is pressed before the category click, and the tests check isFinishing only after
        // both steps.
        activity.findViewById(R.id.fab_new_quiz).performClick();
        ListView categories = activity.findViewById(R.id.newQuizCategoriesListView);
        // performItemClick needs a row view, a position and an id. getView builds the row view,
        // and the row index also serves as the id.
        categories.performItemClick(categories.getAdapter().getView(categoryRow, null, categories), categoryRow, categoryRow);
    }

    private static Cursor course() {
        // moveToFirst puts the cursor on the first course. With no rows, only getCount can be
        // read, which is all refusesEmptyName uses. Callers close the cursor.
        Cursor cursor = CourseDao.getCourseCursor(org.robolectric.RuntimeEnvironment.getApplication(), null);
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void createsCourseFromMyCoursesAndOpensIt() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.mainMenuMyCourses).performClick();
        ActivityController<MyCoursesActivity> myCourses =
                Robolectric.buildActivity(MyCoursesActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        ListView list = myCourses.get().findViewById(R.id.myCoursesList);
        assertEquals(View.VISIBLE, myCourses.get().findViewById(R.id.myCoursesEmptyText).getVisibility());

        myCourses.get().findViewById(R.id.myCoursesNewCourse).performClick();
        NewCourseActivity activity = Robolectric.buildActivity(NewCourseActivity.class,
                shadowOf(myCourses.get()).getNextStartedActivity()).setup().get();
        // Category row 6 is stored as "Languages"; editsInfoOfSameCourse shows row 2 stored as
        // "Film".
        fillIn(activity, "Spanish", 6);

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.course_created), ShadowToast.getTextOfLatestToast());
        Cursor cursor = course();
        assertEquals(1, cursor.getCount());
        assertEquals("Spanish", cursor.getString(cursor.getColumnIndex("course_name")));
        assertEquals("Languages", cursor.getString(cursor.getColumnIndex("course_category_name")));
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        cursor.close();

        // Pausing and resuming MyCoursesActivity reloads its list, and after that the new course
        // shows up as its single entry.
        myCourses.pause().resume();
        assertEquals(1, list.getAdapter().getCount());
        // Unlike fillIn, this passes the adapter's own item id for row 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(myCourses.get()).getNextStartedActivity();
        assertEquals(ViewCourseActivity.class.getName(), open.getComponent().getClassName());
        // Opening a course passes its _id under indexTag, the key that ViewCourseActivity reads.
        assertEquals(id, open.getStringExtra(activity.getString(R.string.indexTag)));
    }

    @Test
    public void refusesEmptyName() {
        NewCourseActivity activity = Robolectric.buildActivity(NewCourseActivity.class).setup().get();
        activity.findViewById(R.id.fab_new_quiz).performClick();

        assertEquals(activity.getString(R.string.you_did_not_enter_a_course_title), ShadowToast.getTextOfLatestToast());
        // When the name is refused, the name-entry row stays visible, the screen stays open and no
        // course is saved.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.enterQuizLabelRow).getVisibility());
        assertFalse(activity.isFinishing());
        assertEquals(0, course().getCount());
    }

    @Test
    public void editsInfoOfSameCourse() {
        NewCourseActivity create = Robolectric.buildActivity(NewCourseActivity.class).setup().get();
        // Category row 1 is picked here; its name is not checked.
        fillIn(create, "Old", 1);
        Cursor cursor = course();
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        cursor.close();

        Intent intent = new Intent().putExtra(create.getString(R.string.indexTag), id);
        ViewCourseActivity view = Robolectric.buildActivity(ViewCourseActivity.class, intent).setup().get();
        // The course screen's edit menu starts NewCourseActivity with the course loaded, so the
        // name field already shows "Old".
        shadowOf(view).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(view).getNextStartedActivity();
        NewCourseActivity activity = Robolectric.buildActivity(NewCourseActivity.class, edit).setup().get();
        assertEquals("Old", ((EditText) activity.findViewById(R.id.quizTitleField)).getText().toString());
        fillIn(activity, "New", 2);

        assertEquals(activity.getString(R.string.course_edited), ShadowToast.getTextOfLatestToast());
        cursor = course();
        // Editing updates the existing row: there is still one course, with the same _id, the new
        // name and the category from row 2.
        assertEquals(1, cursor.getCount());
        assertEquals(id, cursor.getString(cursor.getColumnIndex("_id")));
        assertEquals("New", cursor.getString(cursor.getColumnIndex("course_name")));
        assertEquals("Film", cursor.getString(cursor.getColumnIndex("course_category_name")));
        cursor.close();
    }
}
