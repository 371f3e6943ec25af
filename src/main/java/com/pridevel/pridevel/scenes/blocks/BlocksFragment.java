/*
 * Lists the blocks of one lesson, or shows an empty-state message when there are none. The host
 * activity assigns lessonId (a stored lesson) or lesson (an in-memory one), plus activity.
 * updateView queries BlockDao only when lessonId is set, builds a new BlocksAdapter each time,
 * attaches it and closes the previous adapter's cursor. It runs when the view is created and on
 * every resume, and the activity also calls onResume directly after an edit to refresh the list.
 */
package com.pridevel.pridevel.scenes.blocks;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.BlockDao;
import com.pridevel.pridevel.model.Lesson;

public class BlocksFragment extends Fragment {

    View view;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    BlocksAdapter adapter;
    /**
     * Assigned by the host. When it is set, blocks are queried from the database and the empty
     * message mentions the add button.
     */
    String lessonId;
    Activity activity;
    /**
     * Assigned by the host for a view-only lesson. It is used only when lessonId is null, because
     * then no cursor is built.
     */
    Lesson lesson;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_my_blocks, container, false);

        updateView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
    }

    /**
     * Rebuilds the list from scratch, and does nothing until onCreateView has stored the view.
     */
    private void updateView() {

        if(view != null) {
            Context context = view.getContext();

            recyclerView = view.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            final TextView emptyMessage = view.findViewById(R.id.noPersonalCoursesWarningTV);
            // With no lessonId there is no cursor, so the adapter falls back to lesson.
            final Cursor blocksCursor = lessonId != null ? BlockDao.getBlocksByLesson(context, lessonId) : null;

            final BlocksAdapter oldAdapter = adapter;
            adapter = new BlocksAdapter(blocksCursor, lesson);
            // These must be set before getItemCount is called just below, because the count
            // depends on lessonId.
            adapter.activity = activity;
            adapter.lessonId = lessonId;
            recyclerView.setAdapter(adapter);
            // The list now reads the new cursor, so the last one is closed.
            if (oldAdapter != null && oldAdapter.cursor != null) oldAdapter.cursor.close();

            if (adapter.getItemCount() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyMessage.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                // Only the editable lesson mode has an add button, so only its message refers to
                // one.
                if (lessonId != null) {
                    emptyMessage.setText("You haven't added content yet. Click the add content button below to add some.");
                } else {
                    emptyMessage.setText("You haven't added content yet.");
                }
                emptyMessage.setVisibility(View.VISIBLE);
            }

        }

    }


}
