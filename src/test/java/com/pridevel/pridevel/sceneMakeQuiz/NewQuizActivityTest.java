/*
 * Tests NewQuizActivity under Robolectric for creating a quiz, refusing an empty title and editing
 * an existing entry. Most cases go through fillIn, which types a title, presses the floating
 * button and picks a category row. The stored entry is then checked through a QuizEntryTable
 * cursor. The creation case starts from the main menu and afterwards checks that the menu lists
 * the new quiz.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewQuizActivityTest {

    /** Enters the title, accepts it and picks the category at the given row. */
    private static void fillIn(NewQuizActivity activity, String title, int categoryRow) {
        ((EditText) activity.findViewById(R.id.quizTitleField)).setText(title);
        // The title is accepted first; the category list is used only after that.
        activity.findViewById(R.id.fab_new_quiz).performClick();
        ListView categories = activity.findViewById(R.id.newQuizCategoriesListView);
        // performItemClick needs a row view, so one is built from the adapter for the position,
        // and the position is passed again as the id.
        categories.performItemClick(categories.getAdapter().getView(categoryRow, null, categories), categoryRow, categoryRow);
    }

    /**
     * Leaves the cursor on its first row, and callers must close it. On an empty table moveToFirst
     * returns false, and the column reads that follow would throw.
     */
    private static Cursor entries() {
        Cursor cursor = QuizEntryTable.getAllEntries();
        cursor.moveToFirst();
        return cursor;
    }

    @Test
    public void createsQuizFromMainMenuAndListsIt() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.mainMenuNewQuiz).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        NewQuizActivity activity = Robolectric.buildActivity(NewQuizActivity.class, intent).setup().get();

        ListView categories = activity.findViewById(R.id.newQuizCategoriesListView);
        // The expected category comes from the tag of row 1's title view, so the test compares
        // against the adapter's own value.
        String category = (String) categories.getAdapter().getView(1, null, categories).findViewById(R.id.title).getTag();
        fillIn(activity, "Capitals", 1);

        // Picking a category finishes the activity and stores exactly one entry, with isQuiz equal
        // to 1.
        assertTrue(activity.isFinishing());
        Cursor cursor = entries();
        assertEquals(1, cursor.getCount());
        assertEquals("Capitals", cursor.getString(cursor.getColumnIndex("title")));
        assertEquals(category, cursor.getString(cursor.getColumnIndex("category")));
        assertEquals(1, QuizEntryTable.getIsQuiz(cursor));
        cursor.close();

        // The main menu is still alive and must now list the new quiz.
        ListView quizzes = menu.findViewById(R.id.mainMenuQuizList);
        assertEquals(1, quizzes.getAdapter().getCount());
    }

    @Test
    public void refusesEmptyTitle() {
        NewQuizActivity activity = Robolectric.buildActivity(NewQuizActivity.class).setup().get();
        activity.findViewById(R.id.fab_new_quiz).performClick();

        assertEquals(activity.getString(R.string.you_did_not_enter_a_quiz_title_root), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, QuizEntryTable.getAllEntries().getCount());
    }

    @Test
    public void editsTitleAndCategoryOfSameRow() {
        // One entry is stored directly and its id is read back, so the edit can be matched to that
        // same row.
        QuizEntryTable.saveEntry("Old", "Biology", true, -2);
        Cursor cursor = entries();
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();

        Intent intent = new Intent().putExtra("quizUnderEditing", id);
        NewQuizActivity activity = Robolectric.buildActivity(NewQuizActivity.class, intent).setup().get();
        assertEquals("Old", ((EditText) activity.findViewById(R.id.quizTitleField)).getText().toString());
        // Row 2 is expected to map to "Film". The update must keep the id and replace both title
        // and category rather than add a second entry.
        fillIn(activity, "New", 2);

        cursor = entries();
        assertEquals(1, cursor.getCount());
        assertEquals(id, cursor.getInt(cursor.getColumnIndex("_id")));
        assertEquals("New", cursor.getString(cursor.getColumnIndex("title")));
        assertEquals("Film", cursor.getString(cursor.getColumnIndex("category")));
        cursor.close();
    }
}
