/*
 * Builds an alert dialog with one text field for a statement; pressing True or False passes the
 * typed text and that choice to the listener given to newInstance, and closing the dialog any
 * other way reports nothing.
 */
package com.pridevel.pridevel.sceneMakeQuiz.truefalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import com.pridevel.pridevel.R;

/**
 * Asks for a true/false statement; the "True" and "False" buttons tell the listener which of the
 * two is the correct answer.
 */
public class TrueFalseDialog extends DialogFragment {

    private TrueFalseListener listener;

    public static TrueFalseDialog newInstance(TrueFalseListener listener) {
        TrueFalseDialog dialog = new TrueFalseDialog();
        // Set straight on the instance, so newInstance is the way to get a dialog that can report
        // its result.
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText statementEditText = new EditText(getActivity());
        statementEditText.setHint(R.string.Enter_the_question_text);

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_true_false)
                .setTitle(R.string.true_false_title)
                .setMessage(R.string.true_false_message)
                .setView(statementEditText)
                .setPositiveButton(R.string.True, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read when the button is pressed and passed as typed, even if
                        // empty; true here means True is the correct answer, and the False button
                        // below passes false.
                        listener.setQuestionTitleAndTrueFalse(statementEditText.getText().toString(), true);
                    }
                })
                .setNegativeButton(R.string.False, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.setQuestionTitleAndTrueFalse(statementEditText.getText().toString(), false);
                    }
                })
                .create();
    }
}
