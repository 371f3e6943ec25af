/*
 * Drives the question editor the way the quiz screen does and checks what it writes to the
 * database. Helpers open the editor for a new or a stored question, find views by id under the
 * answer table layout, click answer-area buttons by label and press dialog buttons. Each action
 * idles the main looper so posted work finishes before the assertions. The tests cover saving each
 * question type, the validation toasts that block a save, the time field's limits and editing
 * stored questions, reading results back with Fixtures.rows.
 */
package com.pridevel.pridevel.sceneMakeQuestion;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class QuestionInputActivityTest {

    /** Starts the editor as the quiz screen does for a chosen type (questionId -1: a new one). */
    static QuestionInputActivity open(int quizId, String type, long questionId) {
        // Building the quiz screen with the quiz id and asking it to start the editor gives the
        // editor the intent extras the app itself passes.
        QuizSelectedActivity quiz = Robolectric.buildActivity(QuizSelectedActivity.class,
                new Intent().putExtra("dBRowSelected", quizId)).setup().get();
        quiz.onQuestionTypeSelected(type, questionId);
        Intent intent = shadowOf(quiz).getNextStartedActivity();
        QuestionInputActivity activity = Robolectric.buildActivity(QuestionInputActivity.class, intent).setup().get();
        // Idling runs work the editor posts during start-up, such as the true/false dialog, before
        // the test touches any view.
        idleMainLooper();
        return activity;
    }

    /**
     * Depth-first search that returns every matching view, the root included, in layout order;
     * passing View.NO_ID collects all views without an id.
     */
    static List<View> find(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * index counts matches in layout order, so 0 is the field in the first answer row.
     */
    static EditText field(QuestionInputActivity activity, int id, int index) {
        return (EditText) find(activity.findViewById(R.id.myAnswersTableLayout), id).get(index);
    }

    /** Clicks the index-th answer-area button with the given text. */
    static void clickButton(QuestionInputActivity activity, int textId, int index) {
        List<View> buttons = new ArrayList<>();
        // Answer-area buttons have no id, so they are gathered among views without one and
        // filtered by their localized label; index then picks among buttons with the same label.
        for (View view : find(activity.findViewById(R.id.myAnswersTableLayout), View.NO_ID)) {
            if (view instanceof Button && ((Button) view).getText().toString().equals(activity.getString(textId))) {
                buttons.add(view);
            }
        }
        buttons.get(index).performClick();
        // Idling lets a row added by the click appear before the next lookup.
        idleMainLooper();
    }

    /** Presses a button of the latest dialog, whichever AlertDialog class it is. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be a support or a framework AlertDialog; both take the
        // DialogInterface button constants in getButton.
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        idleMainLooper();
    }

    static void setTexts(QuestionInputActivity activity, String title, String time) {
        ((EditText) activity.findViewById(R.id.questionTitleEditText)).setText(title);
        ((EditText) activity.findViewById(R.id.questionTimeSecondsEditText)).setText(time);
    }

    static void save(QuestionInputActivity activity) {
        activity.findViewById(R.id.buttonSave).performClick();
        idleMainLooper();
    }

    static List<String> answers(String columns) {
        return Fixtures.rows("SELECT " + columns + " FROM answerTable ORDER BY _id");
    }

    @Test
    public void savesMultipleChoiceAndTrueFalse() {
        int quizId = Fixtures.quiz("Capitals");
        QuestionInputActivity activity = open(quizId, "multipleChoice", -1);
        // A new multiple-choice question starts with 60 seconds in the time field.
        assertEquals("60", ((EditText) activity.findViewById(R.id.questionTimeSecondsEditText)).getText().toString());
        // The two add clicks give the two answer rows filled in below, at indexes 0 and 1.
        clickButton(activity, R.string.add_text, 0);
        clickButton(activity, R.string.add_text, 1);
        field(activity, R.id.answerEditText, 0).setText("Paris");
        field(activity, R.id.answerEditText, 1).setText("Lyon");
        setTexts(activity, "Capital of France?", "20");
        save(activity);

        assertTrue(activity.isFinishing());
        // The first answer is stored as correct (1) and the second as incorrect (0), both with
        // answer_type 0, in the order they were entered.
        assertEquals(Arrays.asList("question_title=Capital of France?|type=multipleChoice|time=20"),
                Fixtures.rows("SELECT question_title, type, time FROM questionTable"));
        assertEquals(Arrays.asList("answer_text=Paris|answer_is_true_value=1|answer_type=0",
                "answer_text=Lyon|answer_is_true_value=0|answer_type=0"),
                answers("answer_text, answer_is_true_value, answer_type"));

        // True/false: the dialog shown on start fills in the title and both answers.
        activity = open(quizId, "trueFalse", -1);
        // The latest dialog is the one the true/false editor shows at start; its first EditText
        // takes the statement.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), View.NO_ID).stream()
                .filter(v -> v instanceof EditText).findFirst().get()).setText("The sky is green");
        // The negative button marks the statement false, so "False" is saved as the correct
        // answer, as the query below checks.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("The sky is green", ((EditText) activity.findViewById(R.id.questionTitleEditText)).getText().toString());
        save(activity);
        // Joining on the title keeps the multiple-choice answers saved earlier out of the result;
        // ordering by answer_is_true_value descending puts the correct answer first.
        assertEquals(Arrays.asList("answer_text=False|answer_is_true_value=1", "answer_text=True|answer_is_true_value=0"),
                Fixtures.rows("SELECT answer_text, answer_is_true_value FROM answerTable a JOIN questionTable q"
                        + " ON a.answer_corresponding_question = q._id WHERE q.question_title = ? ORDER BY a.answer_is_true_value DESC",
                        "The sky is green"));
    }

    @Test
    public void savesBlanksPairsOrderAndSpokenAnswers() {
        int quizId = Fixtures.quiz("Words");
        QuestionInputActivity activity = open(quizId, "fillInTheBlanks", -1);
        field(activity, R.id.answerEditText, 0).setText("cat");
        save(activity);
        // An answer has to be blanked out first.
        assertEquals(activity.getString(R.string.you_need_a_blanked_out_answer_text_press_showing_to_blank_out_an_answer),
                ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Blanking out the typed answer lets the second save through, and it stores the answer
        // with answer_is_blank 1.
        activity.findViewById(R.id.blankButton).performClick();
        save(activity);
        assertEquals(Arrays.asList("answer_text=cat|answer_is_blank=1"), answers("answer_text, answer_is_blank"));

        activity = open(quizId, "matching", -1);
        // One Add pair click gives a second pair, so index 1 exists in both the first-half and
        // second-half fields.
        clickButton(activity, R.string.Add_pair, 0);
        field(activity, R.id.answerEditText, 0).setText("dog");
        field(activity, R.id.answerSecondEditText, 0).setText("chien");
        field(activity, R.id.answerEditText, 1).setText("cat");
        field(activity, R.id.answerSecondEditText, 1).setText("chat");
        save(activity);

        activity = open(quizId, "ordering", -1);
        // Two clicks give three rows; the middle row, index 1, is left empty.
        clickButton(activity, R.string.Add_Another, 0);
        clickButton(activity, R.string.Add_Another, 0);
        field(activity, R.id.answerEditText, 0).setText("one");
        field(activity, R.id.answerEditText, 2).setText("three");
        // Deleting the empty middle row renumbers the rest.
        find(activity.findViewById(R.id.myAnswersTableLayout), R.id.removeButton).get(1).performClick();
        // The positive button confirms the deletion, after which the former third row is numbered
        // "2) ".
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2) ", ((TextView) find(activity.findViewById(R.id.myAnswersTableLayout), R.id.orderingTextView).get(1)).getText().toString());
        // Only the two filled rows are stored, with order numbers 0 and 1.
        save(activity);

        // makePro runs before open, so the speech recognition editor starts with a professional
        // current player.
        Fixtures.makePro(activity);
        activity = open(quizId, "speechRecognition", -1);
        // The speech answer row has no delete, so its remove button is hidden.
        assertEquals(View.GONE, find(activity.findViewById(R.id.myAnswersTableLayout), R.id.removeButton).get(0).getVisibility());
        field(activity, R.id.answerEditText, 0).setText("bonjour");
        setTexts(activity, "Say hello", "20");
        save(activity);

        // Each open created one question in the same quiz, listed in creation order.
        assertEquals(Arrays.asList("type=fillInTheBlanks", "type=matching", "type=ordering", "type=speechRecognition"),
                Fixtures.rows("SELECT type FROM questionTable ORDER BY _id"));
        // Matching and ordering answers get order numbers counted from 0 within each question.
        // Blank and speech answers leave the order number null, and only matching fills the second
        // half.
        assertEquals(Arrays.asList(
                "answer_text=cat|answer_text_second_half=null|answer_order_number=null",
                "answer_text=dog|answer_text_second_half=chien|answer_order_number=0",
                "answer_text=cat|answer_text_second_half=chat|answer_order_number=1",
                "answer_text=one|answer_text_second_half=null|answer_order_number=0",
                "answer_text=three|answer_text_second_half=null|answer_order_number=1",
                "answer_text=bonjour|answer_text_second_half=null|answer_order_number=null"),
                answers("answer_text, answer_text_second_half, answer_order_number"));
    }

    @Test
    public void refusesMissingTitleTimeOrAnswers() {
        QuestionInputActivity activity = open(Fixtures.quiz("Capitals"), "multipleChoice", -1);
        // Each case leaves exactly one thing missing, so the latest toast names that thing.
        setTexts(activity, "", "20");
        save(activity);
        assertEquals(activity.getString(R.string.you_did_not_enter_a_question), ShadowToast.getTextOfLatestToast());

        setTexts(activity, "Q?", "");
        save(activity);
        assertEquals(activity.getString(R.string.you_did_not_set_a_time), ShadowToast.getTextOfLatestToast());

        setTexts(activity, "Q?", "20");
        // A single answer is stored as the correct one, so the save still needs an incorrect
        // answer.
        clickButton(activity, R.string.add_text, 0);
        field(activity, R.id.answerEditText, 0).setText("Yes");
        save(activity);
        assertEquals(activity.getString(R.string.you_need_to_enter_atleast_one_incorrect_answer), ShadowToast.getTextOfLatestToast());

        assertFalse(activity.isFinishing());
        // None of the refused saves wrote a question row.
        assertEquals(0, Fixtures.rows("SELECT _id FROM questionTable").size());
    }

    @Test
    public void timeFieldKeepsOneToSixThousandSeconds() {
        QuestionInputActivity activity = open(Fixtures.quiz("Capitals"), "ordering", -1);
        EditText time = activity.findViewById(R.id.questionTimeSecondsEditText);
        // 6000 is the top of the allowed range, so the field accepts it.
        time.setText("6000");
        // Replacing the whole text is judged by the text it leaves, not by the text appended.
        time.getText().replace(0, 4, "5");
        assertEquals("5", time.getText().toString());
        // Inserting 2 before 5 gives 25, which is within the range.
        time.getText().insert(0, "2");
        assertEquals("25", time.getText().toString());
        // Appending 000 would give 25000, above 6000, so the field rejects the change and keeps
        // 25.
        time.getText().insert(2, "000");
        assertEquals("25", time.getText().toString());
    }

    /** Opens a stored question as the quiz screen does: its row, then "Edit". */
    static QuestionInputActivity edit(int quizId, long id) {
        // The row is clicked at position 1 with the stored question's id, and the dialog that the
        // click opens chooses Edit with its negative button.
        QuizSelectedActivity quiz = Robolectric.buildActivity(QuizSelectedActivity.class,
                new Intent().putExtra("dBRowSelected", quizId)).setup().get();
        ListView list = quiz.findViewById(R.id.lvItems);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, id);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The editor is built from the intent the quiz screen started, so it receives the id of
        // the question to load.
        return Robolectric.buildActivity(QuestionInputActivity.class, shadowOf(quiz).getNextStartedActivity()).setup().get();
    }

    @Test
    public void editLoadsTheQuestionAndReplacesItsAnswers() {
        int quizId = Fixtures.quiz("Capitals");
        // The fixture question has a time of 30 and the single answer "first"; the editor has to
        // load all three values.
        long id = Fixtures.question(quizId, "Old?", "ordering", "first");
        QuestionInputActivity activity = edit(quizId, id);

        assertEquals("Old?", ((EditText) activity.findViewById(R.id.questionTitleEditText)).getText().toString());
        assertEquals("30", ((EditText) activity.findViewById(R.id.questionTimeSecondsEditText)).getText().toString());
        assertEquals("first", field(activity, R.id.answerEditText, 0).getText().toString());
        ((EditText) activity.findViewById(R.id.questionTitleEditText)).setText("New?");
        field(activity, R.id.answerEditText, 0).setText("second");
        save(activity);

        // Saving an edit updates the same row in place instead of adding a question.
        assertEquals(Arrays.asList("_id=" + id + "|question_title=New?"), Fixtures.rows("SELECT _id, question_title FROM questionTable"));
        // The old answer is replaced rather than kept beside the new one.
        assertEquals(Arrays.asList("answer_text=second"), answers("answer_text"));
    }

    @Test
    public void flashcardFromAnImportedQuizCanBeEdited() {
        int quizId = Fixtures.quiz("Imported");
        // The flashcard's back is stored as its single answer row, which the editor shows in the
        // back field.
        long id = Fixtures.question(quizId, "Front", "flashcard", "Back");
        QuestionInputActivity activity = edit(quizId, id);
        EditText back = activity.findViewById(R.id.flashCardBackEditText);
        assertEquals("Back", back.getText().toString());
        back.setText("New back");
        save(activity);
        // The new back is saved as a single answer marked correct.
        assertEquals(Arrays.asList("answer_text=New back|answer_is_true_value=1"), answers("answer_text, answer_is_true_value"));
    }
}
