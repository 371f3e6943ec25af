/*
 * Shows a dialog that creates or edits a reminder. It loads an existing calendar item by the uuid
 * in the fragment arguments, or builds a new one starting now. The message, time, date and repeat
 * pickers all write into one shared reminder object, which stores its start as a Date.toString()
 * string that later steps parse back with DateUtils. On Save, an empty message is rejected and the
 * dialog stays open. Otherwise the item is saved through CalendarItemDao, and a notification is
 * scheduled under the saved id at the start time, moved to today's date if that time has already
 * passed.
 */
package com.pridevel.pridevel.sceneReminders;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.CalendarItemDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.helpers.DateUtils;
import com.pridevel.pridevel.model.CalendarEvent;
import com.pridevel.pridevel.model.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * onCreateDialog fills these fields, and the listeners it installs read them, so none hold values
 * before the dialog is created.
 */
public class ReminderDialogFragment extends DialogFragment {
    EditText messageEditText;
    AlertDialog dialog;
    TextView timeText;
    TextView dateText;
    CardView timeCard;
    CardView dateCard;
    TextView errorText;
    /**
     * All pickers and the Save handler change this single object; it is persisted only when Save
     * passes validation.
     */
    CalendarEvent reminder;
    Spinner repeatSpinner;
    /**
     * Built in the same order as CalendarItemDao.repeatOptions, so one spinner position indexes
     * both this list and the stored values.
     */
    List<RepeatOption> repeatOptions;

