/*
 * Tests UpgradeActivity against a local backend server from TestBackend and a billing service
 * bound through the shadow application. The server starts once for the class, and each test first
 * waits in TestBackend.waitForGuest and destroys its activity afterwards. Tests that need the
 * store call installStore before start. Results that arrive later are awaited with
 * TestBackend.waitFor, polling either a view's visibility or the latest dialog's message.
 */
package com.pridevel.pridevel.sceneMisc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBilling;
import com.pridevel.backend.BackendServer;
import com.pridevel.pridevel.R;
import com.pridevel.pridevel.TestBackend;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    /**
     * Shared by all tests, so a route changed by one test must be put back, as the purchase test
     * does in its finally block.
     */
    private static BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and destroyed in tearDown; every test calls start, since tearDown would
     * otherwise throw NullPointerException.
     */
    private ActivityController<UpgradeActivity> controller;

    @BeforeClass
    public static void startBackend() throws Exception {
        server = TestBackend.start();
    }

    @Before
    public void setUp() throws Exception {
        TestBackend.waitForGuest();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Puts the stand-in store on this machine, selling the pro subscription. */
    private void installStore() {
        PlayStoreBilling store = new PlayStoreBilling(app);
        store.addProduct(app.getString(R.string.shopSubscriptionID), "£1.99");
        // Binding to the named component now returns the store object as the service, with one
        // subscription product at the given price.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    private UpgradeActivity start() {
        controller = Robolectric.buildActivity(UpgradeActivity.class, new Intent(app, UpgradeActivity.class)).setup();
        return controller.get();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no alert dialog has been shown, so waitFor conditions can compare
        // without null checks; String.valueOf turns a null message into "null".
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void offerShowsTheStorePrice() throws Exception {
        installStore();
        final UpgradeActivity activity = start();
        assertTrue(shown(activity, R.id.standardBrief));
        assertFalse(shown(activity, R.id.languageLearningBrief));
        assertTrue(shown(activity, R.id.viewToShowBeforeUpgrade));
        assertFalse(shown(activity, R.id.viewToShowAfterUpgrade));
        // The price row appears only once the store has answered, so the test waits for it. The
        // text is the string resource with "[price]" replaced by the store's price.
        TestBackend.waitFor(() -> shown(activity, R.id.linearLayoutGooglePlayLoaded));
        assertEquals(activity.getString(R.string.unlock_all_the_benefits_of_a_professional_account_for_the_price_of_a_coffee_only_price_month)
                .replace("[price]", "£1.99"), ((TextView) activity.findViewById(R.id.textViewPrice)).getText().toString());
    }

    @Test
    public void withoutTheStoreShowsTheBillingError() throws Exception {
        // With no service bound, the test expects the in-app info error in a dialog, and the price
        // row never shows.
        final UpgradeActivity activity = start();
        final String error = activity.getString(R.string.there_was_a_problem_getting_the_in_app_purchase_info);
        TestBackend.waitFor(() -> error.equals(latestMessage()));
        assertFalse(shown(activity, R.id.linearLayoutGooglePlayLoaded));
    }

    @Test
    public void proPlayerSeesTheUpgradedPanel() {
        User user = new User();
        user.id = "7";
        user.name = "Pat";
        user.email = "pat@example.com";
        user.goldMember = "true";
        // A saved player whose goldMember is "true" makes the screen open in its upgraded state.
        PlayerTable.savePlayer(app, user, true);
        UpgradeActivity activity = start();
        assertTrue(shown(activity, R.id.viewToShowAfterUpgrade));
        assertFalse(shown(activity, R.id.viewToShowBeforeUpgrade));
    }

    @Test
    public void purchaseNeedsAccountThenStoreThenBackend() throws Exception {
        installStore();
        // The account is registered on the backend first, so the log-in in the account dialog
        // succeeds.
        server.addUser("Quin", "quin@example.com", "secret1");
        final UpgradeActivity activity = start();
        TestBackend.waitFor(() -> shown(activity, R.id.linearLayoutGooglePlayLoaded));
        activity.findViewById(R.id.purchaseButton).performClick();

        // No signed-in player: the account dialog; its log-in leads on to the confirm dialog.
        AlertDialog account = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) account.findViewById(R.id.accountEmailET)).setText("quin@example.com");
        ((EditText) account.findViewById(R.id.accountPasswordET)).setText("secret1");
        account.findViewById(R.id.logInButton).performClick();
        // The name and email in parentheses are joined straight onto the string resource.
        final String confirm = "Quin (quin@example.com)" + activity.getString(R.string.will_be_upgraded_to_a_professional_account);
        TestBackend.waitFor(() -> confirm.equals(latestMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the confirm button's work. 1001 is the request code of the purchase intent
        // sender.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // Results go straight to onActivityResult with that same 1001 code, in this order: a
        // cancel, then a purchase the backend refuses, then one it accepts.
        activity.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.the_upgrade_has_been_canceled), latestMessage());

        // The purchase data is JSON whose productId matches the subscription the store sells.
        Intent bought = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\""
                + activity.getString(R.string.shopSubscriptionID) + "\",\"purchaseToken\":\"token-1\"}");
        activity.onActivityResult(1001, Activity.RESULT_OK, bought);
        // Unlike the confirm text, the refusal and success messages have no space between the name
        // and the parenthesis.
        final String refused = "Quin(quin@example.com)" + activity.getString(R.string.could_not_be_upgraded_on_our_servers);
        TestBackend.waitFor(() -> refused.equals(latestMessage()));
        assertFalse(PlayerTable.hasProfessionalAccess(app));

        // The upgrade route is swapped for one answering 200 with BackendServer.fields(), and the
        // finally block restores the trackedUpgrade handler so later tests see the server's usual
        // route.
        server.route("POST", "api/v4/user/tracked-upgrade", request -> server.json(200, BackendServer.fields()));
        try {
            activity.onActivityResult(1001, Activity.RESULT_OK, bought);
            final String upgraded = "Quin(quin@example.com)" + activity.getString(R.string.has_been_successfully_upgraded);
            TestBackend.waitFor(() -> upgraded.equals(latestMessage()));
        } finally {
            server.route("POST", "api/v4/user/tracked-upgrade", request -> server.trackedUpgrade(request));
        }
        // Professional access and the post-upgrade view come only after the accepted upgrade.
        assertTrue(PlayerTable.hasProfessionalAccess(app));
        assertTrue(shown(activity, R.id.viewToShowAfterUpgrade));
    }
}
