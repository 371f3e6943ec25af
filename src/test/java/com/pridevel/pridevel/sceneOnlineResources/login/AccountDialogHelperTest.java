/*
 * Tests the account dialog over a main menu activity against TestBackend's server. A test logs in
 * with an email and password, waits for the dialog to close, and checks the stored player and
 * access token, then signs out. The wrong-password case checks for the error message and that no
 * player is stored.
 */
package com.pridevel.pridevel.sceneOnlineResources.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AccountDialogHelperTest {

    private static BackendServer server;
    private Activity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
    }

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(MainMenuActivity.class);
        TestBackend.waitForGuest();
    }

    /**
     * Each call opens a new dialog. It is read back as the latest shown, so the dialog's state
     * depends on whether someone is signed in.
     */
    private AlertDialog open() {
        new AccountDialogHelper(activity.getFragmentManager(), activity).showAccountDialog(activity);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AlertDialog logIn(String email, String password) {
        AlertDialog dialog = open();
        ((EditText) dialog.findViewById(R.id.accountEmailET)).setText(email);
        ((EditText) dialog.findViewById(R.id.accountPasswordET)).setText(password);
        dialog.findViewById(R.id.logInButton).performClick();
        return dialog;
    }

    @Test
    public void logsInWithPasswordThenSignsOut() throws Exception {
        server.addUser("Ann", "ann@example.com", "secret1");
        final AlertDialog dialog = logIn("ann@example.com", "secret1");
        // Logging in runs in the background, and the dialog closing marks its end.
        TestBackend.waitFor(() -> !dialog.isShowing());
        assertEquals("Ann", TestBackend.currentPlayer("player_name"));
        // The stored token must map on the server to the very account added for this email.
        assertSame(server.users.get("ann@example.com"), server.accessTokens.get(AuthDao.getAccessToken()).account);

        AlertDialog account = open();
        assertEquals(activity.getString(R.string.signed_in_as, "Ann", "ann@example.com"),
                ((TextView) account.findViewById(R.id.signedInTV)).getText().toString());
        account.findViewById(R.id.signOutButton).performClick();
        // Signing out clears both the stored player and the access token.
        assertNull(TestBackend.currentPlayer("player_email"));
        assertNull(AuthDao.getAccessToken());
    }

    @Test
    public void wrongPasswordShowsItsMessage() throws Exception {
        server.addUser("Bob", "bob@example.com", "secret1");
        AlertDialog dialog = logIn("bob@example.com", "wrong-password");
        final TextView error = dialog.findViewById(R.id.accountErrorTV);
        // The error view becomes visible only once the server's refusal has arrived, so it is
        // polled.
        TestBackend.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wrong_email_or_password), error.getText().toString());
        assertNull(TestBackend.currentPlayer("player_email"));
    }
}
