/*
 * Robolectric tests of what happens when a reminder alarm fires and when the device reports that
 * boot has completed. Reminders are stored, and sometimes armed, through the static helpers of
 * ReminderActivityTest. The tests then fire alarms through ShadowAlarmManager and read the posted
 * notifications back from ShadowNotificationManager. They check the notification's text, channel
 * and tap target. They also check that a daily reminder is re-armed one day later with its stored
 * start moved, that a one-shot reminder is left unarmed, and that a boot broadcast arms only
 * active reminders that repeat or are still ahead.
 */
package com.pridevel.pridevel.sceneReminders;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pridevel.pridevel.account.CalendarItemDao;
import com.pridevel.pridevel.model.CalendarEvent;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static com.pridevel.pridevel.sceneReminders.ReminderActivityTest.alarms;
import static com.pridevel.pridevel.sceneReminders.ReminderActivityTest.at;
import static com.pridevel.pridevel.sceneReminders.ReminderActivityTest.saveReminder;
import static com.pridevel.pridevel.sceneReminders.ReminderActivityTest.storeReminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSchedulerTest {

    /**
     * Looks up the same notification service the code under test posts through, so its shadow sees
     * what the alarm handling posted.
     */
    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Fires the one scheduled alarm and returns the notification it posted. */
    private static Notification fireOnlyAlarm() {
        // Exactly one alarm must be scheduled, so the alarm returned by peekNextScheduledAlarm is
        // the one the test armed.
        ShadowAlarmManager alarms = alarms();
        assertEquals(1, alarms.getScheduledAlarms().size());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Firing only delivers the alarm's broadcast; idling the main looper lets the receiver run
        // and post before the notifications are read.
        shadowOf(getMainLooper()).idle();
        List<Notification> posted = shadowOf(notifications()).getAllNotifications();
        // Exactly one notification, so get(0) is the one this alarm posted.
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void alarmPostsMessageOpeningMainMenuAndRepeats() {
        // Today at 09:00 may already have passed, but that does not matter because the test fires
        // the alarm directly instead of waiting for its time.
        Date start = at(0, 9, 0);
        long id = saveReminder("Flashcards", start, "Daily");

        Notification notification = fireOnlyAlarm();
        assertEquals("Flashcards", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("Reminders", notifications().getNotificationChannel("my_channel_01").getName().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainMenuActivity.class.getName(), open.getComponent().getClassName());

        // With a "Daily" repeat, both the next trigger time and the stored start are expected to
        // move from at(0, 9, 0) to at(1, 9, 0), exactly one day later.
        Date next = at(1, 9, 0);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(next.getTime(), scheduled.get(0).triggerAtTime);
        // The re-armed intent keeps the row id, cast to int as saveReminder passes it, as its
        // notificationId, so the next firing still refers to the same row.
        assertEquals((int) id, shadowOf(scheduled.get(0).operation).getSavedIntent().getIntExtra("notificationId", -1));
        // Starts are compared as Date.toString text because storeReminder writes them in that
        // form.
        assertEquals(next.toString(), CalendarItemDao.listActiveCalendarItems().get(0).start);
    }

    @Test
    public void oneShotReminderIsNotScheduledAgain() {
        Date start = at(0, 9, 0);
        saveReminder("Exam", start, "Doesn't repeat");

        assertEquals("Exam", fireOnlyAlarm().extras.getString(Notification.EXTRA_TEXT));
        // No alarm is expected after firing, and the stored start is expected to stay as it was.
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertEquals(start.toString(), CalendarItemDao.listActiveCalendarItems().get(0).start);
    }

    @Test
    public void bootArmsActiveRemindersButNotPastOneShots() {
        // There are four reminders: a one-shot tomorrow, a one-shot yesterday, a daily one from
        // yesterday, and a weekly one that is soft-deleted before boot.
        Date future = at(1, 10, 0);
        Date past = at(-1, 10, 0);
        storeReminder("Tomorrow", future, "Doesn't repeat");
        storeReminder("Yesterday", past, "Doesn't repeat");
        storeReminder("Every day", past, "Daily");
        storeReminder("Cancelled", future, "Weekly");
        // Index 3 is taken to be the fourth reminder stored, "Cancelled".
        CalendarEvent cancelled = CalendarItemDao.listActiveCalendarItems().get(3);
        CalendarItemDao.deleteCalendarItem(RuntimeEnvironment.getApplication(), cancelled.uuid);

        // Only storeReminder is used above, so no alarm exists before this broadcast, and every
        // alarm checked below comes from the boot handling.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();

        // Alarms are keyed by their message extra; the four titles differ, so no entry overwrites
        // another.
        Map<String, Long> armed = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            armed.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"), alarm.triggerAtTime);
        }
        assertEquals(2, armed.size());
        assertEquals(Long.valueOf(future.getTime()), armed.get("Tomorrow"));
        // The past daily reminder is expected at its stored start time, not moved forward to a
        // future day.
        assertEquals(Long.valueOf(past.getTime()), armed.get("Every day"));
    }
}
