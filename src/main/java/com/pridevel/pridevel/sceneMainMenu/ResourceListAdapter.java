package com.pridevel.pridevel.sceneMainMenu;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.sceneMakeQuiz.SubjectIcons;

/**
 * Lists local quizzes and flashcard sets from an "entry" cursor. Each row's view id is the entry's
 * _id, so a click listener can read the chosen entry from the view, and the row whose id equals
 * selectedId is highlighted.
 */
public class ResourceListAdapter extends CursorAdapter {

    /**
     * -1 for none; compared with each row's _id, not its position.
     */
    public int selectedId;

    public ResourceListAdapter(Context context, Cursor cursor, int selectedId) {
        super(context, cursor, 0);
        this.selectedId = selectedId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_resource_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must have _id, category and title columns; getColumnIndexOrThrow throws
        // otherwise.
        int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));

        // Rows are recycled, so the id, icon and background are set again on every bind.
        view.setId(id);
        ((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        ImageView icon = view.findViewById(R.id.icon);
        // Cleared first so a row with no category never shows the icon of the entry the view held
        // before.
        icon.setImageDrawable(null);
        if (category != null) {
            SubjectIcons.setSubjectIcon(category, icon);
        }
        view.setBackgroundResource(id == selectedId ? R.color.selected_row : android.R.color.transparent);
    }
}
