/*
 * Callbacks that receive the reminder uuid when its row's edit or delete button is tapped.
 */
package com.pridevel.pridevel.sceneReminders;

public interface ReminderActionListener {
  void editReminder(String uuid);
  void deleteReminder(String uuid);
}
