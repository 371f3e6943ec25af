package com.pridevel.pridevel.sceneOnlineResources;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridevel.backend.BackendServer;
import com.pridevel.backend.QuizLibrary;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static com.pridevel.pridevel.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineResourcesActivityTest {

    static BackendServer server;
    static QuizLibrary library;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestBackend.start();
    }

    @Before
    public void emptyLibrary() {
        library = server.library;
        library.quizzes.clear();
    }

    /** Signs the account in on the app as a log-in does: the player row and its token. */
    static BackendServer.Account signIn(String name, boolean pro) {
        BackendServer.Account account = server.addUser(name, name + "@example.com", "secret1");
        account.goldMember = String.valueOf(pro);
        BackendServer.Token token = new BackendServer.Token();
        token.account = account;
        token.expiresAt = Long.MAX_VALUE;
        server.accessTokens.put("token-" + name, token);
        User user = new User();
        user.id = account.id;
        user.name = name;
        user.email = account.email;
        user.goldMember = account.goldMember;
        PlayerTable.savePlayer(RuntimeEnvironment.getApplication(), user, true);
        TokenResponse tokens = new TokenResponse();
        tokens.accessToken = "token-" + name;
        AuthDao.saveAuth(tokens);
        return account;
    }

    static JsonObject quiz(String title) {
        JsonObject quiz = new JsonObject();
        quiz.addProperty("quizTitle", title);
        quiz.addProperty("category_id", 6);
        quiz.add("question", new JsonArray());
        return quiz;
    }

    static OnlineResourcesActivity openFromMainMenu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.mainMenuOnlineLibrary).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(OnlineResourcesActivity.class, intent).setup().get();
    }

    /** The first view of the class in the tree, as the action bar holds the menu's search view. */
    static <T extends View> T find(View view, Class<T> viewClass) {
        if (viewClass.isInstance(view)) {
            return viewClass.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), viewClass);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String title(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.quizTitle)).getText().toString();
    }

    @Test
    public void browsesPublicQuizzesPageByPageAndOwnAfterSignIn() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "secret1");
        for (int i = 1; i <= 25; i++) {
            library.store(quiz("Public " + i), bob, true, null);
        }
        library.store(quiz("Bob's private"), bob, false, null);
        final OnlineResourcesActivity activity = openFromMainMenu();
        final ListView publicList = activity.findViewById(R.id.onlinePublicList);
        final ListView myList = activity.findViewById(R.id.onlineMyList);

        // page 1, then page 2 as the end of the list shows, then page 3 once scrolled down
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(publicList) == 20;
            }
        });
        publicList.setSelection(19);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(publicList) == 25;
            }
        });
        assertEquals("Public 1", title(publicList, 0));
        assertEquals("Public 25", title(publicList, 24));
        assertEquals(0, rows(myList));

        BackendServer.Account ann = signIn("Ann", false);
        library.store(quiz("Ann's private"), ann, false, null);
        ProgressNotifier.notifyListenersOnMainThread(activity);
        activity.findViewById(R.id.onlineMyTab).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(myList) == 1;
            }
        });
        assertEquals("Ann's private", title(myList, 0));
        assertEquals(View.GONE, publicList.getVisibility());
    }

    @Test
    public void searchesByTitleAndShowsAllAgainOnClose() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "secret1");
        for (String title : new String[]{"Capitals of Europe", "Rivers", "Capital cities"}) {
            library.store(quiz(title), bob, true, null);
        }
        OnlineResourcesActivity activity = openFromMainMenu();
        final ListView publicList = activity.findViewById(R.id.onlinePublicList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(publicList) == 3;
            }
        });
        SearchView searchView = find(activity.getWindow().getDecorView(), SearchView.class);

        searchView.setIconified(false);
        searchView.setQuery("capital", true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(publicList) == 2;
            }
        });
        assertEquals("Capitals of Europe", title(publicList, 0));
        assertEquals("Capital cities", title(publicList, 1));

        searchView.setQuery("", false);
        searchView.setIconified(true);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(publicList) == 3;
            }
        });
    }

    static JsonObject object(String... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    static String column(String sql, String... args) {
        Cursor cursor = MainApplication.repository.getReadableDatabase().rawQuery(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** Waits until the column of the query names a file with these bytes. */
    static void waitForFile(final byte[] bytes, final String sql, final String... args) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                String path = column(sql, args);
                return path != null && new File(path).isFile() && Arrays.equals(bytes, Files.readAllBytes(new File(path).toPath()));
            }
        });
    }

    @Test
    public void downloadsQuizWithMediaAndReplacesItOnUpdate() throws Exception {
        BackendServer.Account bob = server.addUser("Bob", "bob@example.com", "secret1");
        JsonObject picture = object("questionName", "Which flag?", "answerType_id", "0", "questionImagePath", "flag",
                "questionTimeMinutes", "1", "questionTimeSeconds", "30");
        JsonArray answers = new JsonArray();
        answers.add(object("answerTitle", "France", "isAnswerCorrect", "1", "sequenceOrder", "1", "type", "0"));
        answers.add(object("answerTitle", "map", "isAnswerCorrect", "0", "sequenceOrder", "2", "type", "1"));
        picture.add("answers", answers);
        JsonObject sound = object("questionName", "Which anthem?", "answerType_id", "4", "questionAudioPath", "anthem.mp3");
        JsonObject quiz = quiz("Flags");
        quiz.getAsJsonArray("question").add(picture);
        quiz.getAsJsonArray("question").add(sound);
        final String onlineId = library.store(quiz, bob, true, null).get("id").getAsString();
        library.media.put("flag", new byte[]{1, 2, 3});
        library.media.put("map", new byte[]{4, 5});
        library.media.put("anthem.mp3", new byte[]{6, 7, 8, 9});
        signIn("Ann", true);

        OnlineResourcesActivity activity = openFromMainMenu();
        final ListView publicList = activity.findViewById(R.id.onlinePublicList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rows(publicList) == 1;
            }
        });
        publicList.performItemClick(publicList.getAdapter().getView(0, null, publicList), 0, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download Flags", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return column("SELECT _id FROM entry WHERE quiz_online_id = ?", onlineId) != null;
            }
        });
        final String firstId = column("SELECT _id FROM entry WHERE quiz_online_id = ?", onlineId);
        assertEquals("History", column("SELECT category FROM entry WHERE _id = ?", firstId));
        assertEquals("90", column("SELECT time FROM questionTable WHERE question_title = 'Which flag?'"));
        assertEquals("flashcard", column("SELECT type FROM questionTable WHERE question_title = 'Which anthem?'"));
        assertEquals("1", column("SELECT answer_is_true_value FROM answerTable WHERE answer_text = 'France'"));
        waitForFile(new byte[]{1, 2, 3}, "SELECT image_path FROM questionTable WHERE question_title = 'Which flag?'");
        waitForFile(new byte[]{4, 5}, "SELECT answer_text FROM answerTable WHERE answer_type = 1");
        waitForFile(new byte[]{6, 7, 8, 9}, "SELECT audio_path FROM questionTable WHERE question_title = 'Which anthem?'");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, progress.findViewById(R.id.completeLL).getVisibility());

        // stored already: the update wording, and the stored copy is replaced
        publicList.performItemClick(publicList.getAdapter().getView(0, null, publicList), 0, 0);
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update Flags", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                String id = column("SELECT _id FROM entry WHERE quiz_online_id = ?", onlineId);
                return id != null && !id.equals(firstId);
            }
        });
        assertEquals("1", column("SELECT COUNT(*) FROM entry"));
        assertEquals("2", column("SELECT COUNT(*) FROM questionTable"));
    }
}
