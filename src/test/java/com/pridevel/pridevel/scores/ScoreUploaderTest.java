/*
 * Checks that a score sync sends the current player's unsent local score and stores the server's
 * ids back in the local rows. It also checks that the sync takes in a score the same account sent
 * from elsewhere. The backend is started once per class and kept in server so its library can be
 * seeded and read. The test builds a local quiz and question, gives them the online ids the server
 * assigned when storing the quiz, and records one score. It then seeds a remote score and runs the
 * sync from the high score screen, reached through PlayersActivity.
 */
package com.pridevel.pridevel.scores;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.Fixtures;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.sceneOnlineResources.OnlineData;
import com.pridevel.pridevel.scenePlay.PlayData;
import com.pridevel.pridevel.scenePlay.PlayersActivity;
import com.pridevel.pridevel.sceneScore.HighScoreActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.pridevel.pridevel.sceneOnlineResources.OnlineData.column;
import static com.pridevel.pridevel.sceneOnlineResources.OnlineData.object;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreUploaderTest {

    /**
     * Shared by the class so the test can seed and read the server's quiz library and score list
     * directly.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
    }

    @Test
    public void syncSendsUnsentScoresAndStoresTheServersCopies() throws Exception {
        TestBackend.waitForGuest();
        BackendServer.Account sue = OnlineData.signIn("Sue", false);
        int quizId = Fixtures.quiz("Capitals");
        int questionId = PlayData.question(quizId, "Capital of France?", "multipleChoice", 30);
        // the quiz as an upload leaves it: online ids on the quiz and its question
        JsonObject quiz = OnlineData.quiz("Capitals");
        quiz.getAsJsonArray("question").add(object("questionName", "Capital of France?"));
        quiz = server.library.store(quiz, sue, false, null);
        String onlineQuestionId = quiz.getAsJsonArray("question").get(0).getAsJsonObject().get("id").getAsString();
        MainApplication.repository.getWritableDatabase().execSQL("UPDATE entry SET quiz_online_id = ?", new Object[]{quiz.get("id").getAsString()});
        MainApplication.repository.getWritableDatabase().execSQL("UPDATE questionTable SET question_online_id = ?", new Object[]{onlineQuestionId});
        int playerId = Integer.parseInt(PlayerTable.getCurrentPlayerId());
        // The local score is on the current player's row, with one question score and a fixed
        // timestamp that is checked after the sync.
        PlayData.score(quizId, playerId, 1, 1500000000000L, new int[]{questionId}, 1.0);
        // a score Sue sent from another device
        JsonObject other = object("id", "900", "user_id", sue.id, "quiz_id", quiz.get("id").getAsString(), "uuid", "other-device",
                "created_at", "2020-01-31 14:05:00");
        other.addProperty("number_correct", 0);
        other.addProperty("number_wrong", 1);
        JsonArray otherQuestionScores = new JsonArray();
        otherQuestionScores.add(object("id", "901", "question_id", onlineQuestionId, "uuid", "other-question", "created_at", "2020-01-31 14:05:00"));
        other.add("question_scores", otherQuestionScores);
        server.library.scores.add(other);

        // dBRowSelected carries the local quiz id. The scores menu opens HighScoreActivity, and
        // its sync item asks for confirmation before it starts.
        Intent intent = new Intent().putExtra("dBRowSelected", quizId);
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class, intent).setup().get();
        shadowOf(players).clickMenuItem(R.id.action_scores);
        HighScoreActivity scores = Robolectric.buildActivity(HighScoreActivity.class, shadowOf(players).getNextStartedActivity()).setup().get();
        scores.onOptionsItemSelected(((Toolbar) scores.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_sync));
        OnlineData.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        // Syncing is asynchronous, so the test polls until the scores_synced toast appears.
        TestBackend.waitFor(() -> scores.getString(R.string.scores_synced).equals(ShadowToast.getTextOfLatestToast()));

        // Index 1 is the uploaded score, because index 0 is the one seeded from the other device.
        JsonObject sent = server.library.scores.get(1);
        assertEquals(sue.id, sent.get("user_id").getAsString());
        assertEquals(onlineQuestionId, sent.getAsJsonArray("question_scores").get(0).getAsJsonObject().get("question_id").getAsString());
        // The local score row is found by its uuid and now holds the id the server gave it.
        assertEquals(sent.get("id").getAsString(), column("SELECT score_remote_id FROM highScoreTable WHERE score_uuid = ?", sent.get("uuid").getAsString()));
        assertEquals("900", column("SELECT score_remote_id FROM highScoreTable WHERE score_uuid = 'other-device'"));
        // Both question scores have remote ids: the one uploaded here and the one that came in
        // with the other device's score.
        assertEquals("2", column("SELECT COUNT(*) FROM questionScoreTable WHERE question_score_remote_id IS NOT NULL"));
        // The sync leaves the local timestamp as it was.
        assertEquals(1500000000000L, Long.parseLong(column("SELECT score_timestamp FROM highScoreTable WHERE score_uuid = ?", sent.get("uuid").getAsString())));
    }
}
