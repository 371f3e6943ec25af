/*
 * Checks a cold start. The splash screen has to hand off to MainMenuActivity and finish itself. By
 * that point the database has to hold every listed table, and the default preferences have to be
 * written. Tables are read from sqlite_master, so the check depends only on their existence, not
 * on their rows.
 */
package com.pridevel.pridevel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainMenuOnCreatedDatabase() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Class names are compared because the started intent carries only the component's name.
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Set<String> tables = new HashSet<>();
        Cursor cursor = MainApplication.repository.getReadableDatabase()
                .rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null);
        while (cursor.moveToNext()) {
            tables.add(cursor.getString(0));
        }
        cursor.close();
        for (String table : new String[]{"entry", "questionTable", "answerTable", "playerTable",
                "highScoreTable", "authTable", "blockTable", "courseTable", "lessonTable",
                "join_user_lesson_table", "calendarItemTable", "questionScoreTable"}) {
            // The table name is the assertion message, so a failure names the missing table.
            assertTrue(table, tables.contains(table));
        }

        // The false defaults below mean the two boolean checks pass only when start-up has stored
        // true.
        SharedPreferences preferences = RuntimeEnvironment.getApplication()
                .getSharedPreferences("PrideVelPreferences", 0);
        assertTrue(preferences.getBoolean("wordByWordHighlight", false));
        assertTrue(preferences.getBoolean("audioPlayButtonShow", false));
        // Only the presence of the language setting is checked, not its value.
        assertTrue(preferences.contains("languageEditSettings"));
    }
}
