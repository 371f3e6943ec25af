/*
 * Shows the quiz results for one quiz. They come either from a list of online results passed in
 * the intent or from the local HighScoreTable, looked up by the quiz's local index. populateList
 * prefers the online list and falls back to the local one. It sorts the chosen list in place with
 * one of the two comparators and binds it to a HighScoreAdapter, or shows the empty view when
 * there is nothing to list. The sort order is cached in the sortOrder field and saved in a private
 * preferences file; the options menu switches it, saves it and repopulates. The list is rebuilt on
 * every onStart and on each SyncNotifier callback, and leaving through Done, back or home may show
 * an interstitial ad first.
 */
package com.pridevel.pridevel.sceneScore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.model.QuizResult;
import com.pridevel.pridevel.data.listener.SyncListener;
import com.pridevel.pridevel.data.listener.SyncNotifier;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.helpers.Dialogs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HighScoreActivity extends BaseActivity implements SyncListener {

    /**
     * General app preferences; here they are read only for the upgrade flag in onCreate.
     */
    private SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    MenuItem sortByDateItem;
    MenuItem sortByNumberItem;
    private MenuItem syncItem;
    private MenuItem deleteItem;

    Boolean hasProfessionalUpgrade = false;

    /**
     * A separate preferences file that holds only the sort choice under sortOrderKey. The two
     * values used are "score_timestamp" and "score_number_correct", and timestamp is the default.
     */
    private SharedPreferences sortPrefs;
    private String sortPrefsName = "scoreSharedOrderPreference";
    private String sortOrderKey = "scoreOrderPreference";

    /**
     * Cached current order; it is null until getSortOrder reads the preferences or one of the sort
     * methods sets it.
     */
    String sortOrder;

    /**
     * Local quiz index from the intent; -2 is the default when the extra is missing, and
     * populateList then skips the local query.
     */
    private int offlineQuizDbIndex;
    /**
     * When this list is non-empty it takes precedence over offlineScores, and the sync and delete
     * items are hidden.
     */
    private ArrayList<QuizResult> onlineScores;
    private ArrayList<QuizResult> offlineScores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sortPrefs = getSharedPreferences(sortPrefsName, Context.MODE_PRIVATE);

        setContentView(R.layout.activity_high_score);
        setSupportActionBar(findViewById(R.id.toolbar));
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationIcon(R.drawable.arrow_back_white);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Runs the sort method for the stored order, which also writes that order back and
        // rebuilds the list.
        loadSortPreference();

        prefs = getSharedPreferences("PrideVelPreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        hasProfessionalUpgrade = prefs.getBoolean("userHasPurchasedProfessionalUpgrade", false);

        Intent receivedIntent = getIntent();
        offlineQuizDbIndex = receivedIntent.getIntExtra("mOfflineQuizDbIndex", -2);

        // The cast assumes the extra was put as an ArrayList of QuizResult; a missing extra leaves
        // onlineScores null, so the local results are used.
        Serializable serializable = receivedIntent.getSerializableExtra("mOnlineScoreModel");
        if (serializable != null) {
            this.onlineScores = (ArrayList<QuizResult>) serializable;
        }

        findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithAd();
            }
        });


        // reload the interstitial ad once it has been closed
        MainApplication.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                MainApplication.interstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
        // Registered here and removed in onDestroy, so onSynced only runs while the activity
        // exists.
        SyncNotifier.addListener(this);
    }

    @Override
    protected void onDestroy() {
        SyncNotifier.removeListener(this);
        super.onDestroy();
    }

    private void loadSortPreference() {
        // Any stored value other than "score_number_correct", including the default, selects the
        // timestamp order.
        String sortPref = sortPrefs.getString(sortOrderKey, "score_timestamp");
        if (sortPref.equals("score_number_correct")) {
            sortByNumberCorrect();
        } else {
            sortByTimestamp();
        }
    }

    /**
     * The ad is shown only to players without professional access, and only if one has already
     * loaded. finish runs in every case, so closing never waits for an ad.
     */
    private void finishWithAd() {
        // Show interstitial ad if user doesn't have the professional upgrade
        if (!PlayerTable.hasProfessionalAccess(getApplicationContext())) {
            if (MainApplication.interstitialAd.isLoaded()) {
                MainApplication.interstitialAd.show();
            }
        }
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Rebuilding on each onStart rereads the local table, so the list is current whenever the
        // screen becomes visible again, for example after returning from the detail screen.
        populateList(getSortOrder());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finishWithAd();
    }

    /**
     * The online list always wins: with three online results and five local ones, only the three
     * online results are shown. Each call queries the local table again when an index is set, and
     * sorting happens in place on the same list the adapter then wraps.
     */
    private void populateList(String sortOrder) {
        if (offlineQuizDbIndex != -2) {
            // Load scores for the quiz
            String selection = "score_corresponding_quiz = " + offlineQuizDbIndex;
            // The selection is built from the integer index; index 4 gives
            // "score_corresponding_quiz = 4".
            offlineScores = HighScoreTable.loadScores(getBaseContext(), selection, null, true, false, null);
        }

        ListView listView = findViewById(R.id.lvItems);
        View emptyView = findViewById(R.id.empty);

        if (onlineScores != null && onlineScores.size() > 0) {

            // Any order other than "score_timestamp" falls through to the number-correct
            // comparator.
            if (sortOrder.equals("score_timestamp")) {
                Collections.sort(onlineScores, new TimestampComparator());
            } else {
                Collections.sort(onlineScores, new NumberCorrectComparator());
            }

            HighScoreAdapter adapter = new HighScoreAdapter(getBaseContext(), onlineScores, this);
            listView.setAdapter(adapter);

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Sync and delete act on the local quiz, so they are hidden while online results are
            // listed.
            hideSyncAndDelete();

        } else if (offlineScores != null && offlineScores.size() > 0) {
            if (sortOrder.equals("score_timestamp")) {
                Collections.sort(offlineScores, new TimestampComparator());
            } else {
                Collections.sort(offlineScores, new NumberCorrectComparator());
            }

            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            HighScoreAdapter adapter = new HighScoreAdapter(getBaseContext(), offlineScores, this);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both items stay null until onCreateOptionsMenu runs, which can happen after populateList.
     * onCreateOptionsMenu therefore repeats the online check once it has the items.
     */
    private void hideSyncAndDelete() {
        if (deleteItem != null && syncItem != null) {
            deleteItem.setVisible(false);
            syncItem.setVisible(false);
        }
    }

    /**
     * Preferences are read only while the field is null; after that the field is the source, kept
     * in step by the two sort methods.
     */
    private String getSortOrder() {
        if (sortOrder == null) {
            sortOrder = sortPrefs.getString(sortOrderKey, "score_timestamp");
        }
        return sortOrder;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.high_score_menu, menu);

        syncItem = menu.findItem(R.id.action_sync);
        deleteItem = menu.findItem(R.id.action_delete);

        if (onlineScores != null && onlineScores.size() > 0) {
            hideSyncAndDelete();
        }

        // Assumes the first menu item holds the sort submenu, with date first and number-correct
        // second; these indexes must match the menu resource.
        SubMenu sortItem = menu.getItem(0).getSubMenu();

        sortByDateItem = sortItem.getItem(0);
        sortByNumberItem = sortItem.getItem(1);

        String sortString = getSortOrder();
        // The item of the saved order is checked and the other one unchecked.
        if (sortString != null && sortString.equals("score_number_correct")) {
            sortByDateItem.setChecked(false);
            sortByNumberItem.setChecked(true);
        } else {
            sortByDateItem.setChecked(true);
            sortByNumberItem.setChecked(false);
        }
        return true;
    }

    /**
     * Sets the order, saves it, then rebuilds the list. apply writes in the background, but the
     * list reads the field, so it shows the new order at once.
     */
    private void sortByNumberCorrect() {
        sortOrder = "score_number_correct";

        // save sort order in preferences
        SharedPreferences.Editor scoreSortEditor = sortPrefs.edit();
        scoreSortEditor.putString(sortOrderKey, sortOrder);
        scoreSortEditor.apply();

        populateList(getSortOrder());
    }

    /**
     * Timestamp counterpart of sortByNumberCorrect, with the same set, save and rebuild order.
     */
    private void sortByTimestamp() {
        sortOrder = "score_timestamp";

        // save sort order in preferences
        SharedPreferences.Editor scoreSortEditor = sortPrefs.edit();
        scoreSortEditor.putString(sortOrderKey, sortOrder);
        scoreSortEditor.apply();

        populateList(getSortOrder());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sort_number_correct) {
            // Sort high scores by number correct
            item.setChecked(true);
            // After the selected item is checked, the other item of the pair is unchecked.
            sortByDateItem.setChecked(false);
            sortByNumberCorrect();
        } else if (id == R.id.action_sort_date) {
            // Sort high scores by date
            item.setChecked(true);
            sortByNumberItem.setChecked(false);
            sortByTimestamp();
        } else if (id == R.id.action_sync) {

            // The online quiz id is looked up by the local index as a string, and a positive
            // remote player id is taken as a logged-in player.
            String onlineQuizId = QuizEntryTable.getQuizOnlineId(String.valueOf(offlineQuizDbIndex));
            int playerRemoteId = PlayerTable.getCurrentPlayerRemoteId();

            // There are three cases. With both an online id and a player id, the score sync dialog
            // opens. With an online id but no player id, the login message is shown. With no
            // online id, the general sync dialog is shown.
            if (onlineQuizId != null && !onlineQuizId.isEmpty() && playerRemoteId > 0) {
                Dialogs.showSyncUserScoresDialog(this, onlineQuizId, String.valueOf(offlineQuizDbIndex));
            } else if (onlineQuizId != null && !onlineQuizId.isEmpty()) {
                Dialogs.showMessageDialog(this, getString(R.string.Sync_scores),
                        getString(R.string.you_need_to_login_to_sync_your_scores), R.drawable.ic_supervisor_account_24dp);
            } else {
                Dialogs.showSyncDialog(this);
            }

        } else if (id == R.id.action_delete) {

            // Scores are deleted only from the positive button; the neutral cancel button just
            // closes the dialog.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.are_you_sure_delete_score);
            alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // The delete notifies SyncNotifier, so onSynced refreshes the list.
                    HighScoreTable.deleteScoresForQuiz(getApplicationContext(), String.valueOf(offlineQuizDbIndex));

                }
            });
            alert.setNeutralButton(R.string.cancel, null);
            alert.create().show();

        } else if (id == android.R.id.home) {
            // Home takes the same path as back, so the ad rule in finishWithAd applies to it too.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSynced() {
        populateList(getSortOrder());
    }

    // a custom comparator to sort scores by date
    public class TimestampComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareTimestamp((QuizResult) o1, (QuizResult) o2);
        }

        /**
         * Compares createdAt, or startTime as text when createdAt is null, as plain strings in
         * reverse. For item1 "A" and item2 "B", "B".compareTo("A") is positive, so "B" sorts
         * first.
         */
        public int compareTimestamp(QuizResult item1, QuizResult item2) {
            String dateTime1 = item1.createdAt != null ? item1.createdAt : item1.startTime.toString();
            String dateTime2 = item2.createdAt != null ? item2.createdAt : item2.startTime.toString();

            return dateTime2.compareTo(dateTime1);
        }
    }

    // a custom comparator to sort scores by number of correct answers
    public class NumberCorrectComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareNumberCorrect((QuizResult) o1, (QuizResult) o2);
        }

        /**
         * The reversed Integer comparison puts higher counts first: for 5 and 7, 7.compareTo(5) is
         * positive, so the result with 5 sorts after the one with 7.
         */
        public int compareNumberCorrect(QuizResult item1, QuizResult item2) {
            return item2.numberCorrect.compareTo(item1.numberCorrect);
        }
    }
}
