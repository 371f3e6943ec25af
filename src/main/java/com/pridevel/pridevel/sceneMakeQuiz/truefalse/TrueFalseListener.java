package com.pridevel.pridevel.sceneMakeQuiz.truefalse;

/**
 * Receives the statement typed in TrueFalseDialog and whether "True" is its correct answer.
 */
public interface TrueFalseListener {
    /**
     * trueIsCorrect is true when "True" was pressed and false for "False".
     */
    void setQuestionTitleAndTrueFalse(String questionTitle, Boolean trueIsCorrect);
}
