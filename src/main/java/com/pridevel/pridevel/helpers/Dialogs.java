package com.pridevel.pridevel.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.data.listener.SyncNotifier;
import com.pridevel.pridevel.scores.ScoreUploadListener;
import com.pridevel.pridevel.scores.ScoreUploader;
import com.pridevel.pridevel.sceneMisc.UpgradeActivity;

/**
 * Small dialogs that several screens show.
 */
public class Dialogs {

    /**
     * Offers to share the app; sharing opens the system chooser with the app's share text.
     */
    public static void showShareDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_app_title)
                .setMessage(R.string.share_app_message)
                .setPositiveButton(R.string.share, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A plain-text share, so any app that takes text can receive it.
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text));
                        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_app_title)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * A message with a title, an icon and an OK button.
     */
    public static void showMessageDialog(Activity activity, String title, String message, int iconId) {
        // iconId is a drawable resource id.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setIcon(iconId)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A message about the online service, under the cloud icon.
     */
    public static void showCloudDialog(Activity activity, String title, String message) {
        showMessageDialog(activity, title, message, R.drawable.ic_cloud_24dp);
    }

    /**
     * A message about a pro feature, with a button that opens the upgrade screen.
     */
    public static void showUpgradeDialog(final Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_to_pro)
                .setMessage(message)
                .setPositiveButton(R.string.upgrade_no_space, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The upgrade screen opens on top of the current one, so going back
                        // returns here.
                        activity.startActivity(new Intent(activity, UpgradeActivity.class));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Scores sync only for a quiz that is online, so this tells the user to upload the quiz first.
     */
    public static void showSyncDialog(Activity activity) {
        showCloudDialog(activity, activity.getString(R.string.Sync_scores),
                activity.getString(R.string.upload_quiz_before_sync));
    }

    /**
     * Asks before uploading the player's unsent scores of the quiz; when the upload answers, the
     * result is shown and the score lists are told to reload.
     */
    public static void showSyncUserScoresDialog(final Activity activity, final String onlineQuizId, final String localQuizId) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.Sync_scores)
                .setMessage(R.string.sync_scores_question)
                .setIcon(R.drawable.ic_cloud_24dp)
                .setPositiveButton(R.string.Sync_scores, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The upload runs only after the user confirms. Its callback gets a
                        // context and the HTTP status code.
                        new ScoreUploader(activity).uploadScores(onlineQuizId, localQuizId, activity, new ScoreUploadListener() {
                            @Override
                            public void onUploaded(Context context, int code) {
                                // Only 200 counts as synced; any other code shows the failure
                                // message.
                                Toast.makeText(context, code == 200 ? R.string.scores_synced : R.string.scores_not_synced, Toast.LENGTH_SHORT).show();
                                // The listeners reload on every answer, success or not, on the
                                // main thread.
                                SyncNotifier.notifyListenersOnMainThread(context);
                            }
                        });
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
