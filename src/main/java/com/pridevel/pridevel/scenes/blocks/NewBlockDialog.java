/*
 * A dialog fragment lets the user pick one of three block kinds, shows the matching editor panel
 * and, on Done, saves a new ContentBlock tied to a lesson before notifying a listener. The chosen
 * kind is kept in blockType and the chosen resource in selectedResourceId, and the Done handler
 * reads both. The resource list is rebuilt from QuizEntryTable when the dialog is created, on
 * every resume and after any activity result, so quizzes or flashcard sets made through
 * NewQuizActivity show up. Panels are swapped by hiding all of them and then showing one set.
 */
package com.pridevel.pridevel.scenes.blocks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.BlockDao;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.model.ContentBlock;
import com.pridevel.pridevel.model.Lesson;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMainMenu.ResourceListAdapter;
import com.pridevel.pridevel.sceneMakeQuiz.NewQuizActivity;

/**
 * Dialog for adding a text, video or resource block to the lesson whose id is in lessonId. The
 * activity, lessonId and listener fields must be set before it is shown; onCreateDialog
 * dereferences activity and Done dereferences listener.
 */
public class NewBlockDialog extends DialogFragment {

    /**
     * Used to build the dialog, inflate its layout, save the block and start NewQuizActivity.
     */
    public Activity activity;
    public String lessonId;
    /**
     * Called once after each save made by Done.
     */
    BlockChangeListener listener;

    private enum BlockType {
        text, video, resource
    }

