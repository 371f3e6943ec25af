/*
 * Tests the players screen that sits between the main menu and the play screen, and provides
 * helpers that PlayQuizActivityTest reuses: openFromMainMenu, openGameModes and clickYes. Players
 * are created through the screen or with PlayData, and checked through PlayerTable. The tests
 * cover adding a player with and without a name, toggling and deleting players, and refusing to
 * delete the signed-in player. They also check that Play needs a playing player before the game
 * mode dialog opens, that quick mode requires a professional account and passes on its question
 * count, and that the app can be shared from the menu.
 */
package com.pridevel.pridevel.scenePlay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayersActivityTest {

    /** Chooses the quiz in the main menu and presses its play button, as a user does. */
    public static PlayersActivity openFromMainMenu() {
        // The first entry of the quiz list is selected, so callers rely on their quiz being the
        // first one.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ListView quizzes = menu.findViewById(R.id.mainMenuQuizList);
        // performItemClick needs a row view, so one is made from the adapter for position 0.
        quizzes.performItemClick(quizzes.getAdapter().getView(0, null, quizzes), 0, 0);
        menu.findViewById(R.id.mainMenuPlay).performClick();
        // The players screen is built from the intent the menu fired, which carries the chosen
        // quiz.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(PlayersActivity.class, intent).setup().get();
    }

    /** Presses Play and returns the game mode dialog. */
    static Dialog openGameModes(PlayersActivity activity) {
        activity.findViewById(R.id.playButton).performClick();
        // The dialog only appears after the looper runs, so it is idled before the latest dialog
        // is taken.
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    public static void clickYes() {
        // Presses the positive button of the newest alert dialog, then idles the looper so posted
        // work finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Cursor players() {
        Cursor cursor = PlayerTable.getAllPlayers();
        // Moved to the first row; callers only read that row.
        cursor.moveToFirst();
        return cursor;
    }

    private static void addPlayer(PlayersActivity activity, String name) {
        activity.findViewById(R.id.createPlayerButton).performClick();
        ((PlayerEditText) activity.findViewById(R.id.playerNameEditText)).setText(name);
        activity.findViewById(R.id.addNewPlayerBtn).performClick();
    }

    @Test
    public void addsTogglesAndDeletesPlayers() {
        int quizId = Fixtures.quiz("Capitals");
        PlayersActivity activity = openFromMainMenu();
        // The menu passes the selected quiz id on as dBRowSelected.
        assertEquals(quizId, activity.getIntent().getIntExtra("dBRowSelected", -2));

        // An empty name is refused with a toast and creates no row.
        addPlayer(activity, "");
        assertEquals(activity.getString(R.string.player_not_created_no_name_entered), ShadowToast.getTextOfLatestToast());
        assertEquals(0, PlayerTable.getPlayerCount());

        addPlayer(activity, "Ann");
        Cursor cursor = players();
        assertEquals("Ann", cursor.getString(cursor.getColumnIndex("player_name")));
        // A newly added player starts out as playing.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("player_is_playing_value")));

        ListView list = activity.findViewById(R.id.lvItems);
        Cursor shown = ((CursorAdapter) list.getAdapter()).getCursor();
        // A tap turns the playing flag off; the new cursor is read with the column index taken
        // from the old one.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(0, players().getInt(cursor.getColumnIndex("player_is_playing_value")));
        // the refreshed list closes the cursor it replaced
        assertTrue(shown.isClosed());

        // The row's remove button asks for confirmation, and clickYes confirms it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.removeButton).performClick();
        clickYes();
        assertEquals(0, PlayerTable.getPlayerCount());
    }

    @Test
    public void refusesToDeleteTheSignedInPlayer() {
        // Playing and current are both 1, which marks this row as the signed-in player.
        PlayData.player("Me", 1, 1);
        PlayersActivity activity = Robolectric.buildActivity(PlayersActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lvItems);
        // a long press asks to delete without also toggling the player
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0));
        clickYes();

        // Even after confirming, the row stays, and a second dialog titled Unable To Delete is
        // shown.
        assertEquals("Unable To Delete", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(1, PlayerTable.getPlayerCount());
    }

    @Test
    public void standardModeNeedsAPlayingPlayerAndStartsThePlayScreen() {
        int quizId = Fixtures.quiz("Capitals");
        // The only player is not playing, so Play shows a toast and opens no dialog.
        PlayData.player("Ann", 0, 0);
        PlayersActivity activity = openFromMainMenu();
        activity.findViewById(R.id.playButton).performClick();
        assertEquals("No players included. Please create or include a player.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ListView list = activity.findViewById(R.id.lvItems);
        // Tapping the row includes the player, after which the mode dialog opens.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        openGameModes(activity).findViewById(R.id.standardModeButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayQuizActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(quizId, intent.getIntExtra("mOfflineQuizDbIndex", -2));
        // The started intent carries the quiz id and the mode name.
        assertEquals("Standard", intent.getStringExtra("gameMode"));
    }

    @Test
    public void quickModeIsForProAccountsAndTakesTheCount() {
        int quizId = Fixtures.quiz("Capitals");
        for (int i = 0; i < 4; i++) {
            PlayData.question(quizId, "Q" + i, "multipleChoice", 0);
        }
        // Signed in but not professional: quick mode shows an upgrade prompt, starts nothing and
        // leaves the mode dialog open.
        int me = PlayData.player("Me", 1, 1);
        PlayersActivity activity = openFromMainMenu();
        Dialog dialog = openGameModes(activity);
        dialog.findViewById(R.id.quickModeButton).performClick();
        assertEquals(activity.getString(R.string.upgrade_for_smart_quick),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(dialog.isShowing());

        PlayerTable.setProfessional(activity, String.valueOf(me), true);
        ((SeekBar) dialog.findViewById(R.id.questionSeekBar)).setProgress(3);
        dialog.findViewById(R.id.quickModeButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("Quick", intent.getStringExtra("gameMode"));
        assertEquals(3, intent.getIntExtra("questionCount", 0));
    }

    @Test
    public void sharesTheAppFromTheMenu() {
        PlayersActivity activity = Robolectric.buildActivity(PlayersActivity.class).setup().get();
        // The share item first asks for confirmation; after yes, a chooser is started that wraps a
        // send intent holding the share text.
        shadowOf(activity).clickMenuItem(R.id.action_share);

        clickYes();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_app_text), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
