package com.pridevel.pridevel.sceneOnlineResources;

import android.widget.AbsListView;

/**
 * Calls onLoadMore whenever the user scrolls within visibleThreshold items of the end of the list,
 * with at most one request outstanding at a time.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotal = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;

    public EndlessScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    /**
     * Sets currentPage to 1, not 0, so the next onLoadMore call asks for page 2. loading is false,
     * so a load can start on the next scroll.
     */
    public void reset() {
        this.previousTotal = 0;
        this.loading = false;
        this.currentPage = 1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If the list has shrunk, for example after it was cleared, the baseline follows it down.
        // An empty list is treated as still waiting for data.
        if (totalItemCount < previousTotal) {
            previousTotal = totalItemCount;
            if (totalItemCount == 0) {
                loading = true;
            }
        }
        if (loading) {
            // Any growth past the last known total means the pending page has arrived, so the next
            // page can be requested.
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
        }
        // Example: with total 30, 5 visible and threshold 10, a load is triggered once
        // firstVisibleItem reaches 15 or more.
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
            onLoadMore(currentPage + 1, totalItemCount);
            loading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
