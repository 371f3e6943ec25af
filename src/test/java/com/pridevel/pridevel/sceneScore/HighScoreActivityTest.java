/*
 * Robolectric tests of the high-score screen for one quiz, opened the way the players screen's
 * scores menu item opens it. Scores are seeded through Fixtures and PlayData. The tests check
 * sorting and that the chosen sort is stored and read back, clearing all scores, filtering the
 * adapter by name, the per-question detail screen, and the order of the dialogs that gate score
 * syncing.
 */
package com.pridevel.pridevel.sceneScore;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.HighScoreTable;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.sceneScore.sceneScoreDetail.ScoreDetailActivity;
import com.pridevel.pridevel.scenePlay.PlayData;
import com.pridevel.pridevel.scenePlay.PlayersActivity;
import com.pridevel.pridevel.scenePlay.PlayersActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HighScoreActivityTest {

    /** Opens the scores from the players screen's menu, as the app does. */
    private static HighScoreActivity openScores(int quizId) {
        // The quiz id travels as dBRowSelected. The scores screen is then built from the intent
        // the players screen started, so it sees the same extras the app would pass.
        Intent intent = new Intent().putExtra("dBRowSelected", quizId);
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class, intent).setup().get();
        shadowOf(players).clickMenuItem(R.id.action_scores);
        HighScoreActivity activity = Robolectric.buildActivity(HighScoreActivity.class,
                shadowOf(players).getNextStartedActivity()).setup().get();
        // Idling lets any loading posted during setup finish before the test reads the list.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static Menu menu(HighScoreActivity activity) {
        // The sort and action items live on the toolbar's menu, so their checked state is read
        // from there.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String firstName(HighScoreActivity activity) {
        ListView list = activity.findViewById(R.id.lvItems);
        // Reads the name view of the first row; the text includes the rank prefix, as in "1. Ann".
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.high_score_name)).getText().toString();
    }

    @Test
    public void listsSortsAndDeletesTheQuizScores() {
        int quizId = Fixtures.quiz("Capitals");
        // The two scores differ so that the default date order lists Ann first and the
        // number-correct order lists Bob first.
        PlayData.score(quizId, PlayData.player("Ann", 1, 0), 1, 2000L, new int[0]);
        PlayData.score(quizId, PlayData.player("Bob", 1, 0), 3, 1000L, new int[0]);

        HighScoreActivity activity = openScores(quizId);
        assertEquals("1. Ann", firstName(activity));
        assertTrue(menu(activity).findItem(R.id.action_sort_date).isChecked());

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_sort_number_correct));
        assertEquals("1. Bob", firstName(activity));
        assertTrue(menu(activity).findItem(R.id.action_sort_number_correct).isChecked());
        assertFalse(menu(activity).findItem(R.id.action_sort_date).isChecked());
        // The chosen order is saved in shared preferences, and reopening the screen on the next
        // line must list Bob first again, which shows the choice is read back.
        assertEquals("score_number_correct", activity.getSharedPreferences("scoreSharedOrderPreference", 0)
                .getString("scoreOrderPreference", null));
        assertEquals("1. Bob", firstName(openScores(quizId)));

        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_delete));
        // Deleting asks for confirmation; after the confirm is accepted, the empty view shows and
        // no score remains in the table.
        PlayersActivityTest.clickYes();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, HighScoreTable.loadScores(activity, null, null, false, false, null).size());

        activity.findViewById(R.id.doneButton).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Filters the scores by name and returns the number of rows then shown. */
    private static int filter(HighScoreAdapter adapter, String name) throws InterruptedException {
        // A one-element array lets the lambda set the flag, since a lambda can only capture
        // effectively final locals.
        boolean[] done = {false};
        adapter.getFilter().filter(name, count -> done[0] = true);
        // Filtering runs off the main thread and publishes its result through the main looper, so
        // the loop sleeps and idles until the completion listener has run.
        while (!done[0]) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        return adapter.getCount();
    }

    @Test
    public void filterSearchesAllScoresByNameAndShowsNoneWhenNothingMatches() throws InterruptedException {
        int quizId = Fixtures.quiz("Capitals");
        PlayData.score(quizId, PlayData.player("Ann", 1, 0), 1, 2000L, new int[0]);
        PlayData.score(quizId, PlayData.player("Anton", 1, 0), 3, 1000L, new int[0]);
        ListView list = openScores(quizId).findViewById(R.id.lvItems);
        HighScoreAdapter adapter = (HighScoreAdapter) list.getAdapter();

        // "Ann" matches one score and "An" matches both, so each call filters all scores rather
        // than the last result, and "Zed" matching nothing leaves an empty adapter.
        assertEquals(1, filter(adapter, "Ann"));
        assertEquals(2, filter(adapter, "An"));
        assertEquals(0, filter(adapter, "Zed"));
    }

    @Test
    public void scoreDetailListsEachQuestionRightOrWrongWithItsTime() {
        int quizId = Fixtures.quiz("Capitals");
        // A fixed time value, so the expected HH:mm:ss text can be formatted from the same value
        // in the default time zone.
        long time = 1700000000000L;
        int[] questions = {PlayData.question(quizId, "Q1", "multipleChoice", 0), PlayData.question(quizId, "Q2", "multipleChoice", 0)};
        // The trailing values are expected to give Q1 the check icon and Q2 the cross icon, as the
        // loop below asserts.
        PlayData.score(quizId, PlayData.player("Ann", 1, 0), 1, time, questions, 1.0, -1.0);

        HighScoreActivity scores = openScores(quizId);
        ListView list = scores.findViewById(R.id.lvItems);
        // The detail button starts ScoreDetailActivity, which is built from that started intent.
        list.getAdapter().getView(0, null, list).findViewById(R.id.detailButton).performClick();
        ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class,
                shadowOf(scores).getNextStartedActivity()).setup().get();

        ListView rows = detail.findViewById(R.id.lvItems);
        assertEquals(2, rows.getAdapter().getCount());
        int[] icons = {R.drawable.ic_check_green_24dp, R.drawable.ic_clear_red_24dp};
        for (int i = 0; i < 2; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals("Q" + (i + 1), ((TextView) row.findViewById(R.id.question_name)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.score_result)).getDrawable()).getCreatedFromResId());
            assertEquals(new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time)),
                    ((TextView) row.findViewById(R.id.score_date)).getText().toString());
        }
    }

    @Test
    public void syncNeedsAnOnlineQuizAndASignedInPlayer() {
        int quizId = Fixtures.quiz("Capitals");
        HighScoreActivity activity = openScores(quizId);
        // The first sync attempt is refused because the quiz has no online id.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_sync));
        assertEquals(activity.getString(R.string.upload_quiz_before_sync),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Giving the quiz an online id moves the check on to the signed-in player.
        MainApplication.repository.getWritableDatabase().execSQL("UPDATE entry SET quiz_online_id = '77'");
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_sync));
        assertEquals(activity.getString(R.string.you_need_to_login_to_sync_your_scores),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        PlayData.player("Me", 1, 1);
        // The update gives every player row a remote id, so the last gate passes and the sync
        // confirmation question is shown.
        MainApplication.repository.getWritableDatabase().execSQL("UPDATE playerTable SET player_remote_id = 5");
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.action_sync));
        assertEquals(activity.getString(R.string.sync_scores_question),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
