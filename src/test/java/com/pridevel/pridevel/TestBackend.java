package com.pridevel.pridevel;

import android.database.Cursor;
import android.os.Looper;

import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the backend stand-in in-process on a free loopback port and points the app at it (the
 * "pridevel.server" property). Call start() from @BeforeClass, before the app builds its clients.
 */
public class TestBackend {

    public static BackendServer server;

    public static BackendServer start() throws Exception {
        // One server serves the whole JVM. Later calls reuse it and only set the property again.
        if (server == null) {
            // Port 0 lets the system choose a free port, and url() reports the one chosen.
            server = BackendServer.start(0);
        }
        System.setProperty("pridevel.server", server.url());
        return server;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Responses reach the app through the main looper, which Robolectric only runs when
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Waits for the guest token the app's start asks for. */
    public static void waitForGuest() throws Exception {
        waitFor(() -> AuthDao.getAccessToken() != null);
    }

    /** A column of the current player's row, or null with no current player. */
    public static String currentPlayer(String column) {
        Cursor cursor = PlayerTable.getCurrentPlayerCursor();
        // Reads only the first row of the cursor.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }
}
