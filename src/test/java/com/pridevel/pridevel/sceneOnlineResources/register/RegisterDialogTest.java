/*
 * Tests the registration dialog under Robolectric, against a test backend started once per class,
 * with a fresh main menu activity and guest session before each test. open reaches the dialog
 * through the account dialog's register button. submit fills its four fields and presses the email
 * login button. assertAccountSignedIn checks that the local current player and the server's access
 * token both point at the expected account. The tests cover local field checks followed by a
 * successful registration, a server refusal for a taken email, and sign-in through the Facebook
 * button and then the Google button.
 */
package com.pridevel.pridevel.sceneOnlineResources.register;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.AuthDao;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterDialogTest {

    private static BackendServer server;
    /**
     * Recreated before each test by setUp; open builds its dialogs on this activity and the tests
     * sign out through it.
     */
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

    /** Opens the register dialog through the account dialog's button. */
    private Dialog open() throws Exception {
        new AccountDialogHelper(activity.getFragmentManager(), activity).showAccountDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.registerButton).performClick();
        // The register fragment is polled for by its tag rather than read straight after the
        // click.
        TestBackend.waitFor(() -> activity.getFragmentManager().findFragmentByTag("register") != null);
        return ((RegisterDialog) activity.getFragmentManager().findFragmentByTag("register")).getDialog();
    }

    /**
     * Returns the problem TextView so callers can read the error at once, or wait on it when the
     * answer comes from the server.
     */
    private static TextView submit(Dialog dialog, String name, String email, String password, String confirm) {
        ((EditText) dialog.findViewById(R.id.EditText_Username1)).setText(name);
        ((EditText) dialog.findViewById(R.id.EditText_Email1)).setText(email);
        ((EditText) dialog.findViewById(R.id.EditText_Pwd1)).setText(password);
        ((EditText) dialog.findViewById(R.id.EditText_Pwd2)).setText(confirm);
        // The email login button is what submits the registration form.
        dialog.findViewById(R.id.emailLoginButton).performClick();
        return dialog.findViewById(R.id.TextView_RegisterProblem);
    }

    private void assertAccountSignedIn(String email) {
        assertEquals(email, TestBackend.currentPlayer("player_email"));
        // Looks up the token held by AuthDao in the server's token map and requires its account to
        // be the very same object the server stored under the email, not just an equal one.
        assertSame(server.users.get(email), server.accessTokens.get(AuthDao.getAccessToken()).account);
    }

    @Test
    public void checksFieldsThenRegisters() throws Exception {
        Dialog dialog = open();
        // Each row holds name, email, password, confirmation and the expected error, and each
        // breaks one rule; for example the third row's email has no @ sign.
        String[][] cases = {
                {"", "cy@example.com", "secret1", "secret1", activity.getString(R.string.you_need_to_enter_a_username)},
                {"Cy", "", "secret1", "secret1", activity.getString(R.string.you_need_to_enter_an_email)},
                {"Cy", "cy-at-example", "secret1", "secret1", activity.getString(R.string.enter_a_valid_email)},
                {"Cy", "cy@example.com", "", "", activity.getString(R.string.you_need_to_enter_a_password)},
                {"Cy", "cy@example.com", "secret1", "secret2", activity.getString(R.string.your_passwords_dont_match)}};
        for (String[] c : cases) {
            // Each error is compared straight after the click with no wait, so these checks must
            // happen before any server call.
            assertEquals(c[4], submit(dialog, c[0], c[1], c[2], c[3]).getText().toString());
        }
        submit(dialog, "Cy", "cy@example.com", "secret1", "secret1");
        // A valid submission is confirmed by polling for the success toast; then the signed-in
        // account and its stored password are checked.
        TestBackend.waitFor(() -> "Registration Successful".equals(ShadowToast.getTextOfLatestToast()));
        assertAccountSignedIn("cy@example.com");
        assertEquals("secret1", server.users.get("cy@example.com").password);
    }

    @Test
    public void emailAlreadyTakenShowsServerRefusal() throws Exception {
        server.addUser("Dee", "dee@example.com", "secret1");
        final TextView error = submit(open(), "Dee", "dee@example.com", "secret1", "secret1");
        // The refusal text comes from the server, so only its key phrase is awaited, and no player
        // may be signed in afterwards.
        TestBackend.waitFor(() -> error.getText().toString().contains("already been taken"));
        assertEquals(null, TestBackend.currentPlayer("player_email"));
    }

    @Test
    public void logsInWithFacebookThenGoogle() throws Exception {
        open().findViewById(R.id.facebook_login_button).performClick();
        TestBackend.waitFor(() -> TestBackend.currentPlayer("player_email") != null);
        assertAccountSignedIn(LoginManager.ACCOUNT_EMAIL);
        // Signing out between the two logins matters because the next wait only checks for a
        // non-null email, which the first account would already satisfy.
        PlayerTable.signOut(activity);

        open().findViewById(R.id.google_login_button).performClick();
        // The Google button starts an activity for result; answering it with RESULT_OK and an
        // empty intent completes the sign-in.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
        TestBackend.waitFor(() -> TestBackend.currentPlayer("player_email") != null);
        assertAccountSignedIn(GoogleSignIn.ACCOUNT_EMAIL);
    }
}
