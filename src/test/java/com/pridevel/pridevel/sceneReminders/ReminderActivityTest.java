/*
 * Robolectric tests of the reminder list screen: listing stored reminders, the warning shown when
 * there are none, adding a reminder through the dialog, refusing an empty message, and editing and
 * soft-deleting a reminder. Static helpers store reminders through CalendarItemDao and arm them
 * with NotificationScheduler, and NotificationSchedulerTest reuses them. The screen is opened from
 * the main menu's button, so it receives the intent the menu builds. UI actions are followed by
 * idling the main looper, so that posted work has run before the tests read rows, alarms or
 * dialogs.
 */
package com.pridevel.pridevel.sceneReminders;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.CalendarItemDao;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.helpers.DateUtils;
import com.pridevel.pridevel.model.CalendarEvent;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    /**
     * The controller is kept so that tearDown can destroy the activity a test opened; it stays
     * null in tests that never open the screen.
     */
    private ActivityController<ReminderActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) controller.destroy();
    }

    private ReminderActivity openReminders() {
        // The screen is opened by clicking the main menu's reminders button, so ReminderActivity
        // gets the exact intent the menu starts.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.mainMenuReminders).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        controller = Robolectric.buildActivity(ReminderActivity.class, intent).setup();
        return controller.get();
    }

    /** Saves and arms a reminder the way the dialog does. */
    static long saveReminder(String title, Date start, String repeatType) {
        // Returns the new row id from saveCalendarItem. The alarm receives that id cast to int as
        // its notificationId, and it triggers at the reminder's start in milliseconds.
        long id = storeReminder(title, start, repeatType);
        new NotificationScheduler().scheduleNotification(RuntimeEnvironment.getApplication(), start.getTime(), (int) id, title);
        return id;
    }

    /**
     * Writes the row only, with no alarm. The start is stored as Date.toString text, the type is
     * "App_Reminder" and the owner is an empty User. The boot test uses this to create reminders
     * that nothing has armed.
     */
    static long storeReminder(String title, Date start, String repeatType) {
        CalendarEvent reminder = new CalendarEvent();
        reminder.title = title;
        reminder.start = start.toString();
        reminder.repeatType = repeatType;
        reminder.owner = new User();
        reminder.type = "App_Reminder";
        return CalendarItemDao.saveCalendarItem(reminder);
    }

    /**
     * Shifts today by daysFromToday, which is negative for the past, then sets the time through
     * DateUtils.setTime in the default time zone. For example, at(1, 9, 5) is tomorrow at 09:05.
     */
    static Date at(int daysFromToday, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return DateUtils.setTime(calendar.getTime(), hour, minute);
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static Cursor rows() {
        // Reads calendarItemTable directly, ordered by _id, and positions the cursor on the first
        // row, so callers can read columns at once. On an empty table only getCount is meaningful.
        Cursor cursor = MainApplication.repository.getReadableDatabase().query("calendarItemTable",
                null, null, null, null, null, "_id");
        cursor.moveToFirst();
        return cursor;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a fresh view with no recycled view, so the result reflects the
     * adapter's current data even if the ListView has not laid out its rows.
     */
    private static View row(ReminderActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvItems);
        return list.getAdapter().getView(position, null, list);
    }

    private static AlertDialog clickForDialog(View button) {
        button.performClick();
        // The dialog is shown through work posted to the main looper, so idling first makes
        // getLatestAlertDialog return it.
        shadowOf(getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the date and time through the dialog's own pickers. */
    private static void pick(AlertDialog dialog, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dialog.findViewById(R.id.currentDateCardView).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects, so the value is
        // passed through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Each picker is confirmed through its positive button, so the dialog gets the value
        // through its own listener, as it would from a user.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialog.findViewById(R.id.currentTimeCardView).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog update its date and time labels before the caller reads them.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void listsActiveRemindersAndRefreshesOnChange() {
        // Tomorrow at 09:05, so the row is expected to show "09:05" and the formatted date of
        // tomorrow.
        Date start = at(1, 9, 5);
        saveReminder("Revise verbs", start, "Weekly");
        ReminderActivity activity = openReminders();
        ListView list = activity.findViewById(R.id.lvItems);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.noEntitiesWarningText).getVisibility());
        View row = row(activity, 0);
        assertEquals("Revise verbs", text(row, R.id.notificationMessageTV));
        assertEquals("09:05", text(row, R.id.notificationStartTV));
        assertEquals(DateUtils.formatDate(start), text(row, R.id.notificationStartDateTV));
        assertEquals(activity.getString(R.string.Weekly), text(row, R.id.notificationRepeatTV));

        // This is saved after the screen is open; a count of 2 without reopening shows that the
        // list reloads when the stored data changes.
        saveReminder("Maths", at(2, 18, 0), "Doesn't repeat");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.doesnt_repeat), text(row(activity, 1), R.id.notificationRepeatTV));
    }

    @Test
    public void keepsDetailOfSavedReminder() {
        // Only title, detail and owner are set, so the test checks that the detail alone makes the
        // round trip through the DAO.
        CalendarEvent reminder = new CalendarEvent();
        reminder.title = "Essay";
        reminder.detail = "Chapter 3";
        reminder.owner = new User();
        CalendarItemDao.saveCalendarItem(reminder);
        assertEquals("Chapter 3", CalendarItemDao.listActiveCalendarItems().get(0).detail);
    }

    @Test
    public void showsWarningWhenNoReminders() {
        ReminderActivity activity = openReminders();
        TextView warning = activity.findViewById(R.id.noEntitiesWarningText);
        assertEquals(View.VISIBLE, warning.getVisibility());
        assertEquals(activity.getString(R.string.set_a_notification_reminder_by_clicking_the_plus_button_below), warning.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lvItems).getVisibility());
    }

    @Test
    public void addsReminderWithRowAndAlarm() {
        ReminderActivity activity = openReminders();
        // The floating button opens the add dialog, which clickForDialog returns.
        AlertDialog dialog = clickForDialog(activity.findViewById(R.id.fab));
        ((EditText) dialog.findViewById(R.id.titleET)).setText("Practise chords");
        Date start = at(1, 7, 30);
        pick(dialog, start);
        assertEquals("07:30", ((TextView) dialog.findViewById(R.id.currentTimeTV)).getText().toString());
        ((Spinner) dialog.findViewById(R.id.repeatTypesSpinner)).setSelection(3);
        // Idling lets the spinner's selection listener run before the dialog is saved.
        shadowOf(getMainLooper()).idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(!dialog.isShowing());
        Cursor cursor = rows();
        assertEquals(1, cursor.getCount());
        assertEquals("Practise chords", cursor.getString(cursor.getColumnIndex("calendar_item_title")));
        assertEquals(start.toString(), cursor.getString(cursor.getColumnIndex("calendar_item_start")));
        assertEquals("Monthly", cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type")));
        assertEquals("App_Reminder", cursor.getString(cursor.getColumnIndex("calendar_item_type")));
        // Kept to check that the alarm's notificationId equals the new row's _id.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        cursor.close();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm is expected to be an RTC_WAKEUP alarm set for exactly the chosen start in
        // milliseconds.
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
        assertEquals(start.getTime(), scheduled.get(0).triggerAtTime);
        Intent alarmIntent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(id, alarmIntent.getIntExtra("notificationId", -1));
        assertEquals("Practise chords", alarmIntent.getStringExtra("message"));
        assertEquals("Practise chords", text(row(activity, 0), R.id.notificationMessageTV));
    }

    @Test
    public void refusesEmptyMessage() {
        ReminderActivity activity = openReminders();
        AlertDialog dialog = clickForDialog(activity.findViewById(R.id.fab));
        // Saves with the message left empty: the dialog must stay open with an error, and neither
        // a row nor an alarm may be created.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.you_need_to_enter_a_notification_message),
                ((TextView) dialog.findViewById(R.id.errorTV)).getText().toString());
        assertEquals(0, rows().getCount());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void editsSameRowAndMovesAlarmThenCancels() {
        // After the edit, the same _id must remain with the new title and start. The repeat type
        // stays "Daily" because the spinner is not touched, and a single alarm is expected at the
        // new time, not a second one.
        long id = saveReminder("Old text", at(1, 8, 0), "Daily");
        ReminderActivity activity = openReminders();
        AlertDialog dialog = clickForDialog(row(activity, 0).findViewById(R.id.editButton));
        EditText message = dialog.findViewById(R.id.titleET);
        assertEquals("Old text", message.getText().toString());
        message.setText("New text");
        Date moved = at(3, 20, 15);
        pick(dialog, moved);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Cursor cursor = rows();
        assertEquals(1, cursor.getCount());
        assertEquals(id, cursor.getLong(cursor.getColumnIndex("_id")));
        assertEquals("New text", cursor.getString(cursor.getColumnIndex("calendar_item_title")));
        assertEquals(moved.toString(), cursor.getString(cursor.getColumnIndex("calendar_item_start")));
        assertEquals("Daily", cursor.getString(cursor.getColumnIndex("calendar_item_repeat_type")));
        cursor.close();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(moved.getTime(), scheduled.get(0).triggerAtTime);
        assertEquals("New text", shadowOf(scheduled.get(0).operation).getSavedIntent().getStringExtra("message"));

        // Delete asks for confirmation first. Accepting sets calendar_item_soft_delete to 1 and
        // leaves the row in place, removes the alarm, and switches the screen to its empty
        // warning.
        AlertDialog confirm = clickForDialog(row(activity, 0).findViewById(R.id.deleteButton));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        cursor = rows();
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("calendar_item_soft_delete")));
        cursor.close();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.lvItems).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noEntitiesWarningText).getVisibility());
    }
}
