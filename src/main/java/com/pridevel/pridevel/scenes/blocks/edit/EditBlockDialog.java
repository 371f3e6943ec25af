/*
 * A dialog fragment acts on one stored block, named by blockId, whose kind is given in blockType.
 * It opens on an options panel whose title and visible buttons depend on the kind. Edit fills the
 * text or video editor from the stored row, or opens QuizSelectedActivity for a resource. Play
 * launches the video or the linked quiz, Switch shows the resource list, Done saves the edited
 * block and calls the listener, and Delete removes the block. Play and Edit read the stored block
 * from BlockDao on each press, and the resource list is rebuilt on creation and on every resume.
 */
package com.pridevel.pridevel.scenes.blocks.edit;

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
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.BlockDao;
import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.model.ContentBlock;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.sceneMainMenu.ResourceListAdapter;
import com.pridevel.pridevel.sceneMakeQuiz.QuizSelectedActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivity;

public class EditBlockDialog extends DialogFragment {

    /**
     * These public fields are set by the caller before showing. Activity, blockId and blockType
     * drive the handlers, and listener is called after a save or delete.
     */
    public Activity activity;
    public String blockId;
    public enum BlockType {
        text, video, resource
    }
    /**
     * Decides the title, which buttons are hidden and which field Done fills. A null value gets
     * the resource title, but Done then fills nothing.
     */
    public EditBlockDialog.BlockType blockType;
    public EditBlockDialog.ChangeListener listener;
    private ResourceListAdapter adapter;
    /**
     * When resources are present, loadExistingResources sets this to the block's current resource
     * id, or -1. Done therefore keeps the existing link unless another row is tapped.
     */
    private int selectedResourceId;
    private View dialogView;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Create the view and keep a reference to it
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_edit_block, null);
        builder.setView(dialogView);

        // Create the dialog but keep a reference so we can dismiss it later
        final AlertDialog dialog = builder.create();

        // Buttons are bound and the list loaded first; then updateTitle hides buttons for the
        // kind, and showOptions opens the first panel.
        bindButtons(dialogView, dialog);
        loadExistingResources();
        updateTitle();
        showOptions(dialogView);

        return dialog;
    }

    /**
     * Text blocks hide both Play and Switch, and video blocks hide only Switch. Any other value,
     * null included, shows all buttons under the resource title.
     */
    private void updateTitle() {
        if (blockType == EditBlockDialog.BlockType.text) {
            ((TextView)dialogView.findViewById(R.id.editBlockTV)).setText("Text Options");
            dialogView.findViewById(R.id.playBtn).setVisibility(View.GONE);
            dialogView.findViewById(R.id.switchBtn).setVisibility(View.GONE);
        } else if (blockType == EditBlockDialog.BlockType.video) {
            ((TextView)dialogView.findViewById(R.id.editBlockTV)).setText("Video Options");
            dialogView.findViewById(R.id.switchBtn).setVisibility(View.GONE);
        } else {
            ((TextView)dialogView.findViewById(R.id.editBlockTV)).setText("Resource Options");
        }
    }

    /**
     * Works like the list in the new-block dialog, but the preselected row is this block's current
     * resource, not the first row. The stored block_corresponding_resource string is parsed with
     * Integer.valueOf, so it must be numeric; a missing block or a null value leaves -1. No click
     * is simulated, so selectedResourceId is set directly here.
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
            int initSelectedId = -1;

            // Find corresponding resource id for editing or set to -1
            Cursor blockCursor = BlockDao.getBlockById(activity.getApplicationContext(), blockId);
            if (blockCursor.moveToFirst()) {
                String quizId = blockCursor.getString(blockCursor.getColumnIndex("block_corresponding_resource"));
                if (quizId != null) {
                    initSelectedId = Integer.valueOf(quizId);
                }
            }
            // The block cursor serves only this lookup and is closed whether or not a row was
            // found.
            blockCursor.close();
            selectedResourceId = initSelectedId;

            // Set up the list adapter, then close the cursor of the one it replaces
            final ResourceListAdapter oldAdapter = adapter;
            adapter = new ResourceListAdapter(dialogView.getContext(), cursor, initSelectedId);
            listView.setAdapter(adapter);
            // The replaced adapter's cursor is closed only after the new adapter is in place.
            if (oldAdapter != null) oldAdapter.getCursor().close();

            // Single choice selection
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A tap changes the choice: the row view's id becomes the resource id, and the adapter
            // redraws with that row highlighted.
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

        } else {
            // Show the no results message
            cursor.close();
            noResourcesTV.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Play and Edit query the stored block by blockId on each press rather than using a cached
     * copy, and do nothing when no row is found.
     */
    private void bindButtons(final View view, final AlertDialog dialog) {

        View doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ContentBlock block = new ContentBlock();
                // Unlike a new block, the saved block carries blockId and no lesson, and only the
                // field matching blockType is set.
                block.localId = blockId;
                if (blockType == EditBlockDialog.BlockType.text) {
                    EditText content = view.findViewById(R.id.contentTextView);
                    block.htmlContent = content.getText().toString();
                } else if (blockType == EditBlockDialog.BlockType.video) {
                    EditText content = view.findViewById(R.id.youtubeVideoIdEditText);
                    block.videoUri = content.getText().toString();
                } else if (blockType == EditBlockDialog.BlockType.resource) {
                    Quiz quiz = new Quiz();
                    quiz.localId = String.valueOf(selectedResourceId);
                    block.quiz = quiz;
                }

                // Save the block
                BlockDao.saveBlock(activity, block);

                // Call the activity change method
                listener.onChanged();
            }
        });

        // Closes without saving, from any panel.
        View cancelBtn = view.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View playBtn = view.findViewById(R.id.playBtn);
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then reads the stored block. Text blocks never reach this
                // handler, because updateTitle hides Play for them.
                dialog.dismiss();
                Cursor blockCursor = BlockDao.getBlockById(activity.getApplicationContext(), blockId);
                if (blockCursor.moveToFirst()) {
                    // Play the video
                    if (blockType == EditBlockDialog.BlockType.video) {
                        String videoId = blockCursor.getString(blockCursor.getColumnIndex("block_video_url"));
                        // The stored video id goes to the YouTube standalone player, starting at 0
                        // ms with autoplay and lightbox mode enabled.
                        v.getContext().startActivity(YouTubeStandalonePlayer.createVideoIntent(activity, "YOUR_YOUTUBE_API_KEY", videoId, 0, true, true));

                    // Start the quiz
                    } else if (blockType == EditBlockDialog.BlockType.resource) {
                        String quizId = blockCursor.getString(blockCursor.getColumnIndex("block_corresponding_resource"));
                        // The quiz starts only if the query returns at least one question;
                        // otherwise a toast asks the user to add questions. The question cursor is
                        // closed on both paths.
                        Cursor questionCursor = QuestionDao.getQuestionsByQuiz(quizId, null);
                        if (questionCursor.moveToFirst()) {
                            Intent i = new Intent(dialogView.getContext(), PlayersActivity.class);
                            // PlayersActivity receives the quiz's row id as an int under
                            // dBRowSelected.
                            i.putExtra("dBRowSelected", Integer.valueOf(quizId));
                            dialogView.getContext().startActivity(i);
                        } else {
                            Toast.makeText(activity, "Click 'edit' to add questions before you click 'play'.", Toast.LENGTH_LONG).show();
                        }
                        questionCursor.close();
                    }
                }
                blockCursor.close();
            }
        });

        View editBtn = view.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit does not dismiss the dialog. For text and video, it swaps in the matching
                // editor prefilled from the stored row, so Done saves the changes. For a resource,
                // it opens QuizSelectedActivity on the linked quiz and leaves the dialog on its
                // options panel.
                Cursor blockCursor = BlockDao.getBlockById(activity.getApplicationContext(), blockId);
                if (blockCursor.moveToFirst()) {
                    if (blockType == EditBlockDialog.BlockType.text) {
                        showTextEditor(dialogView);
                        EditText content = dialogView.findViewById(R.id.contentTextView);
                        content.setText(blockCursor.getString(blockCursor.getColumnIndex("block_html_content")));
                    } else if (blockType == EditBlockDialog.BlockType.video) {
                        showVideoEditor(dialogView);
                        EditText content = dialogView.findViewById(R.id.youtubeVideoIdEditText);
                        content.setText(blockCursor.getString(blockCursor.getColumnIndex("block_video_url")));
                    } else {
                        String quizId = blockCursor.getString(blockCursor.getColumnIndex("block_corresponding_resource"));
                        Intent i = new Intent(dialogView.getContext(), QuizSelectedActivity.class);
                        // Integer.valueOf needs the stored resource id to be numeric, the same
                        // rule as in loadExistingResources.
                        i.putExtra("dBRowSelected", Integer.valueOf(quizId));
                        dialogView.getContext().startActivity(i);
                    }
                }
                blockCursor.close();
            }
        });

        View switchBtn = view.findViewById(R.id.switchBtn);
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resource blocks show this button; it opens the resource list so Done can
                // link the block to another row.
                showResourceEditor(dialogView);
            }
        });

        View deleteBtn = view.findViewById(R.id.deleteBtn);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion happens without confirmation; the listener is called first, then the
                // dialog is dismissed.
                BlockDao.deleteBlock(v.getContext(), blockId);
                listener.onChanged();
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes the list and resets selectedResourceId to the stored resource, so
        // a tap made before the dialog paused is lost.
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
     * Hides all five panels before a show method reveals its own.
     */
    private void hideAllPanels(View view) {
        view.findViewById(R.id.textLL).setVisibility(View.GONE);
        view.findViewById(R.id.videoLL).setVisibility(View.GONE);
        view.findViewById(R.id.resourceLL).setVisibility(View.GONE);
        view.findViewById(R.id.finalControlsLL).setVisibility(View.GONE);
        view.findViewById(R.id.optionsLL).setVisibility(View.GONE);
    }

    /**
     * Implemented by the host to react after a block is saved or deleted.
     */
    public interface ChangeListener {
        void onChanged();
    }

}
