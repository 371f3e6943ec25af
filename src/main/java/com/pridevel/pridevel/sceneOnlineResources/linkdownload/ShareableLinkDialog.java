/*
 * Lets the user paste a shareable link or a bare id, cuts the id out of it and, for players with
 * professional access, asks QuizRepository to fetch that resource. The dialog passes itself as the
 * QuizCallbacks, so the result arrives in onDownloadComplete. That method either shows an error
 * for the status code or imports the quiz and turns the positive button into a finish button.
 * Three panels (input, loading and complete) are shown one at a time through hideAllPanels. The
 * views, dialog and repository are all set in onCreateDialog, which must run before any click or
 * callback.
 */
package com.pridevel.pridevel.sceneOnlineResources.linkdownload;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.resource.QuizCallbacks;
import com.pridevel.pridevel.resource.QuizRepository;
import com.pridevel.pridevel.helpers.UpgradePrompts;

public class ShareableLinkDialog extends DialogFragment implements QuizCallbacks {

    EditText linkInput;
    TextView errorText;
    /**
     * Only one of these is visible at a time; each show method hides all three before showing its
     * own.
     */
    LinearLayout loadingLayout, completeLayout, inputLayout;
    AlertDialog dialog;
    QuizRepository downloader;
    Activity activity;

    public static ShareableLinkDialog newInstance() {
        return new ShareableLinkDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        downloader = new QuizRepository(getActivity());
        activity = getActivity();
        View v = getActivity().getLayoutInflater().inflate(R.layout.download_by_shareable_link_dialog, null);
        linkInput = v.findViewById(R.id.sharableLinkET);
        errorText = v.findViewById(R.id.errorTV);
        loadingLayout  = v.findViewById(R.id.loadingLL);
        completeLayout = v.findViewById(R.id.completeLL);
        inputLayout = v.findViewById(R.id.inputLL);

        // The positive button gets no listener here and its real handler is set in onShow, because
        // a click handled through the builder always closes the dialog, which would hide the
        // loading and error panels.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_file_download_app_color_24dp)
                .setTitle(R.string.download_by_link)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.download,null)
                .setView(v)
                .create();

        // Kept so the anonymous listeners can pass this fragment as the callback, since this
        // inside them refers to the listener.
        final ShareableLinkDialog self = this;
        // The dialog's buttons exist only once it is shown, so the click handler is attached here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        String quizId = linkInput.getText().toString();
                        // Empty input shows a prompt and sends nothing.
                        if (quizId.isEmpty()) {
                            errorText.setVisibility(View.VISIBLE);
                            errorText.setText(R.string.Please_enter_a_sharable_link);
                        } else {
                            errorText.setVisibility(View.GONE);
                            errorText.setText("");
                            // The query string is cut first, so a slash inside it cannot take
                            // the id's place.
                            if (quizId.contains("?")) {
                                quizId = quizId.substring(0, quizId.indexOf("?"));
                            }
                            // Only the text after the last slash is kept, a closing slash aside,
                            // so a full link and a bare id both work. For example
                            // "site/quiz/abc123/?ref=x" becomes "site/quiz/abc123/", then "abc123".
                            if (quizId.endsWith("/")) {
                                quizId = quizId.substring(0, quizId.length() - 1);
                            }
                            if (quizId.contains("/")) {
                                int lastSlash = quizId.lastIndexOf("/");
                                quizId = quizId.substring(lastSlash + 1);
                            }
                            // Players without professional access get the upgrade prompt instead
                            // and stay on the input panel.
                            if (PlayerTable.hasProfessionalAccess(getActivity())) {
                                // view is the clicked button, and its window token lets
                                // showLoadingPanel hide the keyboard; the loading panel also
                                // disables cancel while the request runs.
                                showLoadingPanel(view);
                                downloader.fetchResource(getActivity(), quizId, self);
                            } else {
                                UpgradePrompts.showContentUploadUpgrade(getActivity());
                            }
                        }
                    }
                });
            }
        });
        return dialog;
    }

    private void hideAllPanels() {
        loadingLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
    }

    private void showInputPanel() {
        hideAllPanels();
        inputLayout.setVisibility(View.VISIBLE);
        // Re-enables cancel, which showLoadingPanel disabled for the request.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
    }

    private void showLoadingPanel(View view) {
        hideAllPanels();
        loadingLayout.setVisibility(View.VISIBLE);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        hideKeyboard(view);
    }

    private void showCompletePanel() {
        hideAllPanels();
        completeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the token of the given view's window; the manager can be null, in which case nothing is
     * hidden.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Paged results, upload results and visibility changes aren't used by this dialog.
     */
    @Override
    public void onPageResult(Context context, int statusCode, PagedResponse response, Boolean publicOnly, View view) {

    }

    @Override
    public void onDownloadComplete(Context context, int statusCode, Quiz quiz) {
        showInputPanel();
        errorText.setVisibility(View.VISIBLE);
        if (statusCode != 200) {
            switch (statusCode) {
                case 102:
                    errorText.setText(R.string.that_resource_isnt_valid_use_quiz_maker);
                    break;
                case 103:
                    errorText.setText(R.string.that_resource_isnt_valid_use_flashcard_maker);
                    break;
                case 104:
                    errorText.setText(R.string.that_resource_isnt_valid_try_again);
                    break;
                case 105:
                    errorText.setText(R.string.Unable_to_download_resource_you_must_be_logged_in_first);
                    break;
                case 106:
                    errorText.setText(R.string.only_owner_can_download);
                    break;
                case 107:
                    errorText.setText(R.string.only_certain_users_can_download);
                    break;
                default:
                    errorText.setText(R.string.download_failed_please_check_connection);
                    break;
            }
        } else {
            // On success the quiz, if present, is imported into the local table, then cancel is
            // disabled and blanked and the positive button becomes Finish. Its new listener
            // replaces the download handler, so a second press closes the dialog instead of
            // fetching again.
            showCompletePanel();
            if (quiz!=null)
            QuizEntryTable.importQuiz(quiz, context);
            showCompletePanel();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText("");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(R.string.finish);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }
    }

    @Override
    public void onUploadResult(Context context, int statusCode, Quiz uploadedQuiz, String slug) {

    }

    @Override
    public void onVisibilityChanged(Boolean isGone, View view) {

    }
}
