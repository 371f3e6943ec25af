/*
 * Runs one quiz for every player marked as playing, one player after another. onCreate picks the
 * question source: the serialized online quiz if one was passed, otherwise the stored quiz index.
 * startPlayer then loads that player's questions, and showQuestion builds the answer views for the
 * current question's type. A submit, the knew or missed buttons, a speech result or the timer
 * running out all end in recordAnswer, which scores the question only once and shows the next
 * button. nextQuestion then moves on to the next question, the next player or finishGame. The
 * per-question fields are shared state that showQuestion and its helpers rebuild for each
 * question, while results gains one entry per started player and is read through playerIndex.
 */
package com.pridevel.pridevel.scenePlay;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.account.QuestionScoreDao;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.model.Question;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneScore.HighScoreActivity;
import com.pridevel.pridevel.scenePlay.questions.CursorQuestionSource;
import com.pridevel.pridevel.scenePlay.questions.ModelQuestionSource;
import com.pridevel.pridevel.scenePlay.questions.QuestionSource;
import com.pridevel.pridevel.scenePlay.speech.SpeechRecognizer;
import com.pridevel.pridevel.scenePlay.speech.SpeechResultListener;
import com.pridevel.pridevel.scenePlay.views.QuizViewFactory;
import com.pridevel.pridevel.speech.HighlightListener;
import com.pridevel.pridevel.speech.SpeechPlayer;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Plays one quiz: the playing players take turns, each answering the quiz's questions (all of
 * them, the player's weak ones in Smart mode or a random few in Quick mode). At the end every
 * player's score and per-question results (1 right, -1 wrong, 0 out of time) are saved and the
 * quiz's high scores are shown.
 */
public class PlayQuizActivity extends BaseActivity implements HighlightListener, SpeechResultListener {

    /**
     * Walks one player's questions, and the answers of the current question, one at a time;
     * startPlayer reloads it for each player, so its position always belongs to the player whose
     * turn it is.
     */
    private QuestionSource questionSource;
    /**
     * Row index of a stored quiz, or -2 when the extra is absent; finishGame keys the saved scores
     * and the high-score screen to it.
     */
    private int offlineQuizDbIndex;
    /**
     * Null for a stored quiz; finishGame tests it to choose between saving scores locally and
     * handing the results to the high-score screen.
     */
    private Quiz onlineQuiz;
    /**
     * Passed unchanged to loadQuestions together with questionCount, which is 0 when the extra is
     * missing.
     */
    private String gameMode;
    private int questionCount;

    /**
     * playerIds and playerNames are parallel lists: index i is the same player in both, in name
     * order.
     */
    private ArrayList<Integer> playerIds = new ArrayList<>();
    private ArrayList<String> playerNames = new ArrayList<>();
    /**
     * Index into playerIds, playerNames and results; results has playerIndex + 1 entries, because
     * startPlayer appends one result per turn.
     */
    private int playerIndex;
    private ArrayList<QuizResult> results = new ArrayList<>();
    /**
     * Taken once for the whole game, so every player's result gets the same start time and the
     * same end time.
     */
    private long startTime;

    private SpeechPlayer speechPlayer = new SpeechPlayer();
    private SpeechRecognizer speechRecognizer = new SpeechRecognizer();
    /**
     * Read once in onCreate; showSpeakButtons defaults to shown and highlightWords to off.
     */
    private Boolean showSpeakButtons;
    private Boolean highlightWords;
    /**
     * Null while no countdown runs; recordAnswer cancels and clears it, so a countdown left over
     * from an answered question cannot score.
     */
    private CountDownTimer timer;
    private MediaPlayer mediaPlayer;

    // The question on screen and what its answer views must hold to be right
    private String questionType;
    private String questionTitle;
    /**
     * Makes recordAnswer accept only the first of submit, knew or missed, a speech result or the
     * timer expiring; showQuestion resets it for each question.
     */
    private boolean answered;
    /**
     * choiceBoxes and choiceTruths are parallel: box i is right when its checked state equals
     * truth i.
     */
    private ArrayList<CheckBox> choiceBoxes = new ArrayList<>();
    private ArrayList<Boolean> choiceTruths = new ArrayList<>();
    /**
     * blankFields and blankAnswers are parallel: field i must hold answer i.
     */
    private ArrayList<EditText> blankFields = new ArrayList<>();
    private ArrayList<String> blankAnswers = new ArrayList<>();
    /**
     * Non-null only while a matching or ordering question is shown; isAnswerRight and recordAnswer
     * use this to recognise a card question.
     */
    private DragLinearLayout dragLayout;
    /**
     * The card views in the order they must end up inside dragLayout; they are compared by
     * identity, not by text.
     */
    private ArrayList<View> rightOrder = new ArrayList<>();
    private FlipAnimationListener flipListener;
    /**
     * expectedSpeech, speechLanguage and heardTextView are set by showSpeech and handed to the
     * recognizer when the player taps speak.
     */
    private String expectedSpeech;
    private String speechLanguage;
    private TextView heardTextView;

