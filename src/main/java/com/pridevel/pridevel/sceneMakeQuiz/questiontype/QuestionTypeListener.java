/*
 * Callback receiving the selected question type string and its question id.
 */
package com.pridevel.pridevel.sceneMakeQuiz.questiontype;

public interface QuestionTypeListener {
    void onQuestionTypeSelected(String type, long questionId);
}
