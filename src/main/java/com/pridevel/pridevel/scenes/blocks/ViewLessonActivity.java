/*
 * Hosts BlocksFragment for one lesson, which is either stored and editable or passed in as a
 * Lesson object and view-only. A stored lesson is named by an ID extra and gets an add-block
 * button plus the edit/delete menu. A Lesson extra hides the button, and the download menu is
 * shown unless an ID extra is also present. The activity gives the fragment its data source and
 * itself as activity, and resets the title from the lesson or its database row on every resume.
 * When a block is added or edited, onChanged makes the fragment rebuild its list. Activity results
 * are passed on to the last NewBlockDialog opened.
 */
package com.pridevel.pridevel.scenes.blocks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.LessonDao;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.scenes.blocks.edit.EditBlockDialog;
import com.pridevel.pridevel.scenes.lessons.NewLessonActivity;

import java.io.Serializable;

public class ViewLessonActivity extends BaseActivity implements EditBlockDialog.ChangeListener, NewBlockDialog.BlockChangeListener {

    private String lessonId;
    private Lesson lesson;

    /**
     * Holds the last dialog opened by the add button, so that onActivityResult can pass results to
     * it.
     */
    NewBlockDialog blockDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(com.pridevel.pridevel.R.layout.activity_view_lesson);


        // The ID extra is read under the indexTag string resource as its key.
        lessonId = getIntent().getStringExtra(getResources().getString(R.string.indexTag));
        final Serializable lessonModel = getIntent().getSerializableExtra("lessonModel");

        BlocksFragment fragment = (BlocksFragment) getSupportFragmentManager().
                findFragmentById(com.pridevel.pridevel.R.id.blocksFragment);
        // The fragment reads these fields in updateView, which it runs again on every resume.
        fragment.activity = this;

        FloatingActionButton fab = findViewById(R.id.fab);

        // A Lesson extra takes precedence: the fragment then gets only lesson, even if an ID extra
        // was also read.
        if(lessonModel != null && lessonModel instanceof  Lesson) {

            lesson = (Lesson) lessonModel;

            fab.setVisibility(View.GONE);

            fragment.lesson = lesson;

        } else {

            fragment.lessonId = lessonId;

            fab.setVisibility(View.VISIBLE);

            fab.setRippleColor(getResources().getColor(R.color.green_mid));
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.green_mid)));

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Each click builds a new dialog and replaces the one stored in blockDialog.
                    blockDialog = new NewBlockDialog();
                    blockDialog.activity = ViewLessonActivity.this;
                    blockDialog.lessonId = lessonId;
                    blockDialog.listener = ViewLessonActivity.this;
                    blockDialog.onCreateDialog(null).show();

                }
            });

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        updateTitle();
    }

    /**
     * Uses the in-memory lesson's name, or else the lesson_name column. The title stays empty if
     * no row is found.
     */
    private void updateTitle() {

        String title = "";

        if(lesson != null) {

            title = lesson.name;

        } else {

            final Cursor lessonCursor = LessonDao.getLessonById(getBaseContext(), lessonId);

            if(lessonCursor != null) {

                if(lessonCursor.moveToFirst()) {
                    title = lessonCursor.getString(lessonCursor.getColumnIndex("lesson_name"));
                }

                lessonCursor.close();

            }
        }


        // The title is set only when an action bar is present; the up button is enabled at the
        // same time.
        if(getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // Show lesson name
            getSupportActionBar().setTitle(title);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on whatever its request code, but only after the add button has
        // opened a dialog.
        if(blockDialog != null) blockDialog.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        // The menu depends on whether an ID extra was present, not on whether a Lesson model was
        // passed.
        if(lessonId != null) {

            inflater.inflate(R.menu.edit_course_menu, menu);

        } else {

            inflater.inflate(R.menu.lesson_download_menu, menu);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        if (itemId == R.id.action_edit) {
            final Intent intent = new Intent(getApplicationContext(), NewLessonActivity.class);
            // NewLessonActivity receives the lesson ID under the "lessonUnderEditing" key.
            intent.putExtra("lessonUnderEditing", lessonId);
            startActivity(intent);
        }
        else if(itemId == R.id.action_delete) {

            // Asks for confirmation before deleting; the neutral button only closes the dialog.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setMessage(R.string.are_you_sure_delete_lesson);

            dialog.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {

                    // Deletes the lesson, then closes this screen, since there is nothing left to
                    // show.
                    LessonDao.deleteLesson(lessonId, getBaseContext());
                    finish();

                }
            });

            dialog.setNeutralButton(R.string.cancel, null);

            dialog.create().show();

        }
        else if (itemId == android.R.id.home) {

            // The up button behaves exactly like back.
            this.onBackPressed();

            return true;
        }
        // Edit and delete also fall through to the superclass once they have been handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChanged() {
        // Refreshes by calling the fragment's onResume directly, which reruns updateView with a
        // fresh cursor.
        BlocksFragment fragment = (BlocksFragment) getSupportFragmentManager().findFragmentById(R.id.blocksFragment);
        fragment.onResume();
    }

    @Override
    public void onBlockChanged() {
        // Both listener interfaces lead to the same refresh.
        onChanged();
    }

}
