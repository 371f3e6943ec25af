package com.pridevel.pridevel.resource;

import android.content.Context;
import android.view.View;

import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;

/**
 * Results of QuizRepository's requests, delivered on the main thread. The status is the HTTP
 * status, -1 when no reply came, or the server's app code (102-107) for a quiz by link.
 */
public interface QuizCallbacks {

    /**
     * One page of the online list; publicOnly and view are those the page was asked with.
     */
    void onPageResult(Context context, int status, PagedResponse response, Boolean publicOnly, View view);

    /**
     * A quiz fetched by id or by slug; null unless the status is 200.
     */
    void onDownloadComplete(Context context, int status, Quiz quiz);

    /**
     * The server's copy of an uploaded quiz and its slug.
     */
    void onUploadResult(Context context, int status, Quiz uploadedQuiz, String slug);

    /**
     * Called when a page request starts, so the list can show that it is loading.
     */
    void onVisibilityChanged(Boolean isGone, View view);
}
