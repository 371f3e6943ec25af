/*
 * Stores calendar events in calendarItemTable and reads them back as CalendarEvent objects, mostly
 * keyed by uuid rather than the local _id. Every read goes through queryCalendarItems, which uses
 * the shared repository database unless the caller passes one. readCalendarItem builds an event
 * from the first row only, while listActiveCalendarItems builds one per row that is not
 * soft-deleted. saveCalendarItem updates by uuid or inserts a new row. deleteCalendarItem cancels
 * the item's notification and sets the soft-delete flag instead of removing the row. Both methods
 * then call ChangeNotifier.notifyListeners().
 */
package com.pridevel.pridevel.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.database.DatabaseContract;
import com.pridevel.pridevel.data.listener.ChangeNotifier;
import com.pridevel.pridevel.model.CalendarEvent;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneReminders.NotificationScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class CalendarItemDao {
    /*
        User-visible options of how often an event can be set to repeat
     */
    public static final ArrayList<String> repeatOptions = new ArrayList<>(Arrays.asList(
                    new String[] {"Doesn't repeat", "Daily", "Weekly", "Monthly", "Annually"}
                    ));

    /**
     * Returns an open cursor the caller must close. A row whose flag is NULL is also left out,
     * because a comparison with NULL is never true in SQLite.
     */
    public static Cursor queryActiveCalendarItems(){
        String selection = "calendar_item_soft_delete != ?";
        String[] selectionArgs = new String[] {"1"};

        return queryCalendarItems(selection, selectionArgs, null);
    }

    /**
     * A non-null db is used as given, which lets getCalendarItemById pass one through. A null db
     * falls back to the repository's readable database. The returned cursor stays open, and
     * closing it is the caller's job.
     */
    private static Cursor queryCalendarItems(String selection, String[] selectionArgs, SQLiteDatabase db) {

        if(db == null){
            // create access to database
            db = MainApplication.repository.getReadableDatabase();
        }

        // query database for CalendarEvents
        return db.query(
                "calendarItemTable",
                DatabaseContract.TableColumns.CALENDAR_ITEM_COLUMNS,
                selection,
                selectionArgs,
                null,
                null,
                null);
    }



    public static CalendarEvent getCalendarItemByUuid(@NonNull String uuid){
        String selection = "calendar_item_uuid = ?";
        String[] selectionArgs = new String[] {uuid};

        // If no row has this uuid the result is null. If several rows share it, only the first
        // returned row is used.
        Cursor cursor = queryCalendarItems(selection, selectionArgs, null);
        return readCalendarItem(cursor);
    }


    /**
     * Reads only the first row, then closes the cursor; unlike listActiveCalendarItems it does not
     * fill calendarItem.id.
     */
    private static CalendarEvent readCalendarItem(Cursor cursor){
        // Stays null when the cursor is null or empty, so callers get null rather than an empty
        // event.
        CalendarEvent calendarItem = null;

        if (cursor != null && cursor.moveToFirst()) {
            // initialize and populate CalendarEvent object with first Cursor object
            calendarItem = new CalendarEvent();
            calendarItem.title = cursor.getString(
                    cursor.getColumnIndex("calendar_item_title"));
            calendarItem.start = cursor.getString(
                    cursor.getColumnIndex("calendar_item_start"));
            calendarItem.end = cursor.getString(
                    cursor.getColumnIndex("calendar_item_end"));
            calendarItem.allDay = cursor.getInt(
                    cursor.getColumnIndex("calendar_item_is_all_day"));
            calendarItem.type = cursor.getString(
                    cursor.getColumnIndex("calendar_item_type"));
            calendarItem.repeatValue = cursor.getInt(
                    cursor.getColumnIndex("calendar_item_repeat_value"));
            calendarItem.repeatType = cursor.getString(
                    cursor.getColumnIndex("calendar_item_repeat_type"));
            calendarItem.repeatEndDate = cursor.getString(
                    cursor.getColumnIndex("calendar_item_end_date"));
            calendarItem.detail = cursor.getString(
                    cursor.getColumnIndex("calendar_item_detail"));
            calendarItem.location = cursor.getString(
                    cursor.getColumnIndex("calendar_item_location"));
            calendarItem.percentageComplete = cursor.getInt(
                    cursor.getColumnIndex("calendar_item_percentage_complete"));
            calendarItem.backgroundColor = cursor.getString(
                    cursor.getColumnIndex("calendar_item_background_color"));
            calendarItem.softDelete = cursor.getInt(
                    cursor.getColumnIndex("calendar_item_soft_delete"));
            calendarItem.uuid = cursor.getString(
                    cursor.getColumnIndex("calendar_item_uuid"));

            // The owner is a fresh User carrying only the stored online user id; its other fields
            // are left unset.
            User user = new User();
            user.id = cursor.getString(
                    cursor.getColumnIndex("calendar_item_online_user_id"));
            calendarItem.owner = user;
        }
        // Closes the cursor even when no row was read, so callers of this helper never close the
        // cursor they passed in.
        if (cursor != null) {
            cursor.close();
        }
        return calendarItem;
    }


    /**
     * Always returns a list, never null; it is empty when no active rows exist. Rows come back in
     * the database's default order, since no sort is given.
     */
    public static ArrayList<CalendarEvent> listActiveCalendarItems() {
        // define cursor variable
        Cursor cursor;

        // call query method to select all active calendar items and store the output data
        cursor = queryActiveCalendarItems();
        // declare arraylist object
        ArrayList<CalendarEvent> calendarItems = new ArrayList<>();

        // if there are any calendar items in the database
        if (cursor != null) {
            // iterate through the cursor objects storing database data
            while (cursor.moveToNext()) {
                // initialize and populate CalendarEvent object with current Cursor row
                CalendarEvent calendarItem = new CalendarEvent();
                calendarItem.title = cursor.getString(
                        cursor.getColumnIndex("calendar_item_title"));
                calendarItem.start = cursor.getString(
                        cursor.getColumnIndex("calendar_item_start"));
                calendarItem.end = cursor.getString(
                        cursor.getColumnIndex("calendar_item_end"));
                calendarItem.allDay = cursor.getInt(
                        cursor.getColumnIndex("calendar_item_is_all_day"));
                calendarItem.type = cursor.getString(
                        cursor.getColumnIndex("calendar_item_type"));
                calendarItem.repeatValue = cursor.getInt(
                        cursor.getColumnIndex("calendar_item_repeat_value"));
                calendarItem.repeatType = cursor.getString(
                        cursor.getColumnIndex("calendar_item_repeat_type"));
                calendarItem.repeatEndDate = cursor.getString(
                        cursor.getColumnIndex("calendar_item_end_date"));
                calendarItem.detail = cursor.getString(
                        cursor.getColumnIndex("calendar_item_detail"));
                calendarItem.location = cursor.getString(
                        cursor.getColumnIndex("calendar_item_location"));
                calendarItem.percentageComplete = cursor.getInt(
                        cursor.getColumnIndex("calendar_item_percentage_complete"));
                calendarItem.backgroundColor = cursor.getString(
                        cursor.getColumnIndex("calendar_item_background_color"));
                calendarItem.softDelete = cursor.getInt(
                        cursor.getColumnIndex("calendar_item_soft_delete"));
                calendarItem.uuid = cursor.getString(
                        cursor.getColumnIndex("calendar_item_uuid"));
                // The local row id is read as an int, the same way getCalendarItemIdByUuid reads
                // it.
                calendarItem.id = cursor.getInt(
                        cursor.getColumnIndex("_id"));

                User user = new User();
                user.id = cursor.getString(
                        cursor.getColumnIndex("calendar_item_online_user_id"));
                calendarItem.owner = user;

                // add calendarItem object to list
                calendarItems.add(calendarItem);
            }

            // close cursor
            cursor.close();
        }

        // return arraylist with calendar items
        return calendarItems;
    }


    /**
     * Same lookup as getCalendarItemByUuid, but keyed on the local _id. Passing null for db uses
     * the shared repository database.
     */
    public static CalendarEvent getCalendarItemById(@NonNull String calendarItemId, SQLiteDatabase db){
        String selection = "_id = ?";
        String[] selectionArgs = new String[] {calendarItemId};

        Cursor cursor = queryCalendarItems(selection, selectionArgs, db);
        return readCalendarItem(cursor);
    }

    public static int getCalendarItemIdByUuid(@NonNull String uuid){
        // Stays -1 when the uuid matches no row, so callers cannot tell "not found" from an insert
        // failure, which also yields -1.
        int calendarItemId = -1;

        Cursor cursor = queryCalendarItems(
                "calendar_item_uuid = ?",
                new String[] {uuid},
                null);

        if(cursor != null){
            if(cursor.moveToFirst()){
                calendarItemId = cursor.getInt(cursor.getColumnIndex("_id"));
            }
            cursor.close();
        }

        return calendarItemId;
    }


    /**
     * Works as an upsert keyed on uuid. If uuid "abc" is already stored, the update changes that
     * row and its _id is looked up. If "abc" is not stored yet, the update affects 0 rows and a
     * new row is inserted with "abc". If uuid is null, a random UUID is generated for a new row.
     * Soft-deleted rows are matched too, so saving with their uuid overwrites the stored flag with
     * calendarItem.softDelete.
     */
    public static long saveCalendarItem(CalendarEvent calendarItem) {
        long calendarItemId = -1;

        // create access to database
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();

        // fill new ContentValues object with given CalendarEvent object's data
        ContentValues values = new ContentValues();
        values.put("calendar_item_title", calendarItem.title);
        values.put("calendar_item_start", calendarItem.start);
        values.put("calendar_item_end", calendarItem.end);
        values.put("calendar_item_is_all_day", calendarItem.allDay);
        values.put("calendar_item_type", calendarItem.type);
        values.put("calendar_item_repeat_value", calendarItem.repeatValue);
        values.put("calendar_item_repeat_type", calendarItem.repeatType);
        values.put("calendar_item_end_date", calendarItem.repeatEndDate);
        values.put("calendar_item_detail", calendarItem.detail);
        values.put("calendar_item_location", calendarItem.location);
        values.put("calendar_item_percentage_complete", calendarItem.percentageComplete);
        values.put("calendar_item_background_color", calendarItem.backgroundColor);
        values.put("calendar_item_soft_delete", calendarItem.softDelete);
        values.put("calendar_item_uuid", calendarItem.uuid);
        // Throws if calendarItem.owner is null.
        values.put("calendar_item_online_user_id", calendarItem.owner.id);

        // if CalendarEvent object already has a uuid
        if (calendarItem.uuid != null) {
            // attempt to update existing calendar item row with values
            int rowsAffected = db.update("calendarItemTable", values,
                    "calendar_item_uuid = ?",
                    new String[] {calendarItem.uuid});

            // if the update failed and no row was affected.
            if(rowsAffected == 0){
                // save a new row with given values
                calendarItemId = db.insert("calendarItemTable", null, values);
            } else{
                // update returns a count, not a row id, so the id is fetched by uuid. If several
                // rows share the uuid, all of them are updated but only the first id found is
                // returned.
                calendarItemId = getCalendarItemIdByUuid(calendarItem.uuid);
            }

        } else /* If the new CalendarEvent does not already have a uuid*/{
            String uuid = UUID.randomUUID().toString();
            // The generated uuid is stored only in the row; calendarItem.uuid itself stays null
            // after the call.
            values.put("calendar_item_uuid", uuid);
            // db.insert returns the new row id, or -1 if the insert fails.
            calendarItemId = db.insert("calendarItemTable", null, values);
        }

        // Runs on every path, whether the row was updated or inserted.
        ChangeNotifier.notifyListeners();

        return calendarItemId;
    }


    /**
     * The calendar item's notification is cancelled by local row id, looked up from the uuid
     * first. An unknown uuid passes -1 to cancelNotification, and the update below then matches no
     * rows.
     */
    public static void deleteCalendarItem(Context context, String uuid){
        // create access to database
        SQLiteDatabase db = MainApplication.repository.getWritableDatabase();

        // get calendarItem id
        int calendarItemId = getCalendarItemIdByUuid(uuid);

        // remove schedules
        NotificationScheduler notificationScheduler = new NotificationScheduler();
        notificationScheduler.cancelNotification(context, calendarItemId);

        // soft delete calendar item in database
        ContentValues values = new ContentValues();
        // The row is kept with its flag set to 1. queryActiveCalendarItems then leaves it out, but
        // getCalendarItemByUuid and getCalendarItemById still return it.
        values.put("calendar_item_soft_delete", 1);

        // update existing calendar item row with values
        db.update("calendarItemTable", values,
                "calendar_item_uuid = ?",
                new String[] {uuid});

        // Runs even when the uuid matched no row.
        ChangeNotifier.notifyListeners();
    }
}
