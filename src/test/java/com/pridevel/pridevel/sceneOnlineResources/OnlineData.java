package com.pridevel.pridevel.sceneOnlineResources;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Accounts, online quizzes and rows for the online library's tests. */
public class OnlineData {

    /**
     * Signs a new account in on the app as a log-in does: the player row and its token. Its email
     * is new, so the server gives it an id of its own.
     */
    public static BackendServer.Account signIn(String name, boolean pro) {
        // The nano time makes each email new, so signing in one name twice, or again in a later
        // test on the shared server, always makes a separate account.
        BackendServer.Account account = TestBackend.server.addUser(name, name + System.nanoTime() + "@example.com", "secret1");
        account.goldMember = String.valueOf(pro);
        BackendServer.Token token = new BackendServer.Token();
        token.account = account;
        // Long.MAX_VALUE keeps the token from expiring however long a test waits.
        token.expiresAt = Long.MAX_VALUE;
        // This key must equal the access token saved for the app below. A second sign-in under the
        // same name replaces the server's token for it.
        TestBackend.server.accessTokens.put("token-" + name, token);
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

    public static JsonObject quiz(String title) {
        JsonObject quiz = new JsonObject();
        quiz.addProperty("quizTitle", title);
        quiz.addProperty("category_id", 6);
        quiz.add("question", new JsonArray());
        return quiz;
    }

    /**
     * Arguments alternate name and value. An odd count throws ArrayIndexOutOfBoundsException at
     * the last name. Every value goes in as a JSON string, numbers too.
     */
    public static JsonObject object(String... namesAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    /**
     * The first column of the first row, or null when no row matches or the value is SQL NULL.
     */
    public static String column(String sql, String... args) {
        Cursor cursor = MainApplication.repository.getReadableDatabase().rawQuery(sql, args);
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }

    /** Presses the dialog's button and runs what the press posts. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the tasks the click posted to the main looper, so the press has taken effect on
        // return.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
