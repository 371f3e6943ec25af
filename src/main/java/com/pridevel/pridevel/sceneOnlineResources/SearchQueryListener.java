/*
 * Turns search view input into quiz list requests: submitting loads a page filtered by the query,
 * while typing only updates the scroll listener's query.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.pridevel.pridevel.resource.QuizCallbacks;
import com.pridevel.pridevel.resource.QuizRepository;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    private QuizRepository downloader;
    private Boolean publicOnly;
    private QuizCallbacks callback;
    private View view;
    private QuizListScrollListener scrollListener;

    SearchQueryListener(QuizRepository downloader, QuizCallbacks callback, Boolean publicOnly, View view, QuizListScrollListener scrollListener) {
        this.downloader = downloader;
        this.callback = callback;
        this.publicOnly = publicOnly;
        this.view = view;
        this.scrollListener = scrollListener;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        downloader.loadQuizPage(view.getContext(), callback, null, publicOnly, query, view);
        // Returning false lets the SearchView also perform its default submit handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // No request is sent per keystroke; the text is stored and paging reset, so later scroll
        // loads use it.
        this.scrollListener.setSearchQuery(newText);
        return false;
    }
}
