/*
 * Shows a dialog for picking how to play a quiz (Standard, Smart or Quick) and then starts
 * PlayQuizActivity with the chosen mode. newInstance stores the offline quiz index and the online
 * quiz in static fields rather than in the arguments, and both onCreateDialog and startGame read
 * those fields, so newInstance must run before the dialog is built. onCreateDialog sizes the
 * question seek bar from the quiz, and the bar's progress becomes questionCount, which only a
 * Quick game sends on. Smart and Quick need professional access; without it an upgrade prompt is
 * shown and the dialog stays open.
 */
package com.pridevel.pridevel.scenePlay.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuestionDao;
import com.pridevel.pridevel.helpers.UpgradePrompts;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.scenePlay.PlayQuizActivity;

public class GameModeDialog extends DialogFragment {

    /**
     * Being static, these hold whatever the latest newInstance call set, for every instance of the
     * dialog.
     */
    private static Integer offlineQuizIndex;
    private static Quiz onlineQuiz;
    /**
     * Kept in step with the seek bar, and clamped to at least 1 when a Quick game starts.
     */
    private int questionCount = 1;
    private SeekBar questionSeekBar;
    AlertDialog dialog = null;
    Activity activity;

    public static GameModeDialog newInstance(Integer offlineQuizIndex, Quiz onlineQuiz) {
        GameModeDialog.offlineQuizIndex = offlineQuizIndex;
        GameModeDialog.onlineQuiz = onlineQuiz;

        GameModeDialog frag = new GameModeDialog();

        Bundle args = new Bundle();
        // The bundle stays empty; the quiz reaches the dialog only through the static fields.
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // With a retained instance, the dismiss message is cleared so that tearing down the view
        // on a configuration change does not send a dismissal that would remove the fragment.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.game_mode_dialog, null);

        // Retaining the instance keeps the fragment, and its questionCount, across configuration
        // changes; onDestroyView depends on this flag.
        setRetainInstance(true);

        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_play_circle_filled_black_24dp)
                .setTitle(getString(R.string.choose_mode))
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                })
                .setView(dialogView)
                .create();

        // getWindow can be null, so the soft input mode is set only when a window exists.
        if (dialog.getWindow() != null)
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialogView.findViewById(R.id.standardModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(v.getContext(), "Standard");
            }
        });

        dialogView.findViewById(R.id.smartModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(v.getContext(), "Smart");
            }
        });

        dialogView.findViewById(R.id.quickModeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame(v.getContext(), "Quick");
            }
        });

        final TextView questionCountView = dialogView.findViewById(R.id.questionCountTV);
        questionSeekBar = dialogView.findViewById(R.id.questionSeekBar);
        // Stays 0 when there is neither an online quiz with questions nor a readable offline
        // cursor.
        int questionCountMaximum = 0;

        // The online quiz takes precedence. On this path only the maximum is set, so questionCount
        // stays 1 and the label keeps its layout text until the bar is moved.
        if (onlineQuiz != null && onlineQuiz.questions != null) {
            questionCountMaximum = onlineQuiz.questions.size();
        } else if (offlineQuizIndex != null) {
            Cursor cursor = QuestionDao.getQuestionsByQuiz(offlineQuizIndex.toString(), null);
            if (cursor != null) {
                questionCountMaximum = cursor.getCount();
                // Set before the progress, which the default maximum of 100 would clamp.
                questionSeekBar.setMax(questionCountMaximum);
                // For example, 9 questions give a maximum of 9 and a starting count of 4 (integer
                // division).
                int questionCountDefault = questionCountMaximum / 2;
                questionSeekBar.setProgress(questionCountDefault);
                questionCountView.setText(questionCountDefault + " " + getString(R.string.Questions));
                questionCount = questionCountDefault;
                cursor.close();
            }
        }

        // A quiz with no questions gives a maximum of 0.
        questionSeekBar.setMax(questionCountMaximum);
        // The listener is attached after the offline setProgress call, so that call does not reach
        // it, which is why questionCount and the label are set by hand above.
        questionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                questionCount = progress;
                questionCountView.setText(progress + " " + getString(R.string.Questions));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

        });

        return dialog;

    }

    /**
     * Builds the intent from the static quiz fields and the chosen mode, but only after the access
     * check passes.
     */
    private void startGame(Context context, String gameMode) {
        Boolean isProfessional = PlayerTable.hasProfessionalAccess(context);
        // Standard always passes; the other two modes need professional access, and without it the
        // dialog stays open.
        if ((gameMode.equals("Smart") || gameMode.equals("Quick")) && !isProfessional) {
            UpgradePrompts.showSmartQuickUpgrade(activity);
            return;
        }
        // Dismissed before the activity is started, so the dialog is gone when play begins.
        dismiss();
        Intent intent = new Intent(context, PlayQuizActivity.class);
        // May be null for an online quiz; the extra is still added.
        intent.putExtra("mOfflineQuizDbIndex", offlineQuizIndex);
        if (onlineQuiz != null) {
            intent.putExtra("mOnlineQuizModel", onlineQuiz);
        }
        intent.putExtra("gameMode", gameMode);
        // Only Quick sends a count. Because the bar can reach 0, a count of 0 is raised to 1.
        if (gameMode.equals("Quick")) {
            if (questionCount < 1) questionCount = 1;
            intent.putExtra("questionCount", questionCount);
        }
        startActivity(intent);
    }
}