    /**
     * Held in the fragment's arguments, so a dialog rebuilt after a configuration change or a
     * restored process loads the same reminder.
     */
    public static ReminderDialogFragment newInstance(String reminderId) {
        ReminderDialogFragment fragment = new ReminderDialogFragment();
        Bundle args = new Bundle();
        args.putString("reminderId", reminderId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null id means a new reminder: start and end are both the current time as Date.toString(),
     * the repeat type is entry 1 of CalendarItemDao.repeatOptions, the owner is a User holding
     * only the current player's remote id, and the type is App_Reminder.
     */
    private void loadReminder(String reminderId){
        if(reminderId != null){
            reminder = CalendarItemDao.getCalendarItemByUuid(reminderId);
        }else{
            reminder = new CalendarEvent();
            reminder.start = Calendar.getInstance().getTime().toString();
            reminder.end = reminder.start;
            reminder.repeatType = CalendarItemDao.repeatOptions.get(1);
            User user = new User();
            user.id = String.valueOf(PlayerTable.getCurrentPlayerRemoteId());
            reminder.owner = user;
            reminder.type = "App_Reminder";
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Only newInstance sets the arguments, so the fragment must be created through it. A
        // missing reminderId reads as null and so yields a new reminder.
        loadReminder(getArguments().getString("reminderId"));
        LayoutInflater inflater = getActivity().getLayoutInflater();
        @SuppressLint("InflateParams") View builderView = inflater.inflate(R.layout.reminder_dialog, null);

        messageEditText = builderView.findViewById(R.id.titleET);
        dateText = builderView.findViewById(R.id.currentDateTV);
        timeText = builderView.findViewById(R.id.currentTimeTV);
        dateCard = builderView.findViewById(R.id.currentDateCardView);
        timeCard = builderView.findViewById(R.id.currentTimeCardView);
        errorText = builderView.findViewById(R.id.errorTV);
        repeatSpinner = builderView.findViewById(R.id.repeatTypesSpinner);


        // Both buttons get null listeners here. Save's real handler is attached in onShow so that
        // a failed validation does not close the dialog, which AlertDialog's built-in button
        // handling would otherwise do.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.ic_notifications_app_24dp)
                .setTitle(R.string.Reminder)
                .setPositiveButton(R.string.Save, null)
                .setNegativeButton(R.string.cancel, null)
                .setView(builderView);
        dialog = builder.create();
        // ADJUST_RESIZE shrinks the dialog window so the soft keyboard does not cover the message
        // field and the buttons.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        messageEditText.setText(reminder.title);
        // This date is parsed only for the initial labels. Each click handler re-parses
        // reminder.start so it sees changes made by the other picker.
        Date date = DateUtils.parseDate(reminder.start);
        timeText.setText(DateUtils.formatTime(date));
        timeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Date date = DateUtils.parseDate(reminder.start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int minute = cal.get(Calendar.MINUTE);
                // The picker opens at the stored hour and minute in 24-hour mode; onTimeSet keeps
                // the stored date and replaces only the hour and minute.
                TimePickerDialog mTimePicker = new TimePickerDialog(v.getContext(),new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        Date date = DateUtils.parseDate(reminder.start);
                        Date updated = DateUtils.setTime(date,selectedHour,selectedMinute);
                        reminder.start = updated.toString();
                        // The label is built here, not with DateUtils.formatTime; for example,
                        // hour 7 and minute 5 become 07:05.
                        String time = String.format(Locale.US,"%02d:%02d", selectedHour, selectedMinute);
                        timeText.setText(time);
                    }
                }, hour, minute, true);//Yes 24 hour time
                mTimePicker.setTitle(getString(R.string.Select_Time));
                mTimePicker.show();
            }
        });
        dateText.setText(DateUtils.formatDate(date));
        dateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = DateUtils.parseDate(reminder.start);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
              // Calendar months are zero-based, as DatePickerDialog also expects and returns, so
              // the month passes through unchanged. onDateSet replaces the day and keeps the
              // stored time of day.
              DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(), new DatePickerDialog.OnDateSetListener() {
                  @Override
                  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                      Date old = DateUtils.parseDate(reminder.start);
                      Date updated = DateUtils.setDate(old, year, monthOfYear, dayOfMonth);
                      reminder.start = updated.toString();
                      // The label comes from re-parsing the stored string, so it shows exactly
                      // what was written into reminder.start.
                      dateText.setText(DateUtils.formatDate(DateUtils.parseDate(reminder.start)));
                  }
              }, year, month, day);
              // Sets the lower bound one second before the current instant, so days before today
              // cannot be picked.
              datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
              datePickerDialog.show();
            }
        });

        repeatOptions = new ArrayList<>();
        for (int i = 0; i < CalendarItemDao.repeatOptions.size(); i++) {
            String text = CalendarItemDao.repeatOptions.get(i);
            // Stored values stay in English and only the spinner text is localized; a value not
            // listed here is shown as stored.
            if(text.equals("Doesn't repeat")){
                text = getString(R.string.doesnt_repeat);
            }else if(text.equals("Daily")){
                text = getString(R.string.Daily);
            } else if (text.equals("Weekly")) {
                text = getString(R.string.Weekly);
            }else if (text.equals("Monthly")) {
                text = getString(R.string.Monthly);
            }else if (text.equals("Annually")) {
                text = getString(R.string.Annually);
            }
          // Each option pairs its display text with the raw value from
          // CalendarItemDao.repeatOptions.
          RepeatOption option = new RepeatOption(text, CalendarItemDao.repeatOptions.get(i));
          repeatOptions.add(option);
        }
        RepeatTypeAdapter adapter = new RepeatTypeAdapter(getActivity(), R.layout.repeat_items_layout, R.id.title, repeatOptions);
        repeatSpinner.setAdapter(adapter);
        repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back to the raw value, so the reminder stores the English key
                // rather than the localized label.
                reminder.repeatType = CalendarItemDao.repeatOptions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        repeatSpinner.setSelection(CalendarItemDao.repeatOptions.indexOf(reminder.repeatType));
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The positive button is fetched once the dialog is showing, and the Save handler
                // is attached to it here.
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        hideKeyboard(view);
                        String message = messageEditText.getText().toString();
                        // The background is reset on every attempt, so the red highlight from an
                        // earlier empty submission clears once text is entered.
                        messageEditText.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                        // An empty message shows an error and keeps the dialog open;
                        // whitespace-only text counts as non-empty.
                        if (message.isEmpty()) {
                            errorText.setText(R.string.you_need_to_enter_a_notification_message);
                            messageEditText.setBackgroundColor(getResources().getColor(R.color.red_light));
                        } else {
                            reminder.title = message;
                            // The item is saved before the adjustment below. The stored start
                            // therefore keeps the chosen date even when only the notification
                            // moves to today.
                            long id = CalendarItemDao.saveCalendarItem(reminder);
                            Date date = DateUtils.parseDate(reminder.start);
                            Date now = Calendar.getInstance().getTime();
                            Calendar calendarNow = Calendar.getInstance();
                            calendarNow.setTime(now);
                            Calendar calendarOfReminder = Calendar.getInstance();
                            calendarOfReminder.setTime(date);
                            // A start before now moves to today's date and keeps its time of day:
                            // a stored 1 Mar 08:30 with now at 5 Mar 12:00 gives 5 Mar 08:30.
                            if(calendarOfReminder.before(calendarNow)){
                              int day =  calendarNow.get(Calendar.DAY_OF_MONTH);
                              int month =  calendarNow.get(Calendar.MONTH);
                              int year =  calendarNow.get(Calendar.YEAR);
                              calendarOfReminder.set(Calendar.DAY_OF_MONTH, day);
                              calendarOfReminder.set(Calendar.MONTH, month);
                              calendarOfReminder.set(Calendar.YEAR, year);
                            }

                            Date date1 = calendarOfReminder.getTime();
                            if(date1 == null){
                                dialog.dismiss();
                                return ;
                            }
                            long time = date1.getTime();
                            //schedule reminder
                            NotificationScheduler scheduler = new NotificationScheduler();
                            // The saved row id, narrowed to int, identifies the notification; the
                            // time is in epoch milliseconds and the text is the reminder title.
                            scheduler.scheduleNotification(view.getContext(), time, (int) id, reminder.title);
                            dialog.dismiss();
                        }
                    }
                });

            }
        });

        return dialog;
    }

    /**
     * Closes the soft keyboard of the tapped view's window, using the dialog's context to reach
     * the input method service.
     */
    private void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)dialog.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
