/*
 * Process-wide startup. onCreate builds the shared database helper and makes sure an auth session
 * exists. It then sets up and preloads one interstitial ad, writes default preferences and reports
 * the player to analytics. The ad and the database helper are kept in static fields, so any screen
 * can reach them once onCreate has run.
 */
package com.pridevel.pridevel.application;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.InterstitialAd;
import com.pridevel.pridevel.database.DatabaseHelper;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.network.TokenManager;

public class MainApplication extends MultiDexApplication {
    public static InterstitialAd interstitialAd;
    SharedPreferences.Editor editor;
    public static DatabaseHelper repository;
    private SharedPreferences preferences;

    private TokenManager tokenManager = new TokenManager();

    @Override
    public void onCreate() {
        super.onCreate();

        repository = new DatabaseHelper(getBaseContext());

        tokenManager.ensureSession(getBaseContext());

        interstitialAd = new InterstitialAd(this);

        // Register Ad on google admob
        if (PaymentType.isFlashcardPayment()) {
            MobileAds.initialize(this, "FLASHCARD_ADMOB_APP_ID");
            interstitialAd.setAdUnitId("FLASHCARD_AD_UNIT_ID");
        } else if (PaymentType.isCoursePayment()) {
            MobileAds.initialize(this, "COURSE_ADMOB_APP_ID");
            interstitialAd.setAdUnitId("COURSE_AD_UNIT_ID");
        } else if (PaymentType.isLanguagesPayment()) {
            MobileAds.initialize(this, "LANGUAGES_ADMOB_APP_ID");
            interstitialAd.setAdUnitId("LANGUAGES_AD_UNIT_ID");
        } else {
            // With PaymentType as written, the three checks above all return false, so this branch
            // is the one that runs.
            MobileAds.initialize(this, "QUIZ_ADMOB_APP_ID");
            interstitialAd.setAdUnitId("QUIZ_AD_UNIT_ID");
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // Only one ad load is requested here, at startup; other code reaches the loaded ad through
        // the static field.
        interstitialAd.loadAd(adRequest);

        // manages all the preferences of the app
        preferences = getApplicationContext().getSharedPreferences("PrideVelPreferences", MODE_PRIVATE);

        // Each default is written only when its key is absent, so a value the user has changed
        // survives later launches.
        if(!preferences.contains("wordByWordHighlight")) {
            editor = preferences.edit();
            // Word-by-word highlighting defaults to on only for Android 8.0 (API 26) and newer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                editor.putBoolean("wordByWordHighlight", true);
            } else {
                editor.putBoolean("wordByWordHighlight", false);
            }
            // commit writes synchronously, so the value is stored before onCreate continues.
            editor.commit();
        }

        if(!preferences.contains("audioPlayButtonShow")) {
            editor = preferences.edit();
            editor.putBoolean("audioPlayButtonShow", true);
            editor.commit();
        }

        if(!preferences.contains("languageEditSettings")) {
            editor = preferences.edit();
            editor.putBoolean("languageEditSettings", false);
            editor.commit();
        }

        PlayerTable.setProAnalyticsProperty(this, PlayerTable.hasProfessionalAccess(getApplicationContext()));

        // Only the first row is read. A null cursor or an empty result leaves the analytics user
        // id unset, and any non-null cursor is closed.
        Cursor cursor = PlayerTable.getCurrentPlayerCursor();
        if(cursor != null) {
            if (cursor.moveToFirst())
                PlayerTable.setAnalyticsUserId(this, cursor.getString(cursor.getColumnIndex("player_remote_id")));
            cursor.close();
        }
    }
}
