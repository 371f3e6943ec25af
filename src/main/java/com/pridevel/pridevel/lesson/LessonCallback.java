package com.pridevel.pridevel.lesson;

import android.content.Context;

import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.scenes.lessons.remote.LockableLessonAdapter;

/**
 * Told when a remote lesson has loaded: the HTTP status (-1 when no answer came) and the lesson,
 * with the row that asked for it.
 */
public interface LessonCallback {
    /**
     * lesson is null when status is -1 or an error; holder is handed back unchanged so its row can
     * be updated.
     */
    void onLessonLoaded(Context context, int status, Lesson lesson, LockableLessonAdapter.LockableLessonHolder holder);
}
