package com.pridevel.pridevel.sceneOnlineResources;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridevel.backend.BackendServer;
import com.pridevel.backend.QuizLibrary;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account.QuizEntryTable;
import com.pridevel.pridevel.application.MainApplication;
import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.model.TokenResponse;
import com.pridevel.pridevel.model.User;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineResourcesActivityTest {

    static BackendServer server;
    static QuizLibrary library;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start(0);
        library = QuizLibrary.addTo(server);
        System.setProperty("pridevel.server", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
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

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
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
}
