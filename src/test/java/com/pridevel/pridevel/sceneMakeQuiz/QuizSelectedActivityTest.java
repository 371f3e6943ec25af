/*
 * Tests QuizSelectedActivity, the question list of one quiz, by reaching it the way the main menu
 * does, after seeding quizzes and questions through Fixtures. The cases cover listing and sorting,
 * the empty warning, adding by question type on tall and small screens, the pro gate on speech
 * recognition, editing or deleting a row, and the quiz menu. openFromMainMenu keeps the menu
 * activity in a field so the delete test can check the menu too. rows and titles skip the list's
 * header and footer positions. click idles the main looper after a dialog button so its effects
 * land before the next assertion.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class QuizSelectedActivityTest {

    /**
     * Set on each openFromMainMenu call. The quiz-delete test reads it afterwards, so it holds the
     * menu that started the activity under test.
     */
    private MainMenuActivity mainMenu;

    /** Opens the quiz the way the main menu does: choose it, then "edit". */
    private QuizSelectedActivity openFromMainMenu(int quizId) {
        mainMenu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ListView quizzes = mainMenu.findViewById(R.id.mainMenuQuizList);
        // A row is matched when its view id equals the quiz id, and it is clicked with that id as
        // the item id. If no row matches, nothing is selected and the extra assertion below fails.
        for (int i = 0; i < quizzes.getAdapter().getCount(); i++) {
            View row = quizzes.getAdapter().getView(i, null, quizzes);
            if (row.getId() == quizId) {
                quizzes.performItemClick(row, i, quizId);
            }
        }
        mainMenu.findViewById(R.id.mainMenuEditQuiz).performClick();
        Intent intent = shadowOf(mainMenu).getNextStartedActivity();
        // The default of -1 makes a missing dBRowSelected extra fail the comparison.
        assertEquals(quizId, intent.getIntExtra("dBRowSelected", -1));
        QuizSelectedActivity activity = Robolectric.buildActivity(QuizSelectedActivity.class, intent).setup().get();
        // Idling after setup lets work posted during creation finish before the list is read.
        idleMainLooper();
        return activity;
    }

    /**
     * Returns only the question rows: adapter position i maps to list index i - 1.
     */
    private static List<View> rows(QuizSelectedActivity activity) {
        ListView list = activity.findViewById(R.id.lvItems);
        List<View> rows = new ArrayList<>();
        // Position 0 and the last one are the blank header and footer.
        for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static List<String> titles(QuizSelectedActivity activity) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(activity)) {
            titles.add(((TextView) row.findViewById(R.id.quizTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * Clicks the button, then runs what it posted. The cast throws ClassCastException if the
     * dialog is not an AlertDialog.
     */
    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idleMainLooper();
    }

    @Test
    public void listsQuestionsWithTypeIconsAndSortsThem() {
        int quizId = Fixtures.quiz("Capitals");
        Fixtures.question(quizId, "Zebra?", "multipleChoice", "a");
        Fixtures.question(quizId, "Apple?", "ordering", "b");

        QuizSelectedActivity activity = openFromMainMenu(quizId);
        // With sort by order checked by default, rows follow the order the questions were added,
        // so "Zebra?" comes first.
        assertEquals(Arrays.asList("Zebra?", "Apple?"), titles(activity));
        // The second row, "Apple?", is an ordering question and must show ic_ordering.
        ImageView icon = rows(activity).get(1).findViewById(R.id.quizIcon);
        assertEquals(R.drawable.ic_ordering, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A MenuBuilder gives real menu items whose checked state can be read without a toolbar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_sort_order).isChecked());
        // Choosing sort by title re-sorts the list at once and moves the check mark from order to
        // title.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_sort_title));
        assertEquals(Arrays.asList("Apple?", "Zebra?"), titles(activity));
        assertTrue(menu.findItem(R.id.action_sort_title).isChecked());
        assertFalse(menu.findItem(R.id.action_sort_order).isChecked());

        // The choice is kept: the screen opens sorted by title next time, with that item checked.
        QuizSelectedActivity again = openFromMainMenu(quizId);
        assertEquals(Arrays.asList("Apple?", "Zebra?"), titles(again));
        menu = new MenuBuilder(again);
        again.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_sort_title).isChecked());
        assertFalse(menu.findItem(R.id.action_sort_order).isChecked());
    }

    @Test
    public void emptyQuizShowsItsWarning() {
        QuizSelectedActivity activity = openFromMainMenu(Fixtures.quiz("Empty"));
        // A quiz with no questions shows the warning and hides the list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noQuizzesWarningText).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lvItems).getVisibility());
    }

    @Test
    @Config(qualifiers = "w400dp-h1000dp")
    public void tallScreenAddsQuestionsFromTheTypeButtons() {
        int quizId = Fixtures.quiz("Capitals");
        QuizSelectedActivity activity = openFromMainMenu(quizId);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_new_quiz).getVisibility());

        // The true/false button opens the editor as a multipleChoice question with trueFalseOption
        // set. It also passes the quiz index and -1 as the question index, the value used here for
        // a new question.
        activity.findViewById(R.id.menu_item_true_false).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("multipleChoice", intent.getStringExtra("questionType"));
        assertTrue(intent.getBooleanExtra("trueFalseOption", false));
        assertEquals(quizId, intent.getIntExtra("quizUnderEditingIndex", 0));
        assertEquals(-1L, intent.getLongExtra("questionUnderEditingIndex", 0));
    }

    @Test
    public void smallScreenAddsThroughTheTypeDialog() {
        QuizSelectedActivity activity = openFromMainMenu(Fixtures.quiz("Capitals"));
        assertEquals(View.GONE, activity.findViewById(R.id.fab_new_quiz).getVisibility());

        // On the small screen the other floating button opens a type dialog. Choosing matching
        // dismisses it and starts the editor with no trueFalseOption extra.
        activity.findViewById(R.id.fab_new_flashcard).performClick();
        idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.matchingTypeButton).performClick();
        idleMainLooper();
        assertFalse(dialog.isShowing());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("matching", intent.getStringExtra("questionType"));
        assertFalse(intent.hasExtra("trueFalseOption"));
    }

    @Test
    public void speechRecognitionNeedsProAndTheUpgradeButtonOffersIt() {
        int quizId = Fixtures.quiz("Capitals");
        QuizSelectedActivity activity = openFromMainMenu(quizId);
        // The upgrade button starts UpgradeActivity directly.
        activity.findViewById(R.id.upgradeButton).performClick();
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without pro, selecting speechRecognition starts nothing and shows an upgrade dialog that
        // names the feature; its positive button leads to UpgradeActivity.
        activity.onQuestionTypeSelected("speechRecognition", -1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(upgrade).getMessage().toString().contains("Speech Recognition"));
        click(upgrade, DialogInterface.BUTTON_POSITIVE);
        assertEquals(UpgradeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the user is pro, the same call starts the editor for that type.
        Fixtures.makePro(activity);
        activity.onQuestionTypeSelected("speechRecognition", -1);
        assertEquals("speechRecognition", shadowOf(activity).getNextStartedActivity().getStringExtra("questionType"));
    }

    @Test
    public void rowOpensEditorOrDeletesTheQuestionWithItsAnswers() {
        int quizId = Fixtures.quiz("Capitals");
        // Fixtures.question returns the new question's id, which later serves as the item id in
        // clicks and in the answer check.
        long keep = Fixtures.question(quizId, "Keep?", "fillInTheBlanks", "a");
        long gone = Fixtures.question(quizId, "Gone?", "matching", "b");
        QuizSelectedActivity activity = openFromMainMenu(quizId);
        ListView list = activity.findViewById(R.id.lvItems);

        // Position 1 is the first question, since position 0 is the header. The row dialog's
        // negative button opens the editor on that question.
        list.performItemClick(rows(activity).get(0), 1, keep);
        click(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("fillInTheBlanks", intent.getStringExtra("questionType"));
        assertEquals(keep, intent.getLongExtra("questionUnderEditingIndex", 0));

        // Position 2 is the second question. The first positive press is on the row dialog and the
        // second confirms in the dialog it opens.
        list.performItemClick(rows(activity).get(1), 2, gone);
        click(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        click(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Keep?"), titles(activity));
        // One answer row remains and none points at the deleted id, so the question's answers went
        // with it.
        assertEquals(1, Fixtures.rows("SELECT _id FROM answerTable").size());
        assertEquals(0, Fixtures.rows("SELECT _id FROM answerTable WHERE answer_corresponding_question = ?", "" + gone).size());
    }

    @Test
    public void quizMenuSharesEditsAndDeletesTheQuiz() {
        int quizId = Fixtures.quiz("Capitals");
        Fixtures.question(quizId, "Q?", "ordering", "a");
        QuizSelectedActivity activity = openFromMainMenu(quizId);
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);

        // Share opens a dialog titled share_app_title.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        assertEquals(activity.getString(R.string.share_app_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Edit opens NewQuizActivity with quizUnderEditing and isQuiz true, the extras
        // NewQuizActivityTest relies on for editing.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_edit));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewQuizActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(quizId, intent.getIntExtra("quizUnderEditing", 0));
        assertTrue(intent.getBooleanExtra("isQuiz", false));

        // Deleting finishes the screen and empties entry, questionTable and answerTable. The main
        // menu's list is then empty, and its edit button, with no quiz selected, starts nothing.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        click(ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals(0, Fixtures.rows("SELECT _id FROM entry").size());
        assertEquals(0, Fixtures.rows("SELECT _id FROM questionTable").size());
        assertEquals(0, Fixtures.rows("SELECT _id FROM answerTable").size());
        assertEquals(0, ((ListView) mainMenu.findViewById(R.id.mainMenuQuizList)).getAdapter().getCount());
        mainMenu.findViewById(R.id.mainMenuEditQuiz).performClick();
        assertNull(shadowOf(mainMenu).getNextStartedActivity());
    }
}
