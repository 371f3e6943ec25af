/*
 * Schedules, shows and reschedules reminder notifications for calendar items. scheduleNotification
 * sets a wakeup alarm whose broadcast carries the item id and message.
 * TopgradeNotificationPublisher receives it, posts the notification, then reloads the item by that
 * id. For a repeating item it moves the start forward, saves it and schedules the next alarm.
 * BootCompletedIntentReceiver sets the alarms again after a restart, since AlarmManager alarms do
 * not survive a reboot. The item id serves as both the notification id and the PendingIntent
 * request code.
 */
package com.pridevel.pridevel.sceneReminders;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.account.CalendarItemDao;
import com.pridevel.pridevel.model.CalendarEvent;
import com.pridevel.pridevel.helpers.DateUtils;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationScheduler {

    public static class TopgradeNotificationPublisher extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the fallback when the extra is missing.
            int notificationId = intent.getIntExtra("notificationId", -1);
            String message = intent.getStringExtra("message");


            Intent notificationIntent = new Intent(context, MainMenuActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request code 0 is used for every reminder, so all notifications share one
            // PendingIntent, which opens the main menu in a new, cleared task.
            PendingIntent pi = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            String channelId = "my_channel_01";
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notifications_app_24dp)
                    .setContentTitle(context.getString(R.string.Topgrade_Reminder))
                    .setContentText(message)
                    .setContentIntent(pi)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(message))
                    .setPriority(Notification.PRIORITY_HIGH);

            // On Android O and later a notification posted to a channel that doesn't exist is not
            // shown, so the channel is created before notify; its id must match the one given to
            // the builder.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("Important study reminders.");
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) manager.createNotificationChannel(channel);
            }


            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.notify(notificationId, mBuilder.build());

            // The database is used only for this lookup and is closed before the item changes;
            // saving goes through CalendarItemDao without it.
            SQLiteDatabase writableDatabase = new DatabaseHelper(context).getWritableDatabase();
            CalendarEvent calendarItem = CalendarItemDao.getCalendarItemById(String.valueOf(notificationId), writableDatabase);
            writableDatabase.close();
            if (calendarItem != null) {
                // calendar starts at the current time and is moved ahead by the repeat period;
                // selectedCalendar starts at the stored start and takes only date fields from
                // calendar, so the stored time of day is kept.
                Date date = Calendar.getInstance().getTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                Date startDate = DateUtils.parseDate(calendarItem.start);
                Calendar selectedCalendar = Calendar.getInstance();
                selectedCalendar.setTime(startDate);
                if (calendarItem.repeatType.equals("Annually")) {
                    calendar.add(Calendar.YEAR, 1);
                    int year = calendar.get(Calendar.YEAR);
                    selectedCalendar.set(Calendar.YEAR, year);

                } else if (calendarItem.repeatType.equals("Monthly")) {
                    // Only month and year come from calendar, so the stored day of month is kept;
                    // a day past the new month's end rolls into the following month, because
                    // Calendar is lenient.
                    calendar.add(Calendar.MONTH, 1);
                    int month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR);
                    selectedCalendar.set(Calendar.MONTH, month);
                    selectedCalendar.set(Calendar.YEAR, year);
                } else if (calendarItem.repeatType.equals("Weekly")) {
                    // Example: an alarm that fires on the 3rd at 09:00 moves calendar to the 10th,
                    // so the next start is the 10th at 09:00; month and year are copied too,
                    // because adding 7 days can cross into a new month or year.
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR);
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
                    selectedCalendar.set(Calendar.MONTH, month);
                    selectedCalendar.set(Calendar.YEAR, year);
                } else if (calendarItem.repeatType.equals("Daily")) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int month = calendar.get(Calendar.MONTH);
                    int year = calendar.get(Calendar.YEAR);
                    selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
                    selectedCalendar.set(Calendar.MONTH, month);
                    selectedCalendar.set(Calendar.YEAR, year);
                } else if (calendarItem.repeatType.equals("Doesn't repeat")) {
                    // A non-repeating item is neither saved nor rescheduled after it fires.
                    return;
                }
                // The new start is stored as Date.toString text, which the next firing passes to
                // DateUtils.parseDate.
                calendarItem.start = selectedCalendar.getTime().toString();
                CalendarItemDao.saveCalendarItem(calendarItem);
                long millis = selectedCalendar.getTime().getTime();
                // The same id and message are reused, so this alarm replaces any alarm already set
                // for this id.
                new NotificationScheduler().scheduleNotification(context, millis, notificationId, message);
            }

        }


    }

    /**
     * The intent targets TopgradeNotificationPublisher, whose onReceive reads the two extras set
     * here.
     */
    private PendingIntent createPendingIntent(Context context, int notificationId, String message) {
        Intent notificationIntent = new Intent(context, TopgradeNotificationPublisher.class);
        notificationIntent.putExtra("notificationId", notificationId);
        notificationIntent.putExtra("message", message);

        // Each reminder gets its own request code. Extras are not part of PendingIntent identity,
        // so the id alone decides which alarm is matched.
        // FLAG_UPDATE_CURRENT puts this message into an existing PendingIntent for this id.
        return PendingIntent.getBroadcast(context, notificationId, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * milliseconds is wall-clock time since the epoch, as RTC_WAKEUP expects, and the device is
     * woken to deliver it.
     */
    public void scheduleNotification(Context context, long milliseconds, int notificationId, String message) {
        PendingIntent pi = createPendingIntent(context, notificationId, message);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Remove any already-scheduled ones.
            alarmManager.cancel(pi);
            alarmManager.set(AlarmManager.RTC_WAKEUP, milliseconds, pi);
        }
    }

    public void cancelNotification(Context context, int id) {
        // A null message still matches, because the alarm is found by request code and target
        // class alone.
        PendingIntent pi = createPendingIntent(context, id, null);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pi);
        }
    }

    public static class BootCompletedIntentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // QUICKBOOT_POWERON is a second boot action string that some devices send in place of
            // ACTION_BOOT_COMPLETED.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
                List<CalendarEvent> calendarItems = CalendarItemDao.listActiveCalendarItems();
                for (CalendarEvent calendarItem : calendarItems) {
                    if (calendarItem != null) {
                        Date date = Calendar.getInstance().getTime();
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);
                        Date dateObj = DateUtils.parseDate(calendarItem.start);
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateObj);
                        long millis = cal.getTime().getTime();

                        // Only past non-repeating items are skipped; all others are set at their
                        // stored start, and AlarmManager delivers an alarm whose time has passed
                        // right away. Example: a daily item that started yesterday fires on boot,
                        // and the publisher then moves it to tomorrow at the same time of day.
                        if (calendarItem.repeatType.equals("Doesn't repeat") && millis <= calendar.getTimeInMillis()) {
                        } else {
                            new NotificationScheduler().scheduleNotification(context, millis,
                                    calendarItem.id, calendarItem.title);
                        }

                    }
                }


            }
        }
    }

    /**
     * Name shown for the reminder channel in the system's notification settings.
     */
    private static final CharSequence channelName = "Reminders";
}
