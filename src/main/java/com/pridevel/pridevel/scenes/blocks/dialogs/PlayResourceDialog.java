/*
 * Shows a dialog with a quiz's title and two buttons: one closes it, the other plays the quiz. The
 * play path checks that the quiz can be played and swaps the buttons for a loading row. It then
 * asks QuizRepository to start the quiz, passing this fragment as the callback. onDownloadComplete
 * finishes that path: it either opens PlayersActivity with the fetched quiz, or restores the
 * buttons and shows an error toast. The caller must set the public activity and resource fields
 * before the dialog is shown, because onCreateDialog reads both at once. Of the callback methods,
 * only onDownloadComplete does any work.
 */
package com.pridevel.pridevel.scenes.blocks.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.resource.QuizCallbacks;
import com.pridevel.pridevel.resource.QuizRepository;
import com.pridevel.pridevel.scenePlay.PlayersActivity;

public class PlayResourceDialog extends DialogFragment implements QuizCallbacks {
    /**
     * Used as the builder's context, to inflate the layout, for toasts and to start the player
     * screen, so it must be set before show.
     */
    public Activity activity;
    private View view;
    /**
     * Its title fills the header, and its id and questions decide whether play can start; it must
     * be non-null before onCreateDialog runs.
     */
    public Quiz resource;
    /**
     * Created on the first valid play tap and reused for later taps.
     */
    private QuizRepository quizRepository;
    /**
     * Kept so onDownloadComplete can dismiss the dialog once the player screen is started.
     */
    private AlertDialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Stored in a field so showLoading can find the option and loading rows after the dialog
        // is built.
        view = activity.getLayoutInflater().inflate(R.layout.dialog_play_resource, null);

        // Before Lollipop the indeterminate spinner is tinted by hand with a color filter to keep
        // it green.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP){
            ProgressBar p = view.findViewById(R.id.progressBar);
            p.getIndeterminateDrawable().setColorFilter(
                    p.getContext().getResources().getColor(R.color.green_mid),
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }
        TextView name = view.findViewById(R.id.resourceName);
        name.setText(resource.quizTitle);
        builder.setView(view);

        // Create the AlertDialog object and return it
        dialog = builder.create();
        // Buttons are wired after create() so their handlers receive the built dialog to dismiss.
        setupButtons(view, dialog);

        return dialog;
    }

    private void setupButtons(View view, final AlertDialog alertDialog) {
        view.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        // Inside the anonymous listener "this" means the listener, so the fragment is captured
        // here to serve as the repository callback.
        final PlayResourceDialog dialogFragment = this;
        view.findViewById(R.id.playBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Play needs a non-null id, a non-null question list and at least one question; an
                // empty list takes the toast branch and closes the dialog.
                if (resource.questions != null && resource.id != null && resource.questions.size() > 0) {
                    showLoading(true);
                    if (quizRepository == null) {
                        quizRepository = new QuizRepository(view.getContext());
                    }
                    // The answer arrives later through onDownloadComplete on this fragment.
                    quizRepository.startQuiz(activity, resource.id, dialogFragment);
                } else {
                    Toast toast = Toast.makeText(activity, "This resource has no question to play.", Toast.LENGTH_LONG);
                    toast.show();
                    alertDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onPageResult(Context context, int status, PagedResponse response, Boolean hasNextPage, View view) {

    }

    @Override
    public void onDownloadComplete(Context context, int status, Quiz quiz) {
        // Success needs both a quiz and a status of exactly 200; a null quiz or any other status
        // goes to the error branch.
        if (quiz != null && status == 200) {
            Intent playerIntent = new Intent(activity, PlayersActivity.class);
            playerIntent.putExtra("mOnlineQuizModel", quiz);
            activity.startActivity(playerIntent);
            dialog.dismiss();
        } else {
            // The dialog stays open with its buttons restored, so the user can tap play again.
            showLoading(false);
            Toast toast = Toast.makeText(activity, "Unable to get resource data, please check your internet connection and try again.", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onUploadResult(Context context, int status, Quiz quiz, String message) {

    }

    /**
     * Relies on the view inflated in onCreateDialog; exactly one of the two rows is visible after
     * each call.
     */
    private void showLoading(Boolean show) {
        LinearLayout optionsLayout = view.findViewById(R.id.optionsLL);
        LinearLayout loadingLayout = view.findViewById(R.id.loadingLL);

        if (show) {
            optionsLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVisibilityChanged(Boolean show, View view){

    }
}
