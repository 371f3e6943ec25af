/*
 * Shows a dialog of question-type buttons for one question id and reports the chosen type through
 * QuestionTypeBus. newInstance stores the id in the fragment arguments; onCreateDialog reads it
 * back, builds an AlertDialog around the inflated button layout, and wires each button to post its
 * type string with that id, then dismiss. Cancel only dismisses, so no selection is sent.
 */
package com.pridevel.pridevel.sceneMakeQuiz.questiontype;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.pridevel.pridevel.R;

public class NewQuestionTypeDialog extends DialogFragment {
    Activity activity;
    /**
     * Holds the dialog built in onCreateDialog; it stays null until that method runs.
     */
    AlertDialog dialog = null;

    /**
     * Keeping the id in the arguments Bundle lets it survive the fragment being recreated, for
     * example on rotation, where a plain field would be lost.
     */
    public static NewQuestionTypeDialog newInstance(long questionId) {
        NewQuestionTypeDialog newFragment = new NewQuestionTypeDialog();
        Bundle args = new Bundle();
        args.putLong("questionId", questionId);
        newFragment.setArguments(args);
        return newFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();

        // A null root is passed because the AlertDialog supplies the parent once setView attaches
        // this layout.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.select_new_question_type_dialog, null);
        final long questionId = getArguments().getLong("questionId");
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Add Question")
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NewQuestionTypeDialog.this.dismiss();
                    }
                })
                .setView(dialogView)
                .create();


        // ADJUST_RESIZE makes the dialog window shrink instead of being covered when the soft
        // keyboard opens; getWindow can be null, hence the check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        // Each type string sent here must match what listeners switch on; QuestionRowAdapter has
        // icon cases for five of the six, and "trueFalse" has none.
        dialogView.findViewById(R.id.orderingTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyTypeSelected only queues delivery on the main looper, so listeners run
                // after this handler returns, by which time dismiss has already been called.
                QuestionTypeBus.notifyTypeSelected(v.getContext(), "ordering", questionId);
                NewQuestionTypeDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.matchingTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionTypeBus.notifyTypeSelected(v.getContext(), "matching", questionId);
                NewQuestionTypeDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.trueFalseTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionTypeBus.notifyTypeSelected(v.getContext(), "trueFalse", questionId);
                NewQuestionTypeDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.multipleChoiceTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionTypeBus.notifyTypeSelected(v.getContext(), "multipleChoice", questionId);
                NewQuestionTypeDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.fillInTheBlanksTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionTypeBus.notifyTypeSelected(v.getContext(), "fillInTheBlanks", questionId);
                NewQuestionTypeDialog.this.dismiss();
            }
        });

        dialogView.findViewById(R.id.speechRecognitionTypeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionTypeBus.notifyTypeSelected(v.getContext(), "speechRecognition", questionId);
                NewQuestionTypeDialog.this.dismiss();
            }
        });

        return dialog;
    }
}
