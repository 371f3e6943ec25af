/*
 * Creates a lesson or renames one, reusing the new-quiz layout with its quiz rows hidden and its
 * text changed for lessons. The extra "lessonUnderEditing" switches to edit mode: the stored
 * lesson is read to prefill the name and to take its course id. Without it, "courseUnderEditing"
 * names the course that the new lesson joins. Tapping the floating button with an empty name turns
 * the field red and shows a toast. Any other name is saved through LessonDao.saveLesson, carrying
 * the stored id when editing, and the screen then closes.
 */
package com.pridevel.pridevel.scenes.lessons;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.LessonDao;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.model.Course;
import com.pridevel.pridevel.model.Lesson;

public class NewLessonActivity extends BaseActivity {
    private String lessonId;
    private String courseId;
    /**
     * True only when a lesson id came in; it chooses which confirmation toast appears.
     */
    private boolean editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_quiz);

        ((TextView) findViewById(R.id.enterTitleTV)).setText("Give your lesson a name");

        Intent starterIntent = getIntent();
        lessonId = starterIntent.getStringExtra("lessonUnderEditing");
        courseId = starterIntent.getStringExtra("courseUnderEditing");

        findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);
        EditText lessonNameField = findViewById(R.id.quizTitleField);
        lessonNameField.setHint("Lesson Name");

        // The keyboard is forced open only when the name field actually took focus.
        if (lessonNameField.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        if (lessonId != null) {
            setTitle("Edit Lesson Info");
            editing = true;
            // Reads the first row of the stored lesson to prefill the name.
            Cursor lesson = LessonDao.getLessonById(getBaseContext(), lessonId);
            lesson.moveToFirst();
            lessonNameField.setText(lesson.getString(lesson.getColumnIndex("lesson_name")));
            // The stored lesson's course replaces any course id given by the intent.
            courseId = lesson.getString(lesson.getColumnIndex("lesson_corresponding_course"));
            lesson.close();
        } else {
            editing = false;
        }

        FloatingActionButton create = findViewById(R.id.fab_new_quiz_android);
        create.setVisibility(View.VISIBLE);
        // The layout holds two floating buttons; the design-library one is used and the
        // third-party one is hidden.
        com.github.clans.fab.FloatingActionButton createOld = findViewById(R.id.fab_new_quiz);
        createOld.setVisibility(View.GONE);

        create.setRippleColor(getResources().getColor(R.color.green_mid));
        create.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_mid)));
        create.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The field is looked up again at tap time, so the name read is whatever was typed
                // by then.
                EditText lessonNameField = findViewById(R.id.quizTitleField);
                // Only an exactly empty string is rejected; a name of three spaces passes and is
                // saved as is.
                if (lessonNameField.getText().toString().equals("")) {
                    lessonNameField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                    Toast toast = Toast.makeText(getApplicationContext(), "You did not enter a lesson name.", Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                if (editing) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Lesson edited", Toast.LENGTH_LONG);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Lesson created", Toast.LENGTH_LONG);
                    toast.show();
                }

                findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);
                findViewById(R.id.enterQuizLabelRow).setVisibility(View.GONE);
                Course course = new Course();
                // The course carries only its local id; a null courseId becomes the text "null"
                // through String.valueOf.
                course.localId = String.valueOf(courseId);

                Lesson lesson = new Lesson();
                lesson.name = lessonNameField.getText().toString();
                lesson.course = course;
                // A new lesson leaves id unset, while an edited one keeps its stored id.
                if(lessonId != null){
                    lesson.id = lessonId;
                }
                LessonDao.saveLesson(getBaseContext(), lesson);
                // Closing returns to the previous screen, where LessonsFragment reloads its list
                // in onResume.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
