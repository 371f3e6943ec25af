/*
 * Exercises the quiz play screen under Robolectric by reaching it as a user does: main menu,
 * players screen, game mode dialog, then a PlayQuizActivity built from the intent the players
 * screen fired. PlayData seeds questions, answers, players and past scores. Small helpers tick
 * checkboxes, reorder drag cards and press submit and next, and saved reads back the stored
 * results for a quiz. The tests cover turn taking with per-player scores; ordering, matching,
 * flashcard, speech and timed questions; an online quiz passed as a model; smart and quick modes;
 * the language dialog buttons; and read-aloud with word highlighting. Timed behaviour is driven by
 * idling the main looper.
 */
package com.pridevel.pridevel.scenePlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.sceneScore.HighScoreActivity;
import com.pridevel.pridevel.speech.LanguageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayQuizActivityTest {

    /** Opens the players screen from the main menu and starts the game in the given mode. */
    private static PlayQuizActivity play(int modeButton, int quickCount) {
        // openFromMainMenu picks the first quiz in the menu list, so a test that creates a single
        // quiz plays that one.
        return play(PlayersActivityTest.openFromMainMenu(), modeButton, quickCount);
    }

    private static PlayQuizActivity play(PlayersActivity players, int modeButton, int quickCount) {
        Dialog dialog = PlayersActivityTest.openGameModes(players);
        ((SeekBar) dialog.findViewById(R.id.questionSeekBar)).setProgress(quickCount);
        dialog.findViewById(modeButton).performClick();
        // The play activity is built from the intent the players screen started, so it gets the
        // same extras a real launch would.
        return Robolectric.buildActivity(PlayQuizActivity.class, shadowOf(players).getNextStartedActivity()).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Ticks only the box whose label equals answer and clears every other one; each answer row's
     * first child must be its CheckBox.
     */
    private static void check(Activity activity, String answer) {
        ViewGroup answers = activity.findViewById(R.id.playAnswersLL);
        for (int i = 0; i < answers.getChildCount(); i++) {
            CheckBox box = (CheckBox) ((ViewGroup) answers.getChildAt(i)).getChildAt(0);
            box.setChecked(box.getText().toString().equals(answer));
        }
    }

    /**
     * Submits, asserts the feedback text, then presses next so the following question, or the end
     * of the game, comes up.
     */
    private static void submitAndExpect(Activity activity, int feedback) {
        activity.findViewById(R.id.playSubmitButton).performClick();
        assertEquals(activity.getString(feedback), text(activity, R.id.playFeedbackTV));
        activity.findViewById(R.id.playNextButton).performClick();
    }

    /**
     * Descends two levels into the card to its text column, whose first child holds the card's
     * label.
     */
    private static ViewGroup cardColumn(ViewGroup card) {
        return (ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(0);
    }

    /** Puts the movable cards into the given order with their up buttons. */
    private static void arrange(Activity activity, String... order) {
        // The cards that move are in the last column inside the answer area's first child.
        ViewGroup columns = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.playAnswersLL)).getChildAt(0);
        DragLinearLayout drag = (DragLinearLayout) columns.getChildAt(columns.getChildCount() - 1);
        // Works like a selection sort: for each position i, the card labelled order[i] is searched
        // for from i onward and moved up j-i times. Its up button is fetched once, since it moves
        // with the card. Example: cards two, three, one with order one, two, three; one is found
        // at 2 and pressed up twice, after which two and three are already in place.
        for (int i = 0; i < order.length; i++) {
            for (int j = i; j < drag.getChildCount(); j++) {
                ViewGroup card = (ViewGroup) drag.getChildAt(j);
                if (((TextView) cardColumn(card).getChildAt(0)).getText().toString().equals(order[i])) {
                    View up = ((ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(1)).getChildAt(0);
                    for (int k = j; k > i; k--) {
                        up.performClick();
                    }
                    break;
                }
            }
        }
    }

    private static List<QuizResult> saved(int quizId) {
        // Scores come back with user and question scores filled in, which the tests read, and are
        // ordered by player id, so players appear in the order PlayData inserted them.
        return HighScoreTable.loadScores(RuntimeEnvironment.getApplication(), "score_corresponding_quiz = " + quizId, null, true, true, "score_corresponding_player ASC");
    }

    @Test
    public void playersTakeTurnsAndEachScoreIsSaved() {
        int quizId = Fixtures.quiz("Capitals");
        int q1 = PlayData.question(quizId, "Capital of France?", "multipleChoice", 0);
        PlayData.answer(q1, "Paris", null, 1, null, null);
        PlayData.answer(q1, "Rome", null, 0, null, null);
        int q2 = PlayData.question(quizId, "Complete it", "fillInTheBlanks", 0);
        // A fill-in-the-blanks question is built from a text part (blank flag 0) followed by the
        // blank part (flag 1), whose text is the expected word.
        PlayData.answer(q2, "The capital of Italy is", null, null, 0, null);
        PlayData.answer(q2, "Rome", null, null, 1, null);
        PlayData.player("Ann", 1, 0);
        PlayData.player("Bob", 1, 0);

        // Two players are playing, so the first answers both questions before the second gets a
        // turn.
        PlayQuizActivity activity = play(R.id.standardModeButton, 0);
        assertEquals("Player: Ann", text(activity, R.id.playPlayerTV));
        check(activity, "Paris");
        submitAndExpect(activity, R.string.answer_right);
        // For the blank question the answer area holds the leading text first and the input box
        // second.
        ViewGroup answers = activity.findViewById(R.id.playAnswersLL);
        assertEquals("The capital of Italy is", ((TextView) answers.getChildAt(0)).getText().toString());
        ((EditText) answers.getChildAt(1)).setText(" rome ");
        submitAndExpect(activity, R.string.answer_right);

        assertEquals("Player: Bob", text(activity, R.id.playPlayerTV));
        check(activity, "Rome");
        submitAndExpect(activity, R.string.answer_wrong);
        ((EditText) answers.getChildAt(1)).setText("Milan");
        submitAndExpect(activity, R.string.answer_wrong);

        // After the last player's last question, the screen opens the high scores for the same
        // quiz and finishes.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HighScoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(quizId, next.getIntExtra("mOfflineQuizDbIndex", -2));
        assertTrue(activity.isFinishing());

        List<QuizResult> results = saved(quizId);
        assertEquals(2, results.size());
        assertEquals("Ann", results.get(0).user.name);
        assertEquals(2, (int) results.get(0).numberCorrect);
        // Each player gets one saved row; per question, a right answer is stored as 1.0 and a
        // wrong one as -1.0.
        assertEquals(2, (int) results.get(1).numberWrong);
        assertEquals(Arrays.asList(1.0, 1.0, -1.0, -1.0), Arrays.asList(results.get(0).questionScores.get(0).result,
                results.get(0).questionScores.get(1).result, results.get(1).questionScores.get(0).result,
                results.get(1).questionScores.get(1).result));
        // Question scores keep the question's local row id as text.
        assertEquals(String.valueOf(q1), results.get(0).questionScores.get(0).localQuestionId);
    }

    @Test
    public void playsOrderingMatchingFlashcardSpeechAndTimedQuestions() {
        int quizId = Fixtures.quiz("Mixed");
        // Answers are inserted out of order; the order number defines the right sequence, one=0,
        // two=1, three=2.
        int ordering = PlayData.question(quizId, "Count up", "ordering", 0);
        PlayData.answer(ordering, "two", null, null, null, 1);
        PlayData.answer(ordering, "three", null, null, null, 2);
        PlayData.answer(ordering, "one", null, null, null, 0);
        // Each matching pair stores its left text and its right text in the second-half column.
        int matching = PlayData.question(quizId, "Match the capitals", "matching", 0);
        PlayData.answer(matching, "France", "Paris", null, null, 0);
        PlayData.answer(matching, "Italy", "Rome", null, null, 1);
        PlayData.answer(matching, "Spain", "Madrid", null, null, 2);
        int flashcard = PlayData.question(quizId, "Hola", "flashcard", 0);
        PlayData.answer(flashcard, "Hello", null, 1, null, null);
        int speech = PlayData.question(quizId, "Say good morning in French", "speechRecognition", 0);
        PlayData.answer(speech, "Bonjour", null, null, null, null);
        // The last question has a five-second limit and no answers; it is never submitted, so it
        // runs out of time.
        PlayData.question(quizId, "Too slow", "multipleChoice", 5);
        PlayData.player("Ann", 1, 0);

        PlayQuizActivity activity = play(R.id.standardModeButton, 0);
        // arrange searches for each label, so it works from whatever order the screen showed the
        // cards in.
        arrange(activity, "one", "two", "three");
        submitAndExpect(activity, R.string.answer_right);
        arrange(activity, "Paris", "Rome", "Madrid");
        submitAndExpect(activity, R.string.answer_right);

        // For the flashcard, the answer area's first child holds two faces; after submit and a
        // second of looper time, the first is hidden and the second shows the answer.
        ViewGroup cards = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.playAnswersLL)).getChildAt(0);
        activity.findViewById(R.id.playSubmitButton).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, cards.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, cards.getChildAt(1).getVisibility());
        assertEquals("Hello", ((TextView) ((ViewGroup) ((ViewGroup) cards.getChildAt(1)).getChildAt(0)).getChildAt(0)).getText().toString());
        // Pressing Knew counts the flashcard as right, as the final correct count of four
        // confirms.
        activity.findViewById(R.id.playKnewButton).performClick();
        activity.findViewById(R.id.playNextButton).performClick();

        activity.findViewById(R.id.playSubmitButton).performClick();
        // Submitting a speech question starts the speech recogniser for a result; the phrase fed
        // back contains the expected word and is judged right.
        Intent listen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("bonjour madame"));
        shadowOf(activity).receiveResult(listen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        assertEquals(activity.getString(R.string.answer_right), text(activity, R.id.playFeedbackTV));
        activity.findViewById(R.id.playNextButton).performClick();

        // Six seconds of looper time pass the five-second limit, so the time-up feedback appears
        // without any input.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(activity.getString(R.string.time_is_up), text(activity, R.id.playFeedbackTV));
        activity.findViewById(R.id.playNextButton).performClick();

        QuizResult result = saved(quizId).get(0);
        assertEquals(4, (int) result.numberCorrect);
        assertEquals(0, (int) result.numberWrong);
        // The timed-out fifth question is stored as 0.0, counted neither right nor wrong, so
        // numberWrong stays 0.
        assertEquals(0.0, result.questionScores.get(4).result, 0);
    }

    @Test
    public void playsAnOnlineQuizFromItsModel() {
        // The online quiz is built in memory with string flags; with answerTypeId "0" the screen
        // shows checkboxes that check can tick.
        Answer madrid = new Answer();
        madrid.answerTitle = "Madrid";
        madrid.isAnswerCorrect = "1";
        Answer lisbon = new Answer();
        lisbon.answerTitle = "Lisbon";
        lisbon.isAnswerCorrect = "0";
        Question question = new Question();
        question.questionName = "Capital of Spain?";
        question.answerTypeId = "0";
        question.answers = Arrays.asList(madrid, lisbon);
        Quiz quiz = new Quiz();
        quiz.quizTitle = "World";
        quiz.questions = Arrays.asList(question);
        PlayData.player("Ann", 1, 0);

        // The model goes to the players screen as the mOnlineQuizModel extra and reaches the play
        // screen, which shows its title.
        Intent fromResource = new Intent().putExtra("mOnlineQuizModel", quiz);
        PlayQuizActivity activity = play(Robolectric.buildActivity(PlayersActivity.class, fromResource).setup().get(),
                R.id.standardModeButton, 0);
        assertEquals("World", text(activity, R.id.playQuizTitleTV));
        check(activity, "Madrid");
        submitAndExpect(activity, R.string.answer_right);

        // Online results go to the next screen in the mOnlineScoreModel extra, and nothing is
        // written to the local score table.
        List<QuizResult> results = (List<QuizResult>) shadowOf(activity).getNextStartedActivity().getSerializableExtra("mOnlineScoreModel");
        assertEquals(1, (int) results.get(0).numberCorrect);
        assertEquals(0, HighScoreTable.loadScores(activity, null, null, false, false, null).size());
    }

    @Test
    public void smartModeAsksWhatThePlayerGotWrongAndQuickModeAFew() {
        int quizId = Fixtures.quiz("Capitals");
        // Smart mode draws on past scores: the earlier miss and the questions never scored must
        // all be asked.
        int wrong = PlayData.question(quizId, "Missed before", "multipleChoice", 0);
        int right = PlayData.question(quizId, "Known", "multipleChoice", 0);
        for (int i = 0; i < 3; i++) {
            PlayData.question(quizId, "Other " + i, "multipleChoice", 0);
        }
        int me = PlayData.player("Me", 1, 1);
        // Smart and quick modes need a professional player, so the signed-in player is upgraded
        // first.
        PlayerTable.setProfessional(RuntimeEnvironment.getApplication(), String.valueOf(me), true);
        // One past score: the first question missed (-1.0) and the second answered right (1.0).
        PlayData.score(quizId, me, 1, 1L, new int[]{wrong, right}, -1.0, 1.0);

        PlayQuizActivity smart = play(R.id.smartModeButton, 0);
        // Smart mode also adds about one question in ten at random, so only what must be there is checked.
        List<String> asked = new ArrayList<>();
        // Plays until the activity finishes, recording each question title; submitting with
        // nothing chosen is enough to move on.
        do {
            asked.add(((TextView) ((ViewGroup) smart.findViewById(R.id.playQuestionLL)).getChildAt(0)).getText().toString());
            smart.findViewById(R.id.playSubmitButton).performClick();
            smart.findViewById(R.id.playNextButton).performClick();
        } while (!smart.isFinishing());
        assertTrue(asked.toString(), asked.containsAll(Arrays.asList("Missed before", "Other 0", "Other 1", "Other 2")));

        // Quick mode with the seek bar at 2 asks two questions, so the first shows 1/2.
        PlayQuizActivity quick = play(R.id.quickModeButton, 2);
        assertEquals("Question 1/2", text(quick, R.id.playQuestionNumberTV));
    }

    @Test
    public void quickModeOnAQuizWithNoQuestionsEnds() {
        // A quiz with no questions leaves quick mode nothing to ask, and the play screen finishes
        // at once.
        Fixtures.quiz("Empty");
        int me = PlayData.player("Me", 1, 1);
        PlayerTable.setProfessional(RuntimeEnvironment.getApplication(), String.valueOf(me), true);
        assertTrue(play(R.id.quickModeButton, 0).isFinishing());
    }

    @Test
    public void languageDialogCancelIsToldApartFromSave() {
        // A bare Activity hosts the dialog, so no quiz or player data is needed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LanguageDialog.newInstance().show(activity.getFragmentManager(), "languages");
        // The fragment's dialog only appears after the looper runs, so it is idled before the
        // dialog is read.
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.Save), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void speakButtonReadsAloudForProAndHighlightsWords() {
        int quizId = Fixtures.quiz("Capitals");
        PlayData.question(quizId, "Capital of France?", "multipleChoice", 0);
        int me = PlayData.player("Me", 1, 1);
        PlayQuizActivity activity = play(R.id.standardModeButton, 0);
        ViewGroup questionRow = activity.findViewById(R.id.playQuestionLL);
        TextView question = (TextView) questionRow.getChildAt(0);
        // The view after the question text is the speak button; a player who is not professional
        // gets an upgrade prompt instead of speech.
        questionRow.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.upgrade_for_read_aloud),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PlayerTable.setProfessional(activity, String.valueOf(me), true);
        questionRow.getChildAt(1).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test calls onInit with SUCCESS itself; only then, after the looper runs, is the
        // question spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(getMainLooper()).idle();
        assertEquals("Capital of France?", shadowOf(tts).getLastSpokenText());

        // A range callback for characters 0 to 7 must put exactly one background colour span over
        // them.
        shadowOf(tts).getUtteranceProgressListener().onRangeStart("id", 0, 7, 0);
        Spanned spoken = (Spanned) question.getText();
        assertEquals(1, spoken.getSpans(0, 7, BackgroundColorSpan.class).length);
        // When the utterance is done and the looper has run, the highlight is gone and the text is
        // a plain string again.
        shadowOf(tts).getUtteranceProgressListener().onDone("id");
        shadowOf(getMainLooper()).idle();
        assertEquals("Capital of France?", question.getText().toString());
        assertFalse(question.getText() instanceof Spanned);
    }
}
