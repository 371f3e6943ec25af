/*
 * Lists locally stored quizzes, one row per cursor record, showing the title, the subject icon and
 * a note when an online version exists. Rows with a non-empty slug also show a share-link button,
 * which opens a dialog offering to copy the link, and an upload button, which replays a tap on the
 * row through the ListView. The adapter registers with ReloadNotifier when constructed. Each
 * onReload closes the current cursor and swaps in a fresh one from QuizEntryTable, until
 * unregisterObserver removes the registration.
 */
package com.pridevel.pridevel.sceneOnlineResources;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.data.listener.ReloadListener;
import com.pridevel.pridevel.data.listener.ReloadNotifier;
import com.pridevel.pridevel.sceneMakeQuiz.SubjectIcons;

class LocalQuizCursorAdapter extends CursorAdapter implements ReloadListener {

    /**
     * Held apart from the base adapter's cursor so onReload can close it before replacing it.
     */
    private Cursor cursor;
    private ListView listView;


    LocalQuizCursorAdapter(Context context, Cursor cursor, int flag, ListView listView) {
        // The flag argument is not passed on; 0 means the base adapter neither requeries nor
        // registers a content observer, so refreshing relies on onReload.
        super(context, cursor, 0);
        this.listView = listView;
        this.cursor = cursor;
        ReloadNotifier.addListener(this);
    }

    void unregisterObserver() {
        ReloadNotifier.removeListener(this);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list adds the row itself.
        return LayoutInflater.from(context).inflate(R.layout.item_quiz_row, parent, false);

    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(final View view, final Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        final TextView quizTitle = view.findViewById(R.id.quizTitle);
        final TextView quizSubTitle = view.findViewById(R.id.quizSubTitle);// for textview to display quiz or flashcard...
        final ImageView subjectIcon = view.findViewById(R.id.quizIcon);
        //2 buttons for viewing shareable link and for uploading
        Button sharableLinkButton = view.findViewById(R.id.seeSharableLink);
        Button uploadButton = view.findViewById(R.id.uploadButton);

        // Extract properties from cursor
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        // quiz_online_id is null for quizzes that have never been uploaded, which selects the
        // empty subtitle below and leaves the quiz_id tag null.
        int existingOnlineIndex = cursor.getColumnIndex("quiz_online_id");
        String onlineId = cursor.getString(existingOnlineIndex);

        int idOfUserWhoCreatedQuizOnlineIndex = cursor.getColumnIndex("quiz_online_user_id");
        String idOfUserWhoCreatedQuiz = cursor.getString(idOfUserWhoCreatedQuizOnlineIndex);

        int shareableLinkOnlineIndex = cursor.getColumnIndex("quiz_online_slug");
        final String shareableLink = cursor.getString(shareableLinkOnlineIndex);
        // Captured for the upload button's click handler, which runs after the cursor has moved
        // on.
        final int position = cursor.getPosition();

        // Populate fields with extracted properties
        quizTitle.setTag(R.string.quiz_id, onlineId);
        quizTitle.setTag(R.string.idOfUserWhoUploadedQuiz, idOfUserWhoCreatedQuiz);
        if (onlineId != null) {
            quizSubTitle.setText(R.string.online_version_exists);
        } else {
            quizSubTitle.setText("");
        }

        long itemId = cursor.getLong(cursor.getColumnIndex("_id"));
        // The row's view id carries the local _id; UploadItemClickListener reads it back with
        // getId to load the quiz for upload.
        view.setId((int) itemId);

        quizTitle.setText(title);
        // Both branches set visibility explicitly because recycled row views may still hold the
        // state from a previous binding.
        if (shareableLink == null || shareableLink.equals("")) {
            sharableLinkButton.setVisibility(View.GONE);
            uploadButton.setVisibility(View.GONE);
        } else {
            sharableLinkButton.setVisibility(View.VISIBLE);
            //add listener
            sharableLinkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShareLink(context, shareableLink);
                }
            });

            uploadButton.setVisibility(View.VISIBLE);
            //add listener
            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replays a tap on the row, so the list's item click listener handles the
                    // upload just as it would a direct tap on the row.
                    listView.performItemClick(view, position, listView.getAdapter().getItemId(position));
                }
            });
        }

        SubjectIcons.setSubjectIcon(category, subjectIcon);

        // With course payment, rows are coloured blue for quizzes and green for flashcards;
        // getIsQuiz returns 1 for a quiz.
        if (PaymentType.isCoursePayment()) {
            //change theme to handle course payment
            int bodyColor;
            int displayType = QuizEntryTable.getIsQuiz(cursor);
            if (displayType == 1) {
                bodyColor = quizSubTitle.getContext().getResources().getColor(R.color.quizBlue);
            } else {
                //is flashcard
                bodyColor = quizSubTitle.getContext().getResources().getColor(R.color.flashcardGreen);
            }
            quizTitle.setTextColor(bodyColor);
            subjectIcon.setColorFilter(bodyColor);
            quizSubTitle.setTextColor(bodyColor);
        }
    }

    // this method shows a dialog with sharable link
    private void showShareLink(final Context context, String quizSlug) {
        final String url = "https://quizapp.example/quizzes/";
        // The slug appended to the fixed base address forms the link that is shown and copied.
        final String quizLink = url + quizSlug;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_cloud_24dp);
        builder.setTitle("Sharable Link");
        builder.setMessage("This unique link allows others to play this resource online: \n\n " + quizLink);
        // A null listener just dismisses the dialog.
        builder.setNegativeButton("Close", null);
        builder.setPositiveButton("Copy Link", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", quizLink);
                // getSystemService can return null, in which case the player is told the copy
                // failed.
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(context, "Link copied to clipboard.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Unable to copy link to clipboard.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    public void onReload() {
        // Closed here when still open, then replaced; changeCursor installs the new cursor and
        // refreshes the rows.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = QuizEntryTable.getAllEntries();
        changeCursor(cursor);
    }

}