    /**
     * Null until a kind button is pressed, and Cancel sets it back to null; Done uses it to pick
     * which field of the block to fill.
     */
    private BlockType blockType;
    private ResourceListAdapter adapter;
    /**
     * Row id of the chosen resource, written by the list's click listener and read by Done for
     * resource blocks.
     */
    private int selectedResourceId;
    /**
     * Kept so loadExistingResources can find the list again when it is called from onResume or
     * onActivityResult.
     */
    private View dialogView;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Create the view and keep a reference to it
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_new_block, null);
        builder.setView(dialogView);

        // Create the dialog but keep a reference so we can dismiss it later
        final AlertDialog dialog = builder.create();

        bindButtons(dialogView, dialog);
        // Start on the options panel; the editor panels stay hidden until a kind is chosen.
        showOptions(dialogView);

        loadExistingResources();

        return dialog;
    }

    /**
     * Rebuilds the resource list from a fresh cursor over all QuizEntryTable entries. With rows,
     * it builds a new adapter that preselects the first row's _id, then fakes a click on row 0 so
     * selectedResourceId holds that id even if the user never taps. With no rows, it closes the
     * cursor and shows the empty message instead.
     */
    private void loadExistingResources() {

        Cursor cursor = QuizEntryTable.getAllEntries();

        final ListView listView = dialogView.findViewById(R.id.existingResourcesLV);
        TextView noResourcesTV = dialogView.findViewById(R.id.noResourcesTV);

        if (cursor.moveToFirst()) {
            // Show the list
            noResourcesTV.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Set the initial resource id selected
            int initSelectedId = cursor.getInt(cursor.getColumnIndex("_id"));

            // Set up the list adapter, then close the cursor of the one it replaces
            final ResourceListAdapter oldAdapter = adapter;
            adapter = new ResourceListAdapter(dialogView.getContext(), cursor, initSelectedId);
            listView.setAdapter(adapter);
            // The old cursor is closed only after the list has switched to the new adapter, so the
            // list is not left reading a closed cursor; on the first call there is no old adapter.
            if (oldAdapter != null) oldAdapter.getCursor().close();

            // Single choice selection
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A tap marks the row checked, takes the row view's id as the resource id and passes
            // it to the adapter, whose redraw highlights the new choice. The view's id must
            // therefore equal the resource row id for the saved link to be right. The click on row
            // 0 below builds a detached view with getView(0, null, null) and routes it through
            // this same listener.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    listView.setItemChecked(position, true);
                    listView.setSelected(true);

                    // Set the selected resource id (based on view id)
                    selectedResourceId = view.getId();

                    // Change adapter selection
                    adapter.selectedId = selectedResourceId;
                    adapter.notifyDataSetChanged();
                }
            });

            // Select the first item
            listView.performItemClick(listView.getAdapter().getView(0, null, null), 0, 0);

        } else {
            // Show the no results message
            cursor.close();
            noResourcesTV.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Each kind button swaps in its editor panel and records blockType, which Done later reads.
     * The two creation buttons open NewQuizActivity.
     */
    private void bindButtons(final View view, final AlertDialog dialog) {

        // Button binding
        View textBtn = view.findViewById(R.id.addTextBtn);
        textBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextEditor(view);
                blockType = BlockType.text;
            }
        });

        View videoBtn = view.findViewById(R.id.addVideoBtn);
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoEditor(view);
                blockType = BlockType.video;
            }
        });

        View resourceBtn = view.findViewById(R.id.addResourceBtn);
        resourceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResourceEditor(view);
                blockType = BlockType.resource;
            }
        });

        View doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before saving, and the views are still read from the
                // kept layout. If blockType is null, none of the branches below runs and the block
                // carries only its lesson.
                dialog.dismiss();
                ContentBlock block = new ContentBlock();
                if (blockType == BlockType.text) {
                    EditText content = view.findViewById(R.id.contentTextView);
                    block.htmlContent = content.getText().toString();
                } else if (blockType == BlockType.video) {
                    EditText content = view.findViewById(R.id.youtubeVideoIdEditText);
                    block.videoUri = content.getText().toString();
                } else if (blockType == BlockType.resource) {
                    Quiz quiz = new Quiz();
                    quiz.localId = String.valueOf(selectedResourceId);
                    block.quiz = quiz;
                }
                // A Lesson with only its id set links the block to the target lesson.
                Lesson lesson = new Lesson();
                lesson.id = lessonId;
                block.lesson = lesson;

                // Add the block
                BlockDao.saveBlock(activity, block);

                // Call the activity change method
                listener.onBlockChanged();
            }
        });

        View cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back to the options panel and forget the chosen kind; text already typed in
                // the editors stays in their fields.
                showOptions(view);
                blockType = null;
            }
        });

        View createQuizBtn = view.findViewById(R.id.createQuizBtn);
        createQuizBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quiz button sends isQuiz true with request code 1, and the flashcard button
                // below sends false with code 2. Both start NewQuizActivity from the host
                // activity, not from this fragment.
                Intent i = new Intent(view.getContext(), NewQuizActivity.class);
                i.putExtra("isQuiz", true);
                activity.startActivityForResult(i, 1);
            }
        });

        View createflashcardBtn = view.findViewById(R.id.createFlashcardBtn);
        createflashcardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(view.getContext(), NewQuizActivity.class);
                i.putExtra("isQuiz", false);
                activity.startActivityForResult(i, 2);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refresh on every resume so that resources created in NewQuizActivity appear when the
        // user returns.
        loadExistingResources();
    }

    private void showOptions(View view) {
        hideAllPanels(view);
        view.findViewById(R.id.optionsLL).setVisibility(View.VISIBLE);
    }

    private void showTextEditor(View view) {
        hideAllPanels(view);
        view.findViewById(R.id.textLL).setVisibility(View.VISIBLE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.VISIBLE);
    }

    private void showVideoEditor(View view) {
        hideAllPanels(view);
        view.findViewById(R.id.videoLL).setVisibility(View.VISIBLE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.VISIBLE);
    }

    private void showResourceEditor(View view) {
        hideAllPanels(view);
        view.findViewById(R.id.resourceLL).setVisibility(View.VISIBLE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.VISIBLE);
    }

    /**
     * Hides all five panels; every show method calls this first so that only its own panels end up
     * visible.
     */
    private void hideAllPanels(View view) {
        view.findViewById(R.id.optionsLL).setVisibility(View.GONE);
        view.findViewById(R.id.textLL).setVisibility(View.GONE);
        view.findViewById(R.id.videoLL).setVisibility(View.GONE);
        view.findViewById(R.id.resourceLL).setVisibility(View.GONE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result reloads the list; the request code, result code and data are ignored.
        loadExistingResources();
    }

    /**
     * Implemented by the host to react after a block is saved.
     */
    interface BlockChangeListener {
        void onBlockChanged();
    }

}
