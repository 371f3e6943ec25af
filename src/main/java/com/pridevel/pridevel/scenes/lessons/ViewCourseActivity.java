/*
 * Shows one course with its lesson list, in one of two modes chosen by the intent. In local mode,
 * a course id extra enables the add-lesson button and an edit and delete menu, and the id is
 * handed to the embedded LessonsFragment. In object mode, a whole Course passed as "courseModel"
 * is used: the button is hidden, the object goes to the fragment, and a download menu appears with
 * an optional credits item. The action bar title is rebuilt on every resume, from the database in
 * local mode, so a rename made in the edit screen shows on return.
 */
package com.pridevel.pridevel.scenes.lessons;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.CourseDao;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.helpers.Dialogs;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.scenes.mainMenu.myCourses.NewCourseActivity;

import java.io.Serializable;

public class ViewCourseActivity extends BaseActivity {
    /**
     * Non-null selects local mode; onCreate, the title and the menu all branch on it.
     */
    private String courseId;
    private Course course;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_course);
        Intent intent = getIntent();
        // The extra's key is the text of a string resource, not a literal.
        courseId = intent.getStringExtra(getResources().getString(R.string.indexTag));
        Serializable courseModel = getIntent().getSerializableExtra("courseModel");
        if (courseModel != null) {
            course = (Course) courseModel;
        }

        FloatingActionButton fab = findViewById(R.id.fab);
        // The fragment is declared in the layout, so it exists after setContentView; its fields
        // are set here, and its own onResume refresh loads the lessons.
        LessonsFragment lessonsFragment = (LessonsFragment) getSupportFragmentManager().findFragmentById(R.id.lessonsFragment);
        if (courseId != null) {
            fab.setRippleColor(getResources().getColor(R.color.green_mid));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_mid)));
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getBaseContext(), NewLessonActivity.class);
                    // Passes this course's id so the new lesson is attached to it.
                    intent.putExtra("courseUnderEditing", courseId);
                    startActivity(intent);
                }
            });
            lessonsFragment.courseId = courseId;
        } else {
            fab.setVisibility(View.GONE);
            lessonsFragment.course = course;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateActionBarTitle();
    }

    private void updateActionBarTitle() {
        // Stays empty when no row is found or when neither source is set.
        String courseTitle = "";
        if (courseId != null) {
            Cursor courseCursor = CourseDao.getCourseCursor(getBaseContext(), courseId);
            if (courseCursor != null) {
                // moveToFirst returns false for a missing row, which leaves the title empty.
                if (courseCursor.moveToFirst()) {
                    courseTitle = courseCursor.getString(courseCursor.getColumnIndex("course_name"));
                }
                courseCursor.close();
            }
        } else if(course != null){
            courseTitle = course.name;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(courseTitle);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (courseId != null) {
            getMenuInflater().inflate(R.menu.edit_course_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.download_menu, menu);
            if (course.copyright != null && !course.copyright.isEmpty()) {
                menu.findItem(R.id.action_credits).setVisible(true);
            } else {
                menu.findItem(R.id.action_credits).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit) {
            Intent startNewCourseIntent = new Intent(getApplicationContext(), NewCourseActivity.class);
            startNewCourseIntent.putExtra("entityUnderEditing", courseId);
            startActivity(startNewCourseIntent);
        } else if (id == R.id.action_delete) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setMessage(R.string.are_you_sure_delete_course);
            // The course is deleted only after confirmation, then the screen closes; the neutral
            // button has no listener and just dismisses the dialog.
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    CourseDao.deleteCourse(courseId, getBaseContext());
                    finish();
                }
            });
            builder.setNeutralButton(R.string.cancel, null);
            android.app.AlertDialog dialog = builder.create();
            dialog.show();
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_credits) {
            Dialogs.showMessageDialog(this, getResources().getString(R.string.title_activity_credits), getString(R.string.Copyright) + " - " + course.copyright, R.drawable.ic_movie_24dp);
        }

        // Every item except home also reaches the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

}