    private LinearLayout answersLayout;
    private TextView feedbackTextView;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_quiz);

        Intent intent = getIntent();
        // The index arrives as an Integer extra (null for an online quiz), which getIntExtra reads.
        offlineQuizDbIndex = intent.getIntExtra("mOfflineQuizDbIndex", -2);
        Serializable model = intent.getSerializableExtra("mOnlineQuizModel");
        gameMode = intent.getStringExtra("gameMode");
        questionCount = intent.getIntExtra("questionCount", 0);

        // An online quiz model takes precedence; otherwise the stored index drives a cursor-backed
        // source.
        if (model instanceof Quiz) {
            onlineQuiz = (Quiz) model;
            questionSource = new ModelQuestionSource(onlineQuiz, false);
        } else {
            questionSource = new CursorQuestionSource(offlineQuizDbIndex, false);
        }

        SharedPreferences prefs = getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);
        showSpeakButtons = prefs.getBoolean("audioPlayButtonShow", true);
        highlightWords = prefs.getBoolean("wordByWordHighlight", false);

        answersLayout = findViewById(R.id.playAnswersLL);
        feedbackTextView = findViewById(R.id.playFeedbackTV);
        submitButton = findViewById(R.id.playSubmitButton);
        ((TextView) findViewById(R.id.playQuizTitleTV)).setText(questionSource.getQuizTitle());

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAnswer();
            }
        });
        findViewById(R.id.playNextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextQuestion();
            }
        });
        // The knew and missed buttons are the flashcard's self-assessment, shown after the card is
        // flipped; each scores the question as right or wrong.
        findViewById(R.id.playKnewButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordAnswer(1.0);
            }
        });
        findViewById(R.id.playMissedButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recordAnswer(-1.0);
            }
        });

        // Players must be loaded before startPlayer(0) reads playerIds.get(0), and startTime is
        // taken just before the first question appears.
        loadPlayingPlayers();
        speechPlayer.warnIfMuted(this);
        startTime = System.currentTimeMillis();
        startPlayer(0);
    }

    private void loadPlayingPlayers() {
        // Only rows whose player_is_playing_value is "1" are read, sorted by name, so turns go in
        // alphabetical order.
        Cursor cursor = MainApplication.repository.getReadableDatabase().query("playerTable",
                new String[]{"_id", "player_name"}, "player_is_playing_value = ?", new String[]{"1"},
                null, null, "player_name ASC");
        while (cursor.moveToNext()) {
            playerIds.add(cursor.getInt(0));
            playerNames.add(cursor.getString(1));
        }
        cursor.close();
    }

    /**
     * Loads the questions for this player (Smart mode reads the player's own past results) and
     * shows the first one.
     */
    private void startPlayer(int index) {
        // Set before anything else, because recordAnswer later finds this player's result through
        // playerIndex.
        playerIndex = index;
        // Questions are loaded for each player separately, since the source is given that player's
        // id and Smart mode picks from that player's own results.
        questionSource.loadQuestions(this, gameMode, questionCount, playerIds.get(index));

        // Appended in turn order from 0, so the new result's position in results equals index.
        QuizResult result = new QuizResult();
        result.numberCorrect = 0;
        result.numberWrong = 0;
        result.questionScores = new ArrayList<>();
        result.user = new User();
        result.user.localId = String.valueOf(playerIds.get(index));
        result.user.name = playerNames.get(index);
        results.add(result);

        ((TextView) findViewById(R.id.playPlayerTV)).setText(getString(R.string.player_turn, playerNames.get(index)));

        // With no questions the screen closes after a toast, and finishGame is not reached, so
        // nothing is saved.
        if (questionSource.getQuestionCount() == 0) {
            Toast.makeText(this, R.string.quiz_has_no_questions, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        showQuestion();
    }

    private void showQuestion() {
        // Reset before any answer path can run for the new question.
        answered = false;
        questionType = questionSource.getQuestionType();
        questionTitle = questionSource.getQuestionTitle();
        String questionLanguage = questionSource.getQuestionLanguage();
        // Cleared so that a card layout left from an earlier question does not make this one be
        // judged as a card question.
        dragLayout = null;

        ((TextView) findViewById(R.id.playQuestionNumberTV)).setText(getString(R.string.question_number,
                questionSource.getQuestionNumber(), questionSource.getQuestionCount()));
        feedbackTextView.setText("");
        findViewById(R.id.playNextButton).setVisibility(View.GONE);
        findViewById(R.id.playFlashcardLL).setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.check_answer);

        LinearLayout questionLayout = findViewById(R.id.playQuestionLL);
        questionLayout.removeAllViews();
        TextView questionTextView = new TextView(this);
        questionTextView.setText(questionTitle);
        questionTextView.setTextSize(18);
        // Zero width with weight 1 lets the question text take the row's remaining space beside
        // the speak button.
        questionTextView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        questionLayout.addView(questionTextView);
        questionLayout.addView(QuizViewFactory.createSpeakButton(questionTextView, this, this, speechPlayer, questionLanguage, showSpeakButtons));
        // A flashcard shows its question on the front of the card instead.
        questionLayout.setVisibility(questionType.equals("flashcard") ? View.GONE : View.VISIBLE);

        ImageView imageView = findViewById(R.id.playQuestionImage);
        String imagePath = questionSource.getImagePath();
        imageView.setVisibility(imagePath != null ? View.VISIBLE : View.GONE);
        if (imagePath != null) {
            loadImage(imageView, imagePath);
        }

        final String audioPath = questionSource.getAudioPath();
        View audioButton = findViewById(R.id.playAudioButton);
        audioButton.setVisibility(audioPath != null ? View.VISIBLE : View.GONE);
        // The listener is replaced for each question so that it plays the current question's audio
        // path.
        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio(audioPath);
            }
        });

        answersLayout.removeAllViews();
        // Multiple-choice answers are read with RANDOM() so the choices change position; other
        // types pass null, and fill-in-the-blanks depends on that stored order because its parts
        // form the sentence.
        if (questionType.equals("multipleChoice")) {
            questionSource.beginAnswers(this, "RANDOM()");
            showChoices();
        } else {
            questionSource.beginAnswers(this, null);
            if (questionType.equals("fillInTheBlanks")) {
                showBlanks();
            } else if (questionType.equals("matching") || questionType.equals("ordering")) {
                showCardsToOrder(questionType.equals("matching"));
            } else if (questionType.equals("flashcard")) {
                showFlashcard(questionLanguage);
            } else if (questionType.equals("speechRecognition")) {
                showSpeech(questionLanguage);
            }
        }

        // Started after the views are built; startTimer shows no countdown when the time is 0 or
        // less.
        startTimer(questionSource.getTimeSeconds());
    }

    private void showChoices() {
        choiceBoxes.clear();
        choiceTruths.clear();
        // Reads every answer of the current question, advancing the source at the end of each
        // pass.
        while (!questionSource.isAnswersFinished()) {
            LinearLayout row = QuizViewFactory.createRow(this, LinearLayout.HORIZONTAL);
            CheckBox box = new CheckBox(this);
            row.addView(box);
            // answer type 1 is an image
            if (questionSource.getAnswerType() == 1) {
                ImageView answerImage = new ImageView(this);
                row.addView(answerImage, new LinearLayout.LayoutParams(240, 240));
                loadImage(answerImage, questionSource.getAnswerText());
            } else {
                box.setText(questionSource.getAnswerText());
                row.addView(QuizViewFactory.createSpeakButton(box, this, this, speechPlayer, questionSource.getAnswerLanguage(), showSpeakButtons));
            }
            choiceBoxes.add(box);
            // A choice is correct when isTrue is 1. Example: truths true, false, true need exactly
            // the first and third boxes checked.
            choiceTruths.add(questionSource.getAnswerIsTrue() == 1);
            answersLayout.addView(row);
            questionSource.moveToNextAnswer();
        }
    }

    /**
     * The answers are the sentence's parts in order; blanked parts (isBlank 1) become fields.
     */
    private void showBlanks() {
        blankFields.clear();
        blankAnswers.clear();
        while (!questionSource.isAnswersFinished()) {
            // Parts with isBlank 0 are shown as plain text; every other part becomes an empty
            // field.
            if (questionSource.getAnswerIsBlank() == 0) {
                TextView part = new TextView(this);
                part.setText(questionSource.getAnswerText());
                answersLayout.addView(part);
            } else {
                EditText field = new EditText(this);
                field.setHint(R.string.fill_in_the_blank);
                answersLayout.addView(field);
                blankFields.add(field);
                // The expected text is stored at the same index as its field.
                blankAnswers.add(questionSource.getAnswerText());
            }
            questionSource.moveToNextAnswer();
        }
    }

    /**
     * Ordering: the answers' cards, shuffled, are moved into their order numbers' order.
     * Matching: each first half stays in place and the cards of the second halves are moved
     * beside their partners.
     */
    private void showCardsToOrder(boolean matching) {
        LinearLayout columns = QuizViewFactory.createRow(this, LinearLayout.HORIZONTAL);
        LinearLayout firstHalves = new LinearLayout(this);
        firstHalves.setOrientation(LinearLayout.VERTICAL);
        dragLayout = new DragLinearLayout(this);
        dragLayout.setOrientation(LinearLayout.VERTICAL);
        // Matching places a fixed column of first halves on the left and the draggable column on
        // the right; ordering shows only the draggable column.
        if (matching) {
            columns.addView(firstHalves, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        columns.addView(dragLayout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        rightOrder.clear();
        ArrayList<Integer> orderNumbers = new ArrayList<>();
        while (!questionSource.isAnswersFinished()) {
            // In matching the draggable cards carry the second halves, so the player drags them
            // until row i sits beside first half i.
            String text = matching ? questionSource.getAnswerSecondHalf() : questionSource.getAnswerText();
            CardView card = QuizViewFactory.createQuestionCard(this, text, this, speechPlayer, true,
                    questionSource.getAnswerLanguage(), showSpeakButtons, true, dragLayout);
            if (matching) {
                firstHalves.addView(QuizViewFactory.createQuestionCard(this, questionSource.getAnswerText(), this,
                        speechPlayer, true, questionSource.getAnswerLanguage(), showSpeakButtons, false, null));
                // For matching, the right order is simply the order in which the first halves were
                // read.
                rightOrder.add(card);
            } else {
                // Keeps rightOrder sorted by order number as the cards come in.
                int order = questionSource.getAnswerOrder();
                int position = 0;
                // Insertion goes after all equal order numbers, so ties keep their reading order.
                // Example: orders read 3, 1, 2 give [3], then [1, 3], then [1, 2, 3].
                while (position < orderNumbers.size() && orderNumbers.get(position) <= order) {
                    position++;
                }
                orderNumbers.add(position, order);
                rightOrder.add(position, card);
            }
            questionSource.moveToNextAnswer();
        }

        // A shuffled copy fills the drag column while rightOrder itself stays sorted; the shuffle
        // can by chance leave the cards already in the right order.
        ArrayList<View> shuffled = new ArrayList<>(rightOrder);
        Collections.shuffle(shuffled);
        for (View card : shuffled) {
            dragLayout.addView(card);
        }
        answersLayout.addView(columns);
    }

    private void showFlashcard(String questionLanguage) {
        FrameLayout cardFrame = new FrameLayout(this);
        CardView front = QuizViewFactory.createQuestionCard(this, questionTitle, this, speechPlayer, true,
                questionLanguage, showSpeakButtons, false, null);
        // The back shows the first answer, or empty text when the question has no answers.
        String answerText = questionSource.isAnswersFinished() ? "" : questionSource.getAnswerText();
        String answerLanguage = questionSource.isAnswersFinished() ? null : questionSource.getAnswerLanguage();
        CardView back = QuizViewFactory.createQuestionCard(this, answerText, this, speechPlayer, true,
                answerLanguage, showSpeakButtons, false, null);
        cardFrame.addView(front);
        cardFrame.addView(back);
        // flipListener receives the animation frames that turn the front card over to the back.
        flipListener = new FlipAnimationListener(front, back);
        answersLayout.addView(cardFrame);
        submitButton.setText(R.string.flip_card);
    }

    private void showSpeech(String questionLanguage) {
        // The expected speech is the first answer's text, and that answer's language, when it has
        // one, replaces the question's language.
        expectedSpeech = questionSource.isAnswersFinished() ? "" : questionSource.getAnswerText();
        speechLanguage = questionLanguage;
        if (!questionSource.isAnswersFinished() && questionSource.getAnswerLanguage() != null) {
            speechLanguage = questionSource.getAnswerLanguage();
        }
        heardTextView = new TextView(this);
        answersLayout.addView(heardTextView);
        submitButton.setText(R.string.speak_answer);
    }

    /**
     * A flashcard flips and reveals the knew and missed buttons; speech starts listening and is
     * scored later in onSpeechResult; every other type is judged at once.
     */
    private void submitAnswer() {
        if (questionType.equals("flashcard")) {
            // The animator runs from 0 to 1 over 600 ms and hands each frame to flipListener.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(600);
            animator.addUpdateListener(flipListener);
            animator.start();
            submitButton.setVisibility(View.GONE);
            findViewById(R.id.playFlashcardLL).setVisibility(View.VISIBLE);
        } else if (questionType.equals("speechRecognition")) {
            speechRecognizer.startListening(this, this, expectedSpeech, speechLanguage, heardTextView);
        } else {
            recordAnswer(isAnswerRight() ? 1.0 : -1.0);
        }
    }

    /**
     * Fill-in-the-blanks compares the text in each field; a non-null dragLayout means a card
     * question; every other case falls through to the multiple-choice check.
     */
    private boolean isAnswerRight() {
        if (questionType.equals("fillInTheBlanks")) {
            for (int i = 0; i < blankFields.size(); i++) {
                // Both sides are trimmed and case is ignored. Example: "  Paris " matches "paris".
                if (!blankFields.get(i).getText().toString().trim().equalsIgnoreCase(blankAnswers.get(i).trim())) {
                    return false;
                }
            }
            return true;
        } else if (dragLayout != null) {
            for (int i = 0; i < rightOrder.size(); i++) {
                // Child i of the drag column must be the very view at position i of rightOrder.
                if (dragLayout.getChildAt(i) != rightOrder.get(i)) {
                    return false;
                }
            }
            return true;
        }
        // With zero choices the loop does not run and the answer counts as right.
        for (int i = 0; i < choiceBoxes.size(); i++) {
            if (choiceBoxes.get(i).isChecked() != choiceTruths.get(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSpeechResult(String speechResult, Boolean speechSuccessful, TextView feedbackView, Boolean wasCanceled) {
        // A cancelled attempt can be tried again.
        if (!wasCanceled) {
            // The feedback view shows what was heard before the answer is scored.
            feedbackView.setText(getString(R.string.you_said, speechResult));
            recordAnswer(speechSuccessful ? 1.0 : -1.0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10001 is forwarded to the recognizer; other results reach only the
        // superclass.
        if (requestCode == 10001) {
            speechRecognizer.handleActivityResult(requestCode, resultCode, data);
        }
    }

    private void startTimer(int seconds) {
        TextView timerTextView = findViewById(R.id.playTimerTV);
        timerTextView.setText("");
        if (seconds <= 0) {
            return;
        }
        // Ticks once a second. Example: with 30 s, at 29,400 ms left, ceil(29.4) shows 30.
        timer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerTextView.setText(getString(R.string.seconds_left, (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                timerTextView.setText(getString(R.string.seconds_left, 0));
                // Expiry scores 0 as out of time, unless an answer was already recorded.
                recordAnswer(0.0);
            }
        }.start();
    }

    /**
     * Keeps the player's result for the question on screen: 1 right, -1 wrong, 0 out of time.
     */
    private void recordAnswer(double value) {
        // A second caller is ignored, for example the timer finishing after a submit.
        if (answered) {
            return;
        }
        answered = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Freezes the card order once the question is scored.
        if (dragLayout != null) {
            dragLayout.setEnabled(false);
        }

        QuizResult result = results.get(playerIndex);
        // Any value other than 1 or -1 counts as skipped; the code here passes only 0 for that
        // case.
        if (value == 1.0) {
            result.numberCorrect++;
        } else if (value == -1.0) {
            result.numberWrong++;
        } else {
            result.numberSkipped++;
        }

        // Each score is keyed to the question's id as a string and keeps the question's title and
        // the time it was answered.
        QuestionScore questionScore = new QuestionScore();
        questionScore.result = value;
        questionScore.createdAtTime = System.currentTimeMillis();
        questionScore.question = new Question();
        questionScore.question.localId = String.valueOf(questionSource.getQuestionId());
        questionScore.question.questionName = questionTitle;
        questionScore.localQuestionId = questionScore.question.localId;
        result.questionScores.add(questionScore);

        // The feedback text depends on the value, and the question's explanation follows on a new
        // line when it is not empty.
        String feedback = getString(value == 1.0 ? R.string.answer_right : value == -1.0 ? R.string.answer_wrong : R.string.time_is_up);
        String explanation = questionSource.getQuestionExplanation();
        if (explanation != null && explanation.length() > 0) {
            feedback += "\n" + explanation;
        }
        feedbackTextView.setText(feedback);
        // Hides the submit and flashcard buttons so nothing else can score, and shows the next
        // button.
        submitButton.setVisibility(View.GONE);
        findViewById(R.id.playFlashcardLL).setVisibility(View.GONE);
        findViewById(R.id.playNextButton).setVisibility(View.VISIBLE);
    }

    private void nextQuestion() {
        // Moves to the current player's next question first, then to the next player, and calls
        // finishGame after the last player.
        if (questionSource.moveToNextQuestion()) {
            showQuestion();
        } else if (playerIndex + 1 < playerIds.size()) {
            startPlayer(playerIndex + 1);
        } else {
            finishGame();
        }
    }

    /**
     * Saves one high score per player with its question scores (stored quizzes only; an online
     * quiz has no local rows to key them to) and opens the quiz's high scores.
     */
    private void finishGame() {
        // The quiz object carries only the local id that the saved scores are keyed to.
        Quiz quiz = new Quiz();
        quiz.localId = String.valueOf(offlineQuizDbIndex);
        long endTime = System.currentTimeMillis();

        for (QuizResult result : results) {
            // The percentage counts only questions that were scored. Example: 3 right out of 4
            // gives 75.0; no scored questions give 0.0 instead of dividing by zero.
            int answeredCount = result.questionScores.size();
            result.questionCount = (double) answeredCount;
            result.percentage = answeredCount == 0 ? 0.0 : result.numberCorrect * 100.0 / answeredCount;
            result.startTime = startTime;
            result.endTime = endTime;
            // saveScore's returned result is what each question score is linked to.
            if (onlineQuiz == null) {
                QuizResult savedResult = HighScoreTable.saveScore(result, result.user, quiz);
                for (QuestionScore questionScore : result.questionScores) {
                    QuestionScoreDao.saveQuestionScore(questionScore, savedResult, questionScore.question);
                }
            }
        }

        Intent intent = new Intent(this, HighScoreActivity.class);
        // The high-score screen gets either the stored quiz index or, for an online quiz, the
        // in-memory results list.
        if (onlineQuiz == null) {
            intent.putExtra("mOfflineQuizDbIndex", offlineQuizDbIndex);
        } else {
            intent.putExtra("mOnlineScoreModel", results);
        }
        startActivity(intent);
        // Closing this screen keeps the back button from returning to a finished game.
        finish();
    }

    private void loadImage(ImageView imageView, String path) {
        Picasso.get().load(path).into(imageView);
    }

    private void playAudio(String path) {
        // One player is reused for every clip; it is created on first use and released in
        // onDestroy.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        try {
            // reset returns a reused MediaPlayer to its idle state, which setDataSource requires.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(this, Uri.parse(path));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    player.start();
                }
            });
            // prepareAsync keeps the UI thread free, and playback starts in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            Toast.makeText(this, R.string.audio_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops it from calling recordAnswer after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Called from the speech engine's thread, so the text is changed on the UI thread.
     */
    @Override
    public void highlightRange(final TextView textView, final int startOffset, final int endOffset, int frame) {
        // Does nothing when word highlighting is turned off in preferences.
        if (!highlightWords) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts from the plain text, so only one range is highlighted at a time.
                Spannable text = new SpannableString(textView.getText().toString());
                // Skips the span when the range runs past the text, but still sets the plain text.
                if (endOffset <= text.length()) {
                    text.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorAccent)),
                            startOffset, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(text);
            }
        });
    }

    @Override
    public void clearHighlight(final TextView textView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the plain string removes any highlight spans.
                textView.setText(textView.getText().toString());
            }
        });
    }
}
