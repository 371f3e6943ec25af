/*
 * Lists active reminders and lets the user add, edit or delete them. The list is backed by a
 * Cursor from CalendarItemDao. That cursor is queried again on every onStart and whenever
 * ChangeNotifier reports a change, and the activity stays registered as a listener from onCreate
 * to onDestroy. Edit and delete requests come back from ReminderCursorAdapter through the
 * ReminderActionListener methods and open dialogs.
 */
package com.pridevel.pridevel.sceneReminders;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.account.CalendarItemDao;
import com.pridevel.pridevel.data.listener.ChangeListener;
import com.pridevel.pridevel.data.listener.ChangeNotifier;

public class ReminderActivity extends BaseActivity implements ChangeListener, ReminderActionListener {


    ListView listView;
    TextView emptyWarningText;
    /**
     * Held by this activity: it is replaced in onStart and onChanged and closed in onDestroy.
     */
    Cursor cursor;
    FirebaseAnalytics analytics;
    private ReminderCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        analytics = FirebaseAnalytics.getInstance(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        listView = findViewById(R.id.lvItems);
        emptyWarningText = findViewById(R.id.noEntitiesWarningText);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button passes a null id, while editReminder passes the chosen item's id.
                showReminderDialog(null);
            }
        });
        // Paired with removeListener in onDestroy, so the notifier stops calling this activity
        // once it is destroyed.
        ChangeNotifier.addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChangeNotifier.removeListener(this);
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh cursor is queried on every start and handed to a new adapter; the earlier one
        // is closed once the list no longer uses it.
        Cursor oldCursor = cursor;
        cursor = CalendarItemDao.queryActiveCalendarItems();
        emptyWarningText.setText(getString(R.string.set_a_notification_reminder_by_clicking_the_plus_button_below));
        adapter = new ReminderCursorAdapter(getApplicationContext(), cursor, 0);
        adapter.actionListener = this;
        listView.setAdapter(adapter);
        // The old cursor is closed only after the new adapter is set, so the list never holds a
        // closed cursor.
        if (oldCursor != null) {
            oldCursor.close();
        }
        listView.setSelector(R.drawable.selector);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Exactly one of the list and the empty-state text is shown; a cursor with zero rows shows
        // the hint to add a reminder.
        if (cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyWarningText.setVisibility(View.VISIBLE);
        } else {
            emptyWarningText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Each opening logs one SELECT_CONTENT analytics event, for new and edited reminders alike.
     */
    private void showReminderDialog(String id) {
        ReminderDialogFragment fragment = ReminderDialogFragment.newInstance(id);
        fragment.show(getFragmentManager(), "dialog");
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "reminder_opened");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "reminder_opened");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "reminder");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }


    @Override
    public void editReminder(String id) {
        showReminderDialog(id);
    }

    @Override
    public void deleteReminder(final String id) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Cancel_Reminder))
                .setMessage(getString(R.string.would_you_like_to_cancel_this_reminder))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The list is not updated here directly; only onChanged or the next
                        // onStart query it again.
                        CalendarItemDao.deleteCalendarItem(getApplicationContext(), id);
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .setIcon(R.drawable.ic_notifications_app_24dp)
                .show();
    }

    @Override
    public void onChanged() {
        // The isClosed check keeps a cursor that is already closed from being closed again.
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        cursor = CalendarItemDao.queryActiveCalendarItems();
        // changeCursor moves the adapter onto the fresh query, and the visibility toggle below
        // then matches its row count.
        adapter.changeCursor(cursor);
        if (cursor.getCount() == 0) {
            listView.setVisibility(View.GONE);
            emptyWarningText.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyWarningText.setVisibility(View.GONE);
        }
    }

}
