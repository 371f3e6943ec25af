/*
 * When the search view closes, reloads the unfiltered list by requesting with no page and no
 * query, with results going to the given callback.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.pridevel.pridevel.resource.QuizCallbacks;
import com.pridevel.pridevel.resource.QuizRepository;

public class SearchCloseListener implements SearchView.OnCloseListener {
    private QuizRepository downloader;
    private Boolean publicOnly;
    private QuizCallbacks callback;
    private View view;

    SearchCloseListener(QuizRepository downloader, QuizCallbacks callback, Boolean publicOnly, View view) {
        this.downloader = downloader;
        this.callback = callback;
        this.publicOnly = publicOnly;
        this.view = view;
    }

    @Override
    public boolean onClose() {
        downloader.loadQuizPage(view.getContext(), callback, null, publicOnly, null, view);
        // Returning false lets the SearchView apply its default close behaviour.
        return false;
    }
}
