/*
 * Takes a tap on a local quiz row through to an upload. onItemClick checks for professional access
 * and confirms upload or update. showPrivacyDialog checks that the signed-in player owns the quiz
 * and asks whether it should be public, and QuizLoader then loads the quiz with this object as its
 * LoadCallback. onTitle opens the progress dialog and onProgress updates it. onQuizLoaded hands
 * the loaded quiz to the repository with this object as callback, and onUploadResult shows the
 * outcome and records the online copy; these callbacks share uploadDialog and post their UI work
 * with runOnUiThread.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.model.PagedResponse;
import com.pridevel.pridevel.model.Quiz;
import com.pridevel.pridevel.helpers.UpgradePrompts;
import com.pridevel.pridevel.resource.QuizCallbacks;
import com.pridevel.pridevel.resource.QuizRepository;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogHelper;
import com.pridevel.pridevel.sceneOnlineResources.quizloader.LoadCallback;
import com.pridevel.pridevel.sceneOnlineResources.quizloader.QuizLoader;
import com.pridevel.pridevel.sceneOnlineResources.dialogs.UploadDialogFragment;

public class UploadItemClickListener implements AdapterView.OnItemClickListener, QuizCallbacks, LoadCallback {

    // to set off upload
    private Activity activity;
    private QuizRepository uploader;
    /**
     * Created by onTitle and reused by the later loader and upload callbacks; onQuizLoaded and
     * onUploadResult expect it to be set.
     */
    private UploadDialogFragment uploadDialog;

    UploadItemClickListener(Activity activity, QuizRepository uploader) {
        this.activity = activity;
        this.uploader = uploader;
    }

    @Override
    public void onPageResult(Context context, int status, PagedResponse pagedQuizzes, Boolean publicOnly, View view) {
    }

    @Override
    public void onDownloadComplete(Context context, int status, Quiz quiz) {
    }

    @Override
    public void onVisibilityChanged(Boolean isGone, View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View itemView, final int position, long itemId) {
        if (activity == null) {
            return;
        }

        // Without professional access, only the upgrade prompt is shown.
        if(!PlayerTable.hasProfessionalAccess(activity)){
            // offer to upgrade
            UpgradePrompts.showContentUploadUpgrade(activity);
            return;
        }

        final TextView titleView = itemView.findViewById(R.id.quizTitle);
        String onlineId = null;
        // The tag is null for quizzes never uploaded, since LocalQuizCursorAdapter stores the
        // possibly null online id there.
        if(titleView.getTag(R.string.quiz_id)!=null) {
            onlineId = titleView.getTag(R.string.quiz_id).toString();
        }

        //for ui to know which item has been clicked and highlight it
        final ListView listView = (ListView) adapterView;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String positiveButtonText = activity.getString(R.string.upload);

        // An existing online id switches to the update wording and warns that the online copy will
        // be overwritten.
        if (onlineId != null) {//online quiz exist already
            builder.setTitle(activity.getString(R.string.upload) + " " + titleView.getText());
            builder.setMessage(R.string.this_quiz_is_already_online_uploading_will_override_the_online_copy);
            positiveButtonText = activity.getString(R.string.update);
        } else {
            builder.setTitle(activity.getString(R.string.upload) + " " + titleView.getText());
        }

        // Outer instance captured because this, inside the anonymous listener, refers to that
        // listener itself.
        final UploadItemClickListener listener = UploadItemClickListener.this;
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showPrivacyDialog(itemView, listView, titleView, position, listener);
            }
        });

        builder.setNeutralButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listView.setItemChecked(position, false);
                listView.setSelected(false);
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The row stays highlighted while the dialog is open; cancel clears it, and confirming
        // leaves it to the privacy dialog.
        listView.setItemChecked(position, true);
        listView.setSelected(true);
    }

    // show this when user is trying to upload a resource
    private void showPrivacyDialog(View itemView, final ListView listView, TextView titleView, final int position, final LoadCallback callback) {

        // LocalQuizCursorAdapter sets each row view's id to the local _id, so this is the local
        // quiz to load.
        final int localId = itemView.getId();

        //check that current user is the owner of this quiz to allow upload
        //do this by checking if player remote id is same as what saved in the quiz
        Cursor cursor = PlayerTable.getCurrentPlayerCursor();
        // A null cursor or no player row means no one is signed in, which leads to the account
        // prompt instead.
        if (cursor != null) {
            //get player remote id
            if (cursor.moveToFirst()) {
                int existingIndex = cursor.getColumnIndex("player_remote_id");
                // The remote id is read as an int and compared as text, so remote id 42 matches an
                // uploader tag of 42.
                String currentUserId = String.valueOf(cursor.getInt(existingIndex));
                //get id of user who created the quiz and compare
                if (titleView.getTag(R.string.idOfUserWhoUploadedQuiz) == null || currentUserId.equals(titleView.getTag(R.string.idOfUserWhoUploadedQuiz).toString())) {
                    //display a dialog to uploader access intermediate step to choose whether onlineRemote resource is public or private and enable upload from there
                    AlertDialog.Builder builder = new AlertDialog.Builder(listView.getContext());
                    builder.setTitle(R.string.upload_privacy_setting);
                    builder.setMessage(R.string.do_you_want_the_uploaded_quiz_to_be_public_or_private);
                    builder.setPositiveButton(R.string.public_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // true selects a public upload and the private button below passes
                            // false; each also clears the row highlight.
                            QuizLoader.loadQuizAsync(localId, true, activity, callback, uploader);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });

                    builder.setNeutralButton(R.string.private_string, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            QuizLoader.loadQuizAsync(localId, false, activity, callback, uploader);
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            listView.setItemChecked(position, false);
                            listView.setSelected(false);
                        }
                    });
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    listView.setItemChecked(position, true);
                    // The row stays highlighted until one of the privacy dialog's buttons is
                    // pressed.
                    listView.setSelected(true);
                } else {
                    // Signed-in players may only upload quizzes whose uploader id matches their
                    // own.
                    AlertDialog.Builder builder = new AlertDialog.Builder(listView.getContext());
                    builder.setTitle("Access Denied");
                    builder.setMessage("You can only upload your own resources. Try uploading a resource you've created instead.");
                    builder.setNegativeButton(R.string.ok, null);
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    listView.setItemChecked(position, false);
                    listView.setSelected(false);
                }
            } else {
                //user not logged in
                showAccessPrompt(listView, position);
            }
            // Closed once the dialogs are built; their click handlers do not use the cursor.
            cursor.close();
        } else {
            //user not logged in
            showAccessPrompt(listView, position);
        }
    }

    private void showAccessPrompt(ListView listView, int position) {
        // The account dialog lets the player sign in; the row highlight is cleared since no upload
        // follows from here.
        AccountDialogHelper helper = new AccountDialogHelper(activity.getFragmentManager(), activity);
        helper.showAccountDialog(activity);
        listView.setItemChecked(position, false);
        listView.setSelected(false);
    }

    private void showProgressDialog(String message) {
        uploadDialog = UploadDialogFragment.newInstance(message);
        uploadDialog.show(activity.getFragmentManager(), "dialog");
    }

    @Override
    public void onTitle(String title) {
        // Creates the progress dialog, titled with the given text, that the other callbacks then
        // update.
        showProgressDialog(title);
    }

    @Override
    public void onProgress(final int questionsLoaded, final int totalQuestions) {
        // Posted to the UI thread so the dialog is touched there whatever thread the loader
        // reports from; the message is the processing_question text followed by a count such as
        // 3/10.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped while onTitle has not yet created the dialog.
                if (uploadDialog != null) {
                    uploadDialog.setProgressMessage(activity.getString(R.string.processing_question) + questionsLoaded + "/" + totalQuestions);
                }
            }
        });

    }

    @Override
    public void onQuizLoaded(final Quiz quiz, int quizId, final Boolean isPublic) {
        // Captured so the runnable can pass this listener as the upload callback.
        final UploadItemClickListener listener = this;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reuses the loader's progress dialog for the upload stage, then starts the upload
                // with this object as its callback.
                uploadDialog.setProgressMessage(activity.getString(R.string.uploading_quiz_may_take_time));
                uploader.uploadQuiz(activity, quiz, isPublic, listener);
            }
        });
    }

    @Override
    public void onUploadResult(final Context context, final int status, final Quiz quizUploaded, final String slug) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //set state of dialog
                uploadDialog.setProgressVisible(false);
                // Any 2xx status counts as success; -1 is treated as no connection and every other
                // status as a failure.
                if (status >= 200 && status < 300) {
                    // Successful quiz upload. Now we need to record this in the database
                    uploadDialog.setTitleText("Upload Successful");
                    uploadDialog.setProgressMessage("Your resource has been uploaded.");
                    if (quizUploaded != null) {
                        // Stores the uploaded quiz's user id, online id, local id and slug, but
                        // only when a quiz came back.
                        QuizEntryTable.saveOnlineQuiz(quizUploaded.userId, quizUploaded.id, quizUploaded.localId, quizUploaded.slug, quizUploaded);
                    }
                } else if (status == -1) {
                    //alert user to no internet connection
                    uploadDialog.setTitleText("Check Internet Connection");
                    uploadDialog.setProgressMessage("Your resource has not been uploaded, please check your internet connection " +
                        "and try again. If the problem persists please contact us.");
                } else {
                    //alert user to problem encountered..
                    uploadDialog.setTitleText("Upload Failed");
                    uploadDialog.setProgressMessage("Your resource has not been uploaded, please try again. If the problem persists please contact us.");
                }
            }
        });

    }
}
