package com.pridevel.pridevel.sceneOnlineResources.quizloader;

import com.pridevel.pridevel.model.Quiz;

/**
 * Interface for use with QuizLoader's async loading method
 */
public interface LoadCallback {
    /**
     * Called when the quiz data has been loaded
     * @param quiz quiz data loaded and built
     * @param id id of the quiz
     * @param isPublic whether the upload is public, passed through from the load call
     */
    void onQuizLoaded(Quiz quiz, int id, Boolean isPublic);

    /**
     * Called to update progress - useful for showing the loading progress
     * @param current the current index of the data we're loading
     * @param total total number of data
     */
    void onProgress(int current, int total);

    /**
     * Called with the title of the quiz being loaded, immediately after we know its title
     * @param title quiz's title
     */
    void onTitle(String title);
}
