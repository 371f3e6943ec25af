/*
 * Drives page-by-page loading of the online quiz list as the user scrolls. EndlessScrollListener
 * calls onLoadMore near the end of the list, which requests that page with the current search
 * query and this object as callback. onVisibilityChanged adds a loading footer, and onPageResult
 * removes it, stores the paging totals and appends the quizzes to the adapter. A current-player
 * cursor, refreshed on each progress notification, decides whether non-public lists load; close
 * unregisters and releases it.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.data.listener.ProgressListener;
import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.resource.QuizCallbacks;
import com.pridevel.pridevel.resource.QuizRepository;

public class QuizListScrollListener extends EndlessScrollListener implements ProgressListener, QuizCallbacks{


    /**
     * -1 means not known yet, until the first successful page sets them.
     */
    private int perPage = -1, totalItems = -1;
    private Boolean publicOnly;
    private QuizRepository downloader;
    private String searchQuery;
    private Cursor cursor;
    private QuizListAdapter adapter;

    private View listView, footerView;
    private ListView listViewRef;

    QuizListScrollListener(QuizRepository downloader, Boolean publicOnly, View listView, QuizListAdapter adapter, ListView listViewRef) {
        super(10);// load the next page when within 10 items of the end
        ProgressNotifier.addListener(this);
        this.cursor = PlayerTable.getCurrentPlayerCursor();
        this.downloader = downloader;
        this.publicOnly = publicOnly;
        this.listView = listView;
        this.adapter = adapter;
        this.listViewRef = listViewRef;

        // If no inflater is available, footerView stays null and the footer is never added or
        // removed.
        final LayoutInflater layoutInflater = (LayoutInflater) this.listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(layoutInflater!=null) {
            footerView = layoutInflater.inflate(R.layout.loading_progress_bar, null);
        }
    }

    void close(){
        ProgressNotifier.removeListener(this);
        this.cursor.close();
        this.cursor = null;
    }

    void setSearchQuery(String searchQuery) {
        // reset() sets the base class page counter back to 1 and clears its loading flag, so the
        // next near-end scroll sends a request with the new query.
        resetPaging();
        this.searchQuery = searchQuery;
    }

    private void resetPaging() {
        reset();//super class - restart paging
        this.perPage = -1;
        this.totalItems = -1;
    }

    @Override
    public void onLoadMore(int currentPage, int totalItemsCount) {
        // only load while more items remain online: the pages before currentPage hold
        // perPage items each
        if (perPage == -1 || totalItems == -1 || totalItems > perPage * (currentPage - 1)) {
            if (!publicOnly) {
                if (cursor == null || !cursor.moveToFirst()) {
                    // User is not logged in, no user-specific quizzes to download
                    return;
                }
            }

            downloader.loadQuizPage(listView.getContext(), this, String.valueOf(currentPage), publicOnly, searchQuery, listView);
        }
    }

    /**
     * The loading footer is no quiz, so only the quiz rows count towards a page having arrived.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, 20 quiz rows plus the footer report 21 items, which are passed on as 20.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount - listViewRef.getFooterViewsCount());
    }

    @Override
    public void onProgress() {
        this.cursor.close();
        // A fresh cursor lets the sign-in check in onLoadMore see the current player table.
        this.cursor = PlayerTable.getCurrentPlayerCursor();
    }


    @Override
    public void onPageResult(Context context, int status, PagedResponse response, Boolean publicOnly, View view) {
        //remove footer view, whether the page came or failed
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && footerView!=null) {
            listViewRef.removeFooterView(footerView);
        }
        // Only 2xx responses with a body update the totals and the list; anything else just drops
        // the footer.
        if (status >= 200 && status < 300 && response != null) {
            totalItems = response.total;
            perPage = response.perPage;
            adapter.quizzes.addAll(response.data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUploadResult(Context context, int status, Quiz uploadedQuiz, String slug) {
    }

    @Override
    public void onDownloadComplete(Context context, int status, Quiz quiz) {
    }

    @Override
    public void onVisibilityChanged(Boolean isGone, View view) {
        // Added on every call whatever isGone says, under the same version and null checks as the
        // removal in onPageResult.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (footerView != null) {
                listViewRef.addFooterView(footerView);
            }
        }
    }
}
