/*
 * Drives the password reset dialog end to end under Robolectric, against a test backend started
 * once for the class. The test opens the main menu, waits for the guest session and adds a user on
 * the server. It then opens the account dialog and follows its forgot-password button to the
 * dialog fragment tagged passwordReset. It submits a blank, a malformed, an unknown and then a
 * registered email, checking the error text after each. At the end it expects the dialog to close,
 * a toast to appear and the server to have recorded a reset mail.
 */
package com.pridevel.pridevel.sceneOnlineResources.passwordReset;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.sceneMainMenu.MainMenuActivity;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PasswordResetDialogTest {

    /**
     * Set once per class in startBackend; the test adds its user here and reads the reset emails
     * the server recorded.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
    }

    @Test
    public void checksEmailThenSendsReset() throws Exception {
        final Activity activity = Robolectric.setupActivity(MainMenuActivity.class);
        // Blocks until TestBackend reports the guest session, before any account dialog is opened.
        TestBackend.waitForGuest();
        server.addUser("Eve", "eve@example.com", "secret1");
        new AccountDialogHelper(activity.getFragmentManager(), activity).showAccountDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.forgotPasswordButton).performClick();
        // The test polls for the passwordReset tag rather than looking the fragment up straight
        // after the click.
        TestBackend.waitFor(() -> activity.getFragmentManager().findFragmentByTag("passwordReset") != null);
        final AlertDialog dialog = (AlertDialog) ((PasswordResetDialog) activity.getFragmentManager()
                .findFragmentByTag("passwordReset")).getDialog();
        EditText email = dialog.findViewById(R.id.emailET);
        final TextView error = dialog.findViewById(R.id.errorTV);

        // The first two cases are read right after the click with no wait, so the dialog must show
        // these errors without a server reply.
        email.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.Please_enter_an_email_address), error.getText().toString());
        email.setText("eve.example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getString(R.string.Please_enter_a_valid_email_address), error.getText().toString());
        // An address with no account is only known from the server, so the error text is polled
        // until it matches.
        email.setText("nobody@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final String noAccount = activity.getString(R.string.No_account_exists_with_that_email_address);
        TestBackend.waitFor(() -> noAccount.equals(error.getText().toString()));

        email.setText("eve@example.com");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Success shows as the dialog closing; after that the toast and the server's list of sent
        // reset emails are checked.
        TestBackend.waitFor(() -> !dialog.isShowing());
        assertEquals(activity.getString(R.string.Password_Reset_Email_Sent), ShadowToast.getTextOfLatestToast());
        assertTrue(server.resetEmailsSent.contains("eve@example.com"));
    }
}
