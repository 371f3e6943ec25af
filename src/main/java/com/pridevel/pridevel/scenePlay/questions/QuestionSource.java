/*
 * Defines how a quiz's questions and each question's answers are walked, holding one current
 * question and one current answer at a time. Implementations read either database cursors or an
 * in-memory quiz model.
 */
package com.pridevel.pridevel.scenePlay.questions;

import android.content.Context;

public interface QuestionSource {

    String getQuizTitle();

    /**
     * Must run before any question getter. gameMode is one of the strings "Standard", "Smart" or
     * "Quick".
     */
    void loadQuestions(Context context, String gameMode, int questionCount, int playerId);
    /**
     * Returns false when there is no further question.
     */
    Boolean moveToNextQuestion();

    int getQuestionCount();
    int getQuestionNumber();

    String getQuestionExplanation();
    String getQuestionType();
    Long getQuestionId();
    String getQuestionTitle();
    int getTimeSeconds();
    String getImagePath();
    String getAudioPath();
    String getQuestionLanguage();

    /**
     * True once no current answer remains; the answer getters are valid only while this is false.
     */
    Boolean isAnswersFinished();
    // gets answers at the current question - questions must have been loaded to generate the answers cursor
    void beginAnswers(Context context, String orderBy);
    void moveToNextAnswer();
    String getAnswerText();
    String getAnswerSecondHalf();
    int getAnswerIsTrue();
    int getAnswerIsBlank();
    int getAnswerOrder();
    int getAnswerType();
    String getAnswerLanguage();

}
