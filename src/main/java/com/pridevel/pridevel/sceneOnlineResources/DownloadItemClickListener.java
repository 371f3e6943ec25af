/*
 * Handles taps on rows of the online quiz list by offering to download or update that quiz, then
 * runs the download with a progress dialog. onItemClick first checks for professional access. It
 * then reads the quiz id, rating and update time from tags on the row's title view and builds a
 * confirm dialog whose wording depends on whether a local copy already exists. Confirming opens
 * the progress dialog and asks the repository to download, passing this object as the callback;
 * onDownloadComplete shows the status in that dialog and imports any quiz received.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.pridevel.pridevel.sceneOnlineResources.downloadprogress.DownloadingDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class DownloadItemClickListener implements AdapterView.OnItemClickListener, QuizCallbacks {


    //for use with online resources downloads
    private Activity activity;
    private QuizRepository downloader;
    /**
     * Set by showDownloadDialog and read by onDownloadComplete, so the dialog has to be shown
     * before the download is started.
     */
    private DownloadingDialog downloadDialog;

    DownloadItemClickListener(Activity activity) {
        this.activity = activity;
        this.downloader = new QuizRepository(this.activity.getApplicationContext());
    }

    private void showDownloadDialog(String quizTitle) {
        downloadDialog = DownloadingDialog.newInstance(quizTitle);
        downloadDialog.show(activity.getFragmentManager(), "dialog");
    }

    @Override
    public void onPageResult(Context context, int status, PagedResponse pagedQuizzes, Boolean publicOnly, View view) {
    }

    @Override
    public void onUploadResult(Context context, int status, Quiz uploadedQuiz, String slug) {
    }

    @Override
    public void onDownloadComplete(Context context, int status, Quiz quiz) {
        // The status is shown even when no quiz came back; only a non-null quiz is imported into
        // the local table.
        downloadDialog.showResult(status);
        if (quiz != null) {
            QuizEntryTable.importQuiz(quiz, context);
        }
    }

    @Override
    public void onVisibilityChanged(Boolean isGone, View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, final View itemView, final int position, long itemId) {
        // Nothing is shown without an activity to host the dialogs.
        if (activity == null) {
            return;
        }

        // Players without professional access get an upgrade prompt instead of the download
        // dialog.
        if(!PlayerTable.hasProfessionalAccess(activity)){
            // offer to upgrade
            UpgradePrompts.showContentUploadUpgrade(activity);
            return;
        }

        final TextView titleView = itemView.findViewById(R.id.quizTitle);
        // The row's title view carries the online id, the average rating and the last-update time
        // as tags keyed by string resource ids.
        final String onlineId = titleView.getTag(R.string.quiz_id).toString();
        String averageScoreFromAllRatings = titleView.getTag(R.string.averageScoreFromAllRatings).toString();
        if (averageScoreFromAllRatings != null) {
            // The rating is reformatted in the default locale to at most two decimals, rounding
            // up: 4.321 becomes 4.33 and 4.0 becomes 4. If parsing fails, the raw tag text is
            // kept.
            try {
                double doubleValue = Double.valueOf(averageScoreFromAllRatings);
                NumberFormat decimalFormat = DecimalFormat.getInstance();
                decimalFormat.setMaximumFractionDigits(2);
                decimalFormat.setMinimumFractionDigits(0);
                decimalFormat.setRoundingMode(RoundingMode.UP);
                averageScoreFromAllRatings = decimalFormat.format(doubleValue);

            } catch (Exception ignored) {

            }
        }

        final String lastUpdatedAt = titleView.getTag(R.string.updated_at).toString();

        //for ui to know which item has been clicked and highlight it
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String positiveButtonText = activity.getString(R.string.download);

        final ListView listView = (ListView) adapterView;

        // An existing local copy switches the title, message and button to the update wording and
        // warns that the local copy will be overwritten.
        if (QuizEntryTable.isOnlineQuizStored(onlineId)) {
            builder.setTitle(activity.getString(R.string.update) + " " + titleView.getText());
            builder.setMessage(
                activity.getString(R.string.rating) + " " + averageScoreFromAllRatings + "/5\n" +
                activity.getString(R.string.last_updated) + " " + lastUpdatedAt + "\n" +
                activity.getString(R.string.updating_will_override_the_local_copy)
            );
            positiveButtonText = activity.getString(R.string.update);

        } else {
            builder.setTitle(activity.getString(R.string.download) + " " + titleView.getText());
            builder.setMessage(
                activity.getString(R.string.rating) + " " + averageScoreFromAllRatings + "/5\n" +
                activity.getString(R.string.last_updated) + " " + lastUpdatedAt
            );
        }
        // Captured because inside the anonymous click listener below, this would refer to that
        // listener instead.
        final DownloadItemClickListener listener = DownloadItemClickListener.this;
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog(titleView.getText().toString());
                downloader.downloadQuiz(activity, onlineId, listener);
                listView.setItemChecked(position, false);
                listView.setSelected(false);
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
        // The row stays highlighted while the dialog is open; either button clears the highlight
        // again.
        listView.setItemChecked(position, true);
        listView.setSelected(true);
    }
}
