/*
 * Fills reminder list rows from a database cursor. Each row shows the title, the start time and
 * date (parsed and formatted by DateUtils), and a localized repeat label. The edit and delete
 * buttons pass the row's calendar_item_uuid to an optional ReminderActionListener set through the
 * public field.
 */
package com.pridevel.pridevel.sceneReminders;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.helpers.DateUtils;

import java.util.Date;

/**
 * The base CursorAdapter calls newView to create a row and bindView to fill it at the current
 * cursor position.
 */
public class ReminderCursorAdapter extends CursorAdapter {
    /**
     * The host assigns this after construction; while it is null, edit and delete taps do nothing.
     */
    public ReminderActionListener actionListener;

    ReminderCursorAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent supplies the row's layout parameters, and attachToRoot false leaves attaching
        // the row to the list.
        return LayoutInflater.from(context).inflate(R.layout.item_reminder_row, parent, false);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
    @Override
    public void bindView(View convertView, Context context, Cursor cursor) {
        // Use the cursor to get the row data that you need
        String title = cursor.getString(cursor.getColumnIndex("calendar_item_title"));
        String start = cursor.getString(cursor.getColumnIndex("calendar_item_start"));
        String repeatType = cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type"));
        // This is final so the anonymous click listeners can capture it. Rebinding a recycled row
        // installs fresh listeners, so a tap reports the uuid of the row now shown.
        final String calendarItemUuid = cursor.getString(cursor.getColumnIndex("calendar_item_uuid"));

        TextView messageTV = convertView.findViewById(R.id.notificationMessageTV);
        TextView timeTV= convertView.findViewById(R.id.notificationStartTV);
        TextView dateTV= convertView.findViewById(R.id.notificationStartDateTV);
        TextView repeatTV= convertView.findViewById(R.id.notificationRepeatTV);

        View editButton= convertView.findViewById(R.id.editButton);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.editReminder(calendarItemUuid);
                }
            }
        });

        View deleteButton= convertView.findViewById(R.id.deleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null){
                    actionListener.deleteReminder(calendarItemUuid);
                }
            }
        });
        messageTV.setTag(R.string.quiz_id, calendarItemUuid);
        messageTV.setText(title);
        // The start is stored as text and parsed once here; the parsed value feeds both the time
        // label and the date label.
        Date date = DateUtils.parseDate(start);
        String dateString = DateUtils.formatDate(date);
        timeTV.setText(DateUtils.formatTime(date));
        dateTV.setText(dateString);
        // Known English repeat values are swapped for localized strings; any other value is shown
        // as stored.
        if(repeatType.equals("Doesn't repeat")){
            repeatType = repeatTV.getContext().getString(R.string.doesnt_repeat);
        }else if(repeatType.equals("Daily")){
            repeatType = repeatTV.getContext().getString(R.string.Daily);
        }
        else if(repeatType.equals("Weekly")){
            repeatType = repeatTV.getContext().getString(R.string.Weekly);
        }
        else if(repeatType.equals("Monthly")){
            repeatType = repeatTV.getContext().getString(R.string.Monthly);
        }
        else if(repeatType.equals("Annually")){
            repeatType = repeatTV.getContext().getString(R.string.Annually);
        }
        repeatTV.setText(repeatType);

    }
}
