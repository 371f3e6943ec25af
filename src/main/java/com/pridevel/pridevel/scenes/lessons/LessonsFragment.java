/*
 * Fills a lesson list for one course from one of two sources, chosen by which field the host set.
 * When courseId is set, lessons come from a database cursor; otherwise they come from the lessons
 * carried in a Course object. courseId wins when both are set. The list is rebuilt on view
 * creation and on every onResume, so changes made on other screens appear when the user returns.
 * When there is nothing to show, the list is hidden and a message takes its place.
 */
package com.pridevel.pridevel.scenes.lessons;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.LessonDao;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.scenes.lessons.local.TimelineLessonAdapter;
import com.pridevel.pridevel.scenes.lessons.remote.LockableLessonAdapter;

import java.util.List;

import javax.annotation.Nonnull;

public class LessonsFragment extends Fragment {
    View rootView;
    RecyclerView lessonList;
    /**
     * Replaced on every refresh, with an adapter type that depends on the source.
     */
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Assigned directly by the host activity; used only while courseId is null.
     */
    Course course;
    String courseId;
    /**
     * Cursor behind the current TimelineLessonAdapter, kept so it can be closed when the next load
     * replaces it.
     */
    private Cursor lessonsCursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@Nonnull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_my_lessons, container, false);

        lessonList = rootView.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that content changes never alter its own size.
        lessonList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        lessonList.setLayoutManager(layoutManager);
        // Loads at once when the host set courseId or course before the view was made; otherwise
        // the onResume call does the first load.
        refreshLessons();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLessons();
    }

    private void refreshLessons() {
        // A refresh before onCreateView has no views to fill, so it does nothing; one with neither
        // field set also leaves the list as it is.
        if (rootView != null) {
            Context context = rootView.getContext();
            TextView noResultsMsg = rootView.findViewById(R.id.noLessonsWarningTV);
            if (courseId != null) {
                loadLessonsFromDb(context, noResultsMsg);
            } else if (course != null) {
                loadCourseLessons(course, noResultsMsg);
            }
        }
    }

    /**
     * Builds a new adapter from a fresh cursor each time, closing the last one, and shows the
     * empty message when the cursor has no rows.
     */
    public void loadLessonsFromDb(Context context, TextView noResultsMsg) {
        Cursor cursor = LessonDao.getLessonsByCourse(context, courseId);
        adapter = new TimelineLessonAdapter(cursor);
        lessonList.setAdapter(adapter);
        // The old cursor is closed only after the new adapter is set, so the list is never left on
        // a closed cursor.
        if (lessonsCursor != null) lessonsCursor.close();
        lessonsCursor = cursor;

        if (adapter.getItemCount() > 0) {
            noResultsMsg.setVisibility(View.GONE);
            lessonList.setVisibility(View.VISIBLE);
        } else {
            noResultsMsg.setText("You haven't made any lessons yet. Click the green add lesson button below to create one.");
            noResultsMsg.setVisibility(View.VISIBLE);
            lessonList.setVisibility(View.GONE);
        }
    }

    public void loadCourseLessons(Course course, TextView noResultsMsg) {
        List<Lesson> lessons = course.lessons;
        // A null or empty lesson list shows the message; otherwise the adapter takes the whole
        // course, not just the list.
        if (lessons != null && lessons.size() > 0) {
            // The host must be an AppCompatActivity, or this cast throws ClassCastException.
            adapter = new LockableLessonAdapter(course, (AppCompatActivity) getActivity());
            lessonList.setAdapter(adapter);
            noResultsMsg.setVisibility(View.GONE);
            lessonList.setVisibility(View.VISIBLE);
        } else {
            noResultsMsg.setText("This course doesn't have any lessons.");
            noResultsMsg.setVisibility(View.VISIBLE);
            lessonList.setVisibility(View.GONE);
        }
    }
}
