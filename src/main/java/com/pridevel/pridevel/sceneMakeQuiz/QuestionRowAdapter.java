/*
 * Shows question rows from a database cursor in a list, each with its title and an icon chosen by
 * the row's question type. newView only inflates an empty row layout, and bindView fills that view
 * from the cursor's current row, so recycled views are always refilled through bindView.
 */
package com.pridevel.pridevel.sceneMakeQuiz;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.R;

class QuestionRowAdapter extends CursorAdapter {
    QuestionRowAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false lets the row layout's params resolve against the
        // list without adding the view to it, since the list attaches rows itself.
        return LayoutInflater.from(context).inflate(R.layout.item_question_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView tv = view.findViewById(R.id.quizTitle);
        ImageView iv = view.findViewById(R.id.quizIcon);

        // getColumnIndexOrThrow throws IllegalArgumentException if the query lacks the
        // question_title or type column.
        String body = cursor.getString(cursor.getColumnIndexOrThrow("question_title"));
        String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        long id = cursor.getLong(cursor.getColumnIndex("_id"));

        // Stores the row's database id as the view id, so getId() on the row gives it back; for
        // example, _id 42 yields view id 42, while ids above Integer.MAX_VALUE wrap when cast.
        view.setId((int) id);

        tv.setText(body);

        // A null type throws NullPointerException in this String switch, and any unlisted value,
        // such as trueFalse, sets no drawable, so a recycled view keeps its previous icon.
        switch (type) {
            case "multipleChoice":
                iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_multiple_choice));
                break;
            case "fillInTheBlanks":
                iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fill_in_the_blanks));
                break;
            case "matching":
                iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_matching));
                break;
            case "ordering":
                iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_ordering));
                break;
            case "flashcard":
                iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_flashcards));
                break;
            case "speechRecognition":
                iv.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_mic_24dp));
                break;
        }
    }
}
