package com.pridevel.pridevel.scenePlay;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pridevel.pridevel.R;

/**
 * Binds player rows; each row's view id is set to the player's _id so click handlers can find the
 * record.
 */
class PlayerCursorAdapter extends CursorAdapter {

    PlayerDeleteListener deleteListener;

    PlayerCursorAdapter(Context context, Cursor cursor, int flags) {
        // The flags argument is ignored; 0 means no auto-requery.
        super(context, cursor, 0);
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.item_player_row, parent, false);
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Find fields to populate in inflated template
        TextView titleTV = view.findViewById(R.id.title);
        CheckBox cB = view.findViewById(R.id.playingCheckBox);

        // Extract properties from cursor
        final String title = cursor.getString(cursor.getColumnIndexOrThrow("player_name"));
        final Integer playingValue = cursor.getInt(cursor.getColumnIndexOrThrow("player_is_playing_value"));
        // The _id is cut down to int to fit a view id.
        final int identifier = (int)cursor.getLong(cursor.getColumnIndex("_id"));

        view.findViewById(R.id.removeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(deleteListener != null)
                    deleteListener.onDeleteRequested(identifier);
            }
        });

        // Rows are reused, so the id is reset on every bind.
        view.setId(identifier);

        // Populate fields with extracted properties
        titleTV.setText(title);

        // Values other than 0 and 1 leave the recycled checkbox in its old state.
        switch (playingValue) {
            case 0:
                cB.setChecked(false);
                break;
            case 1:
                cB.setChecked(true);
                break;
        }
    }
}
