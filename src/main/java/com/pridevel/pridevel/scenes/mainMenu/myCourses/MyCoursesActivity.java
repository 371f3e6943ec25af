/*
 * Lists the local courses in a two-line list, with the name above the category, backed by a
 * database cursor. Tapping a row opens that course in ViewCourseActivity, and the new-course
 * button starts NewCourseActivity. The cursor is made in onResume rather than onCreate and
 * replaced on each resume, and onDestroy detaches it.
 */
package com.pridevel.pridevel.scenes.mainMenu.myCourses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.CourseDao;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.scenes.lessons.ViewCourseActivity;

/**
 * The main menu's "my courses": the local courses of courseTable, each opening in
 * ViewCourseActivity, and a button that creates a new one.
 */
public class MyCoursesActivity extends BaseActivity {

    /**
     * Holds no cursor until onResume supplies one.
     */
    private SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_courses);
        setTitle(R.string.my_courses);

        ListView courseList = findViewById(R.id.myCoursesList);
        // The empty-text view is shown instead of the list when there are no courses.
        courseList.setEmptyView(findViewById(R.id.myCoursesEmptyText));
        // Created with a null cursor; course_name fills text1 and course_category_name fills
        // text2.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"course_name", "course_category_name"},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        courseList.setAdapter(adapter);
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyCoursesActivity.this, ViewCourseActivity.class);
                // The row id, which a cursor adapter takes from the cursor's _id column, is passed
                // as a string under the indexTag key.
                intent.putExtra(getString(R.string.indexTag), String.valueOf(id));
                startActivity(intent);
            }
        });

        findViewById(R.id.myCoursesNewCourse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MyCoursesActivity.this, NewCourseActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Courses made, renamed or deleted on the other screens show on return.
        adapter.changeCursor(CourseDao.getCourseCursor(this, null));
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the old cursor, so setting null here releases it when the screen is
        // destroyed.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
