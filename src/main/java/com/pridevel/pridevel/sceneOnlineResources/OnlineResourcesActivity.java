/*
 * Shows three lists switched by tabs: public online quizzes, the signed-in user's own, and the
 * local quizzes. Each online list is filled by a QuizListScrollListener that asks QuizRepository
 * for pages; loadOnlineList empties the list and puts a new listener in place whenever a list must
 * start over, as after an upload or a sign-in change reported through ProgressNotifier. Search
 * results arrive in onPageResult, which replaces the matching adapter's rows. onDestroy releases
 * what onCreate registered.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.data.listener.ProgressListener;
import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.resource.QuizCallbacks;
import com.pridevel.pridevel.resource.QuizRepository;
import com.pridevel.pridevel.sceneOnlineResources.linkdownload.ShareableLinkDialog;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogHelper;

/**
 * The online library: the public quizzes and the signed-in user's own, paged as they scroll, with a
 * search over the public ones; tapping one downloads it. The third list holds the local quizzes,
 * tapping one uploads it.
 */
public class OnlineResourcesActivity extends BaseActivity implements QuizCallbacks, ProgressListener {

    private QuizRepository repository;
    /**
     * Only one of the three is visible at a time; showListOnClick switches between them.
     */
    private ListView publicList, myList, localList;
    /**
     * Final and created with the activity, so both exist before onCreate hands them to their lists
     * and scroll listeners, and loadOnlineList can clear them in place.
     */
    private final QuizListAdapter publicAdapter = new QuizListAdapter();
    private final QuizListAdapter myAdapter = new QuizListAdapter();
    /**
     * Kept so a later loadOnlineList, onSyncRequested and onDestroy can close the listener that is
     * currently live.
     */
    private QuizListScrollListener publicScroll, myScroll;
    private LocalQuizCursorAdapter localAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_resources);
        repository = new QuizRepository(this);

        publicList = findViewById(R.id.onlinePublicList);
        myList = findViewById(R.id.onlineMyList);
        localList = findViewById(R.id.onlineLocalList);
        for (ListView listView : new ListView[]{publicList, myList, localList}) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        publicList.setAdapter(publicAdapter);
        publicList.setOnItemClickListener(new DownloadItemClickListener(this));
        // true asks for public quizzes and false for the user's own, sent to the server as 1 or 0;
        // null because no earlier listener exists yet.
        publicScroll = loadOnlineList(publicList, publicAdapter, true, null);
        myList.setAdapter(myAdapter);
        myList.setOnItemClickListener(new DownloadItemClickListener(this));
        myScroll = loadOnlineList(myList, myAdapter, false, null);

        localAdapter = new LocalQuizCursorAdapter(this, QuizEntryTable.getAllEntries(), 0, localList);
        localList.setAdapter(localAdapter);
        // Tapping a local quiz uploads it with the same repository the online lists use.
        localList.setOnItemClickListener(new UploadItemClickListener(this, repository));

        showListOnClick(R.id.onlinePublicTab, publicList);
        showListOnClick(R.id.onlineMyTab, myList);
        showListOnClick(R.id.onlineLocalTab, localList);
        // Lets a sign-in or sign-out reload the user's list through onProgress; removed in
        // onDestroy.
        ProgressNotifier.addListener(this);
    }

    private void showListOnClick(int tabId, final ListView listView) {
        findViewById(tabId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (ListView each : new ListView[]{publicList, myList, localList}) {
                    // The tapped tab's list becomes visible and the other two become GONE, so the
                    // shown list takes the whole space.
                    each.setVisibility(each == listView ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Empties the list and loads its first page; later pages follow the scrolling.
     */
    private QuizListScrollListener loadOnlineList(ListView listView, QuizListAdapter adapter, Boolean publicOnly, QuizListScrollListener old) {
        // The old listener is closed before a new one takes over the same list.
        if (old != null) {
            old.close();
        }
        // Emptied at once so rows of the old listing never mix with the new one.
        adapter.quizzes.clear();
        adapter.notifyDataSetChanged();
        QuizListScrollListener scrollListener = new QuizListScrollListener(repository, publicOnly, listView, adapter, listView);
        listView.setOnScrollListener(scrollListener);
        // Requests the first page now instead of waiting for a scroll; later pages follow the
        // scrolling.
        scrollListener.onLoadMore(1, 0);
        return scrollListener;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_online_resources, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // true ties searching to the public list; the public list keeps the listener made in
        // onCreate, since only the user's list is reloaded later.
        searchView.setOnQueryTextListener(new SearchQueryListener(repository, this, true, publicList, publicScroll));
        searchView.setOnCloseListener(new SearchCloseListener(repository, this, true, publicList));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_download_by_link) {
            // Returning true marks the item as handled; any other item goes on to the base class.
            ShareableLinkDialog.newInstance().show(getFragmentManager(), "link");
            return true;
        } else if (item.getItemId() == R.id.action_account) {
            new AccountDialogHelper(getFragmentManager(), this).showAccountDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After an upload: the user's own list and the local list show the new state.
     */
    public void onSyncRequested() {
        // Assigning the result keeps myScroll on the live listener, so the next reload and
        // onDestroy close the right one.
        myScroll = loadOnlineList(myList, myAdapter, false, myScroll);
        localAdapter.onReload();
    }

    /**
     * Signing in or out changes whose quizzes "mine" lists. Posted, as the reload changes the
     * notifier's listeners while it is calling them.
     */
    @Override
    public void onProgress() {
        // post runs the reload on the main thread after onProgress has returned; isFinishing skips
        // it if the screen is closing by then.
        myList.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    onSyncRequested();
                }
            }
        });
    }

    /**
     * A search, or its end, replaces the list with the first page of the result.
     */
    @Override
    public void onPageResult(Context context, int status, PagedResponse response, Boolean publicOnly, View view) {
        // Only a 2xx status with a body changes the list; a failure (-1) or a refusal leaves the
        // current rows as they are.
        if (status >= 200 && status < 300 && response != null) {
            // publicOnly is passed back unchanged from the request, so it picks the adapter the
            // page belongs to.
            QuizListAdapter adapter = publicOnly ? publicAdapter : myAdapter;
            adapter.quizzes.clear();
            adapter.quizzes.addAll(response.data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadComplete(Context context, int status, Quiz quiz) {
    }

    @Override
    public void onUploadResult(Context context, int status, Quiz uploadedQuiz, String slug) {
    }

    @Override
    public void onVisibilityChanged(Boolean isGone, View view) {
    }

    @Override
    protected void onDestroy() {
        // Each listener and observer registered in onCreate is released so the notifiers stop
        // calling this screen; changeCursor(null) closes the local cursor.
        ProgressNotifier.removeListener(this);
        publicScroll.close();
        myScroll.close();
        localAdapter.unregisterObserver();
        localAdapter.changeCursor(null);
        super.onDestroy();
    }
}
