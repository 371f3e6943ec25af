/*
 * Each method fetches its feature's message string from the activity and passes it to
 * Dialogs.showUpgradeDialog. That dialog adds the pro title, an upgrade button that opens the
 * upgrade screen, and a cancel button.
 */
package com.pridevel.pridevel.helpers;

import android.app.Activity;

import com.pridevel.pridevel.R;

/**
 * The upgrade prompts of the pro features: each says what the feature needs and offers the
 * upgrade screen.
 */
public class UpgradePrompts {

    /**
     * The activity both owns the dialog and starts the upgrade screen.
     */
    public static void showImageAnswersUpgrade(Activity activity) {
        Dialogs.showUpgradeDialog(activity, activity.getString(R.string.upgrade_for_image_answers));
    }

    public static void showSmartQuickUpgrade(Activity activity) {
        Dialogs.showUpgradeDialog(activity, activity.getString(R.string.upgrade_for_smart_quick));
    }

    public static void showReadAloudUpgrade(Activity activity) {
        Dialogs.showUpgradeDialog(activity, activity.getString(R.string.upgrade_for_read_aloud));
    }

    public static void showContentUploadUpgrade(Activity activity) {
        Dialogs.showUpgradeDialog(activity, activity.getString(R.string.upgrade_for_content_upload));
    }

    public static void showLanguageCoursesUpgrade(Activity activity) {
        Dialogs.showUpgradeDialog(activity, activity.getString(R.string.upgrade_for_language_courses));
    }
}
