/*
 * Serves an in-memory Quiz model through the same question-and-answer interface, walking lists by
 * index instead of cursors. questionIndex picks the current question. answerIndex picks the answer
 * within currentAnswers(), which is either the question's own list or a shuffled copy made by
 * beginAnswers. Relative image, audio and image-answer paths are turned into addresses on the quiz
 * server. loadQuestions only resets to the first question, so every question is served in its
 * stored order.
 */
package com.pridevel.pridevel.scenePlay.questions;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.model.Answer;
import com.pridevel.pridevel.model.Quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelQuestionSource implements QuestionSource {

    private Quiz quiz;
    private int questionIndex;
    private int answerIndex;
    private Boolean shuffleAnswers;
    /**
     * Decides which list currentAnswers returns; it is set again on every beginAnswers call.
     */
    private Boolean answersShuffled = false;
    private List<Answer> shuffledAnswers;

    public ModelQuestionSource(@NonNull Quiz quiz, Boolean shuffleAnswers) {
        this.shuffleAnswers = shuffleAnswers;
        this.quiz = quiz;
    }

    @Override
    public String getQuizTitle() {
        return quiz.quizTitle;
    }

    @Override
    public void loadQuestions(Context context, String gameMode, int questionCount, int playerId) {
        // TODO: not currently using SmartMode or QuickMode ordering here
        questionIndex = 0;
    }

    @Override
    public Boolean moveToNextQuestion() {
        // Stays on the last question and returns false. Example: with 3 questions, index 2 gives
        // false and the index stays 2.
        if (quiz.questions.size() > questionIndex + 1) {
            questionIndex++;
            return true;
        }
        return false;
    }

    @Override
    public int getQuestionCount() {
        return quiz.questions.size();
    }

    @Override
    public int getQuestionNumber() {
        return questionIndex + 1;
    }

    @Override
    public String getQuestionExplanation() {
        return quiz.questions.get(questionIndex).explanation;
    }

    @Override
    public String getQuestionType() {
        return QuestionDao.getQuestionTypeName(quiz.questions.get(questionIndex).answerTypeId);
    }

    @Override
    public Long getQuestionId() {
        // Model questions have no local database id, so -1 is returned.
        return -1L;
    }

    @Override
    public String getQuestionTitle() {
        return quiz.questions.get(questionIndex).questionName;
    }

    @Override
    public int getTimeSeconds() {
        String seconds = quiz.questions.get(questionIndex).questionTimeSeconds;
        String minutes = quiz.questions.get(questionIndex).questionTimeMinutes;
        // A null or empty field counts as 0. Example: seconds "30" and minutes "2" give 30 + 120 =
        // 150.
        int secondsValue = seconds != null && !seconds.equals("") ? Integer.parseInt(seconds) : 0;
        int minutesValue = minutes != null && !minutes.equals("") ? Integer.parseInt(minutes) : 0;
        return secondsValue + (60 * minutesValue);
    }

    @Override
    public String getImagePath() {
        String imgPath = quiz.questions.get(questionIndex).questionImagePath;
        // A path of one character or fewer gives null. A path starting with a slash loses that
        // slash when the server address is put in front, so both forms produce the same address.
        if (imgPath != null && imgPath.length() > 1) {
            if (imgPath.charAt(0) == '/') {
                // The leading slash is replaced by the server address.
                return imgPath.replaceFirst("/", "https://quizserver.example/");
            } else {
                return "https://quizserver.example/" + imgPath;
            }
        }
        return null;
    }

    @Override
    public String getAudioPath() {
        String audioPath = quiz.questions.get(questionIndex).questionAudioPath;
        // The same path rule applies as for images.
        if (audioPath != null && audioPath.length() > 1) {
            if (audioPath.charAt(0) == '/') {
                return audioPath.replaceFirst("/", "https://quizserver.example/");
            } else {
                return "https://quizserver.example/" + audioPath;
            }
        }
        return null;
    }

    @Override
    public String getQuestionLanguage() {
        return quiz.questions.get(questionIndex).lang;
    }

    /**
     * Answer getters go through this so that they read the shuffled copy whenever one is in use.
     */
    private List<Answer> currentAnswers() {
        if (answersShuffled) {
            return shuffledAnswers;
        } else {
            return quiz.questions.get(questionIndex).answers;
        }
    }

    @Override
    public void beginAnswers(Context context, String orderBy) {
        answerIndex = 0;
        // Only the exact order "RANDOM()" shuffles; the copy is kept here, so the original answer
        // order stays in place.
        if (orderBy != null && orderBy.equals("RANDOM()")) {
            shuffledAnswers = new ArrayList<>();
            for (Answer answer : this.quiz.questions.get(questionIndex).answers) {
                shuffledAnswers.add(answer);
            }
            Collections.shuffle(shuffledAnswers);
            answersShuffled = true;
        } else {
            answersShuffled = false;
        }
    }

    @Override
    public Boolean isAnswersFinished() {
        // Finished once answerIndex reaches the list size; an empty answer list is finished at
        // once.
        if (currentAnswers().size() > answerIndex) return false;
        return true;
    }

    @Override
    public void moveToNextAnswer() {
        // The index stops at the list size and never passes it.
        if (currentAnswers().size() > answerIndex) answerIndex++;
    }

    @Override
    public String getAnswerText() {
        // For an "ordering" question the text comes from the second-half title instead of the
        // answer title.
        String answerText = getQuestionType().equals("ordering") ? currentAnswers().get(answerIndex).answerSecondHalfTitle : currentAnswers().get(answerIndex).answerTitle;
        // answer type 1 holds an image path
        if (getAnswerType() == 1 && answerText != null && answerText.length() > 1) {
            if (answerText.charAt(0) == '/') {
                return answerText.replaceFirst("/", "https://quizserver.example/");
            }
            return "https://quizserver.example/" + answerText;
        }
        return answerText;
    }

    @Override
    public String getAnswerSecondHalf() {
        return currentAnswers().get(answerIndex).answerSecondHalfTitle;
    }

    @Override
    public int getAnswerIsTrue() {
        // The correctness flag is stored as text and parsed here; text that is not numeric throws.
        return Integer.valueOf(currentAnswers().get(answerIndex).isAnswerCorrect);
    }

    @Override
    public int getAnswerIsBlank() {
        // The flag "on" gives 0 and any other value gives 1; a null flag throws.
        return currentAnswers().get(answerIndex).isAnswerBlank.equals("on") ? 0 : 1;
    }

    @Override
    public int getAnswerOrder() {
        return Integer.valueOf(currentAnswers().get(answerIndex).sequenceOrder);
    }

    @Override
    public int getAnswerType() {
        return currentAnswers().get(answerIndex).type;
    }

    @Override
    public String getAnswerLanguage() {
        return currentAnswers().get(answerIndex).lang;
    }
}
