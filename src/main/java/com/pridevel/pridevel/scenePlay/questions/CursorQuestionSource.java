/*
 * Serves a locally stored quiz's questions and answers from database cursors. loadQuestions builds
 * questionCursor for the game mode and moves it to the first row. The question getters read
 * columns of that row, and moveToNextQuestion steps through the rows. beginAnswers opens
 * answerCursor for the current question's id; the answer getters read it, and moveToNextAnswer
 * advances it until isAnswersFinished. The title comes from titleCursor, which is opened once in
 * the constructor. Calls must come in order: loadQuestions before any question getter, and
 * beginAnswers before any answer getter.
 */
package com.pridevel.pridevel.scenePlay.questions;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseIntArray;

import com.pridevel.pridevel.database.DatabaseContract.TableColumns;
import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.model.QuestionScore;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.application.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CursorQuestionSource implements QuestionSource {

    /**
     * Replaced on each loadQuestions call; the question getters read its current row.
     */
    private Cursor questionCursor;
    /**
     * Replaced on each beginAnswers call and closed before the replacement.
     */
    private Cursor answerCursor;
    private Cursor titleCursor;
    private int quizId;
    /**
     * Must not be null, since loadQuestions unboxes it in an if.
     */
    private Boolean shuffleQuestions;

    public CursorQuestionSource(int quizId, Boolean shuffleQuestions) {
        this.quizId = quizId;
        this.shuffleQuestions = shuffleQuestions;
        // Opened once and kept open for getQuizTitle, which moves it back to its first row on
        // every call.
        titleCursor = QuizEntryTable.getEntryById(String.valueOf(quizId));
    }

    @Override
    public void loadQuestions(Context context, String gameMode, int questionCount, int playerId) {
        // Each player's turn loads the questions again, so the previous player's cursor is closed.
        if (questionCursor != null) questionCursor.close();

        String questionSortOrder = null;
        // The flag shuffles the question order through SQL RANDOM().
        if (shuffleQuestions) {
            questionSortOrder = "RANDOM()";
        }

        // Collects the ids that Quick and Smart pass to getQuestionsByIds.
        ArrayList<Integer> newQuestionOrderedList = new ArrayList<>();
        Random random = new Random();

        // Quick mode draws distinct question ids at random until questionCount are held, or every
        // question when the quiz has fewer; a quiz with no questions gives an empty list.
        if (gameMode.equals("Quick")) {
            Cursor questionsCursor = QuestionDao.getQuestionsByQuiz(String.valueOf(quizId), null);

            int numberOfQuestions = QuestionDao.countQuestionsInQuiz(String.valueOf(quizId));
            // Duplicate draws are skipped, so the loop can take more draws than it keeps. Example:
            // a count of 3 from 10 questions with draws 4, 4, 7, 1 keeps the ids at rows 4, 7 and
            // 1. With 0 questions the bound is 0 and the loop does not run.
            while (newQuestionOrderedList.size() < Math.min(questionCount, numberOfQuestions)) {
                // With a single question the only row is 0.
                int randomIndex = numberOfQuestions == 1 ? 0 : random.nextInt(numberOfQuestions);
                questionsCursor.moveToPosition(randomIndex);
                int randomQuestion = QuestionDao.readQuestionId(questionsCursor);
                if (!newQuestionOrderedList.contains(randomQuestion)) {
                    newQuestionOrderedList.add(randomQuestion);
                }
            }
            questionsCursor.close();
            questionCursor = QuestionDao.getQuestionsByIds(newQuestionOrderedList, questionSortOrder);
        } else if (gameMode.equals("Smart")) {
            // This is the player's past results for this quiz; with none, the whole quiz is loaded
            // below.
            ArrayList<QuizResult> quizResults = HighScoreTable.getScoresForPlayer(context, String.valueOf(playerId), String.valueOf(quizId));

            if (quizResults != null && quizResults.size() > 0) {

                // The last result in the list is treated as the latest.
                List<QuestionScore> latestScores = quizResults.get(quizResults.size() - 1).questionScores;

                Cursor questionsCursor = QuestionDao.getQuestionsByQuiz(String.valueOf(quizId), null);

                // roughly one in ten questions is included at random
                while (questionsCursor.moveToNext()) {
                    int randomPercent = random.nextInt(100);
                    if (randomPercent < 10) {
                        // The three Smart passes append on their own, so one id can enter the list
                        // more than once.
                        newQuestionOrderedList.add(QuestionDao.readQuestionId(questionsCursor));
                    }
                }

                // questions scored -1 in the latest result are included
                for (QuestionScore questionScore : latestScores) {
                    if (questionScore.result == -1.0) {
                        newQuestionOrderedList.add(Integer.valueOf(questionScore.localQuestionId));
                    }
                }

                // questions whose total score over all results is below 1 are included
                SparseIntArray questionScoreDictionary = new SparseIntArray();
                // Rewinds to before the first row so that the next moveToNext reads row 0.
                questionsCursor.moveToPosition(-1);
                while (questionsCursor.moveToNext()) {
                    int questionIdKey = QuestionDao.readQuestionId(questionsCursor);
                    // Each question of the quiz is seeded with 0, so a question never scored
                    // totals 0 and is picked.
                    questionScoreDictionary.put(questionIdKey, 0);
                }

                for (QuizResult result : quizResults) {
                    for (QuestionScore questionResult : result.questionScores) {
                        int questionIdKey = Integer.parseInt(questionResult.localQuestionId);
                        // intValue truncates, so 0.5 counts as 0. Example: scores 1, -1 and 0
                        // total 0 and the question is picked; scores 1 and 1 total 2 and it is
                        // not.
                        int currentValue = questionResult.result.intValue();
                        // An id from a past result that is no longer among the quiz's questions is
                        // added to the map as well, and can be picked.
                        int dictionaryValue = questionScoreDictionary.get(questionIdKey, 0);
                        questionScoreDictionary.put(questionIdKey, currentValue + dictionaryValue);
                    }
                }

                for (int i = 0; i < questionScoreDictionary.size(); i++) {
                    int key = questionScoreDictionary.keyAt(i);
                    if (questionScoreDictionary.get(key) < 1) {
                        newQuestionOrderedList.add(key);
                    }
                }

                // If no rule picked anything, the first question is used, so a quiz that has
                // questions never yields an empty Smart list.
                if (newQuestionOrderedList.size() == 0 && questionsCursor.getCount() > 0) {
                    questionsCursor.moveToPosition(0);
                    newQuestionOrderedList.add(QuestionDao.readQuestionId(questionsCursor));
                }

                questionsCursor.close();

                questionCursor = QuestionDao.getQuestionsByIds(newQuestionOrderedList, questionSortOrder);
            } else {
                questionCursor = QuestionDao.getQuestionsByQuiz(String.valueOf(quizId), questionSortOrder);
            }
        } else {
            questionCursor = QuestionDao.getQuestionsByQuiz(String.valueOf(quizId), questionSortOrder);
        }
        // On an empty result this returns false, and the question getters then have no row to
        // read.
        questionCursor.moveToFirst();
    }

    @Override
    public int getQuestionCount() {
        // Returns 0 before loadQuestions has run.
        if (questionCursor != null) return questionCursor.getCount();
        return 0;
    }

    @Override
    public int getQuestionNumber() {
        // Turns the cursor's 0-based position into a 1-based number; returns 1 before loading.
        if (questionCursor != null) return questionCursor.getPosition() + 1;
        else return 1;
    }

    @Override
    public String getQuestionExplanation() {
        return questionCursor.getString(questionCursor.getColumnIndex("question_explanation"));
    }

    @Override
    public String getQuestionType() {
        return questionCursor.getString(questionCursor.getColumnIndex("type"));
    }

    @Override
    public Long getQuestionId() {
        return questionCursor.getLong(questionCursor.getColumnIndex("_id"));
    }

    @Override
    public String getQuestionTitle() {
        return questionCursor.getString(questionCursor.getColumnIndex("question_title"));
    }

    @Override
    public int getTimeSeconds() {
        return questionCursor.getInt(questionCursor.getColumnIndex("time"));
    }

    @Override
    public String getImagePath() {
        String imagePath = questionCursor.getString(questionCursor.getColumnIndex("image_path"));
        // Stored paths become file URIs, and a null path stays null.
        if (imagePath != null) return "file://" + imagePath;
        return imagePath;
    }

    @Override
    public String getAudioPath() {
        String audioPath = questionCursor.getString(questionCursor.getColumnIndex("audio_path"));
        if (audioPath != null) return "file://" + audioPath;
        return audioPath;
    }

    @Override
    public String getQuestionLanguage() {
        return questionCursor.getString(questionCursor.getColumnIndex("question_lang"));
    }

    @Override
    public Boolean moveToNextQuestion() {
        // Returns false after the last row, leaving the cursor past the end.
        return questionCursor.moveToNext();
    }

    @Override
    public void beginAnswers(Context context, String answerSortOrder) {
        // Selects the answers by the current question's id, so the question cursor must be on a
        // valid row.
        String selectionString = "answer_corresponding_question = " + getQuestionId();
        if (answerCursor != null) answerCursor.close();
        answerCursor = MainApplication.repository.getReadableDatabase().query(true,
                "answerTable", TableColumns.ANSWER_COLUMNS, selectionString, null, null, null, answerSortOrder, null);
        // For a question with no answers, an empty cursor reports isAfterLast as true, so
        // isAnswersFinished is true at once.
        answerCursor.moveToFirst();
    }

    @Override
    public Boolean isAnswersFinished() {
        return answerCursor.isAfterLast();
    }

    @Override
    public String getAnswerText() {
        String answerText = answerCursor.getString(answerCursor.getColumnIndex("answer_text"));
        // answer type 1 holds an image path
        if (getAnswerType() == 1 && answerText != null)
            answerText = "file://" + answerText;
        return answerText;
    }

    @Override
    public String getAnswerSecondHalf() {
        return answerCursor.getString(answerCursor.getColumnIndex("answer_text_second_half"));
    }

    @Override
    public void moveToNextAnswer() {
        answerCursor.moveToNext();
    }

    @Override
    public int getAnswerIsTrue() {
        return answerCursor.getInt(answerCursor.getColumnIndex("answer_is_true_value"));
    }

    @Override
    public int getAnswerIsBlank() {
        return answerCursor.getInt(answerCursor.getColumnIndex("answer_is_blank"));
    }

    @Override
    public int getAnswerOrder() {
        return answerCursor.getInt(answerCursor.getColumnIndex("answer_order_number"));
    }

    @Override
    public int getAnswerType() {
        return answerCursor.getInt(answerCursor.getColumnIndex("answer_type"));
    }

    @Override
    public String getAnswerLanguage() {
        return answerCursor.getString(answerCursor.getColumnIndex("answer_lang"));
    }

    @Override
    public String getQuizTitle() {
        // Returns "N/A" when no quiz entry matches the id.
        if (titleCursor.moveToFirst())
            return titleCursor.getString(titleCursor.getColumnIndex("title"));
        return "N/A";
    }
}
