/*
 * A two-step form that creates or edits a row in courseTable. The user first enters a course name
 * and then picks a category, and the second step writes course_name and course_category_name and
 * closes the screen. It reuses the activity_new_quiz layout, retitles its labels and hides the
 * category row at the start. When the intent carries entityUnderEditing, that row's name is
 * prefilled and the row is later updated by _id; otherwise a new row is inserted. Both the
 * floating button and a category tap call saveCourse, which picks its step from the title row's
 * visibility.
 */
package com.pridevel.pridevel.scenes.mainMenu.myCourses;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.sceneMakeQuiz.SubjectIcons;

public class NewCourseActivity extends BaseActivity {

    private String categoryName;
    /**
     * Set only when the title step succeeds; the write step stores whatever is held here.
     */
    private String courseName;

    /**
     * Only picks which toast the write step shows; insert versus update is decided by entityId.
     */
    private boolean editing;
    private String entityId;

    private ListView categoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_quiz);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        ((TextView)findViewById(R.id.enterTitleTV)).setText(R.string.give_your_course_a_name);
        ((TextView)findViewById(R.id.selectCategoryTV)).setText(R.string.put_your_course_in_a_category);

        // Null when creating a new course; otherwise the _id of the course row to edit.
        entityId = this.getIntent().getStringExtra("entityUnderEditing");
        findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);

        EditText courseNameField = findViewById(R.id.quizTitleField);
        courseNameField.setHint(R.string.course_name);

        if (courseNameField.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        if (entityId != null) {
            setTitle(R.string.edit_course_info);
            editing = true;

            // Only the stored name is prefilled, so the category has to be chosen again before the
            // row is updated.
            SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getReadableDatabase();
            String selection = "_id=?";
            Cursor cursor = db.query("courseTable", DatabaseContract.TableColumns.COURSE_COLUMNS, selection, new String[]{entityId}, null, null, "course_updated_at DESC");
            cursor.moveToFirst();

            courseNameField.setText(cursor.getString(cursor.getColumnIndex("course_name")));

            cursor.close();
            db.close();
        }
        else
            editing = false;

        final FloatingActionButton fab = findViewById(R.id.fab_new_quiz);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A successful title step returns true and hides the button, leaving the category
                // list as the way to finish. An empty title returns false and the button stays.
                if(saveCourse())
                    fab.setVisibility(View.GONE);
            }
        });

        categoryList = findViewById(R.id.newQuizCategoriesListView);
        categoryList.setAdapter(SubjectIcons.createSubjectAdapter(getApplicationContext()));
        categoryList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        categoryList.setDividerHeight(0);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                TextView tv = view.findViewById(R.id.title);
                Object tag = tv.getTag();
                // Only rows whose title view carries a String tag set a category, and that tag is
                // what gets written as course_category_name.
                if (tag instanceof String) {
                    categoryName = (String) tag;
                    saveCourse();
                }
            }
        });
    }

    // First step stores the title; second step (after a category is picked) writes the course
    private boolean saveCourse() {
        // A visible title row marks step one; step one hides it, so the next call takes the write
        // branch.
        if (findViewById(R.id.enterQuizLabelRow).getVisibility() == View.VISIBLE) {
            EditText courseNameField = findViewById(R.id.quizTitleField);
            // Only the exact empty string is rejected, so a title made of spaces passes.
            if (courseNameField.getText().toString().equals("")) {
                courseNameField.setBackgroundColor(getResources().getColor(android.R.color.holo_red_dark));
                Toast.makeText(getApplicationContext(), R.string.you_did_not_enter_a_course_title, Toast.LENGTH_LONG).show();
                return false;
            }
            courseName = courseNameField.getText().toString();
            Toast.makeText(getApplicationContext(), R.string.course_title_saved, Toast.LENGTH_LONG).show();
            findViewById(R.id.selectQuizLabelRow).setVisibility(View.VISIBLE);
            findViewById(R.id.enterQuizLabelRow).setVisibility(View.GONE);
            return true;
        } else {
            if (editing)
                Toast.makeText(getApplicationContext(), R.string.course_edited, Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), R.string.course_created, Toast.LENGTH_LONG).show();


            findViewById(R.id.selectQuizLabelRow).setVisibility(View.GONE);
            findViewById(R.id.enterQuizLabelRow).setVisibility(View.GONE);

            // A new helper and writable connection are opened for this single write and closed
            // right after it.
            SQLiteDatabase db = new DatabaseHelper(getApplicationContext()).getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("course_name", courseName);
            cv.put("course_category_name", categoryName);

            if (entityId != null) {
                String whereClause = "_id=?";
                db.update("courseTable", cv, whereClause, new String[]{entityId});
            } else {
                db.insert("courseTable", null, cv);
            }
            db.close();

            finish();
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The action bar's up button behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
