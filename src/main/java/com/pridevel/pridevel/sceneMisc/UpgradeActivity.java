/*
 * Sells a professional subscription and upgrades the current player's account once a purchase
 * succeeds. onCreate picks the brief to show, sets up the shared billing client with the
 * subscription product id and a key from resources, and shows either the pre- or post-upgrade
 * view. When the client reports a price, the purchase button is wired to confirmUpgrade, which
 * loads the current player into playerCursor and starts the purchase. The result arrives in
 * onActivityResult, and upgradeAccount then verifies the token on a worker thread, marks the
 * player professional and updates the UI. playerCursor is shared state: confirmUpgrade must fill
 * it before upgradeAccount reads it, and onDestroy closes it.
 */
package com.pridevel.pridevel.sceneMisc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridevel.pridevel.R;
import com.pridevel.pridevel.account.PlayerTable;
import com.pridevel.pridevel.account2.AccountService;
import com.pridevel.pridevel.data.listener.ProgressListener;
import com.pridevel.pridevel.data.listener.ProgressNotifier;
import com.pridevel.pridevel.application.BaseActivity;
import com.pridevel.pridevel.application.PaymentType;
import com.pridevel.pridevel.sceneOnlineResources.login.AccountDialogHelper;
import com.pridevel.topgradepayment.PaymentCallback;
import com.pridevel.topgradepayment.PaymentProvider;
import com.pridevel.topgradepayment.PaymentClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeActivity extends BaseActivity implements ProgressListener, PaymentCallback {

    /**
     * Obtained once per activity instance and used for setup, purchase and release, so all billing
     * calls in this screen go through one client.
     */
    PaymentClient billingClient = PaymentProvider.getClient();
    /**
     * Read from resources in onCreate and compared with the productId in the purchase result, so
     * only this subscription can trigger an account upgrade.
     */
    String subscriptionProductId;
    AccountService purchaseVerifier;
    /**
     * Assigned by confirmUpgrade, read later by the upgradeAccount worker thread, and closed in
     * onDestroy if it was ever opened.
     */
    Cursor playerCursor;
    LinearLayout beforeUpgradeView;
    CardView afterUpgradeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        purchaseVerifier = new AccountService(getApplicationContext());
        subscriptionProductId = (getResources().getString(R.string.shopSubscriptionID));
        setContentView(R.layout.activity_shop);

        View languageOnly = findViewById(R.id.languageLearningBrief);
        View standardBrief = findViewById(R.id.standardBrief);
        // Exactly one of the two briefs stays visible, chosen by the payment type.
        if (PaymentType.isLanguagesPayment()) {
            languageOnly.setVisibility(View.VISIBLE);
            standardBrief.setVisibility(View.GONE);
        } else {
            languageOnly.setVisibility(View.GONE);
            standardBrief.setVisibility(View.VISIBLE);
        }

        // Below API 21 the indeterminate spinner is tinted green_mid with SRC_IN so it keeps the
        // app colour.
        if (Build.VERSION.SDK_INT < 21) {
            ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(progressBar.getContext()
                            .getResources().getColor(R.color.green_mid), PorterDuff.Mode.SRC_IN);
        }
        TextView extraText = (TextView) findViewById(R.id.textView5);
        extraText.setText(billingClient.getDescription());

        beforeUpgradeView = (LinearLayout) findViewById(R.id.viewToShowBeforeUpgrade);
        afterUpgradeView = (CardView) findViewById(R.id.viewToShowAfterUpgrade);

        String base64key = getResources().getString(R.string.base64);
        // This activity is passed twice; as a PaymentCallback it later receives onBillingReady,
        // onPriceLoaded and onPurchaseInfoError.
        billingClient.setup(this, this, base64key, subscriptionProductId,
                getApplicationContext());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
        }

        // The starting view comes from stored access, so a player who is already professional sees
        // the post-upgrade card immediately.
        if (PlayerTable.hasProfessionalAccess(getApplicationContext())) {

            beforeUpgradeView.setVisibility(View.GONE);
            afterUpgradeView.setVisibility(View.VISIBLE);
        } else {
            beforeUpgradeView.setVisibility(View.VISIBLE);
            afterUpgradeView.setVisibility(View.GONE);
        }
        // Registered so onProgress can reopen the confirmation flow; onDestroy removes the
        // registration.
        ProgressNotifier.addListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow acts exactly like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ProgressNotifier.removeListener(this);
        // Billing is released and the cursor closed after the listener is removed, so no later
        // notification reaches a finished activity.
        billingClient.release();
        if (playerCursor != null) {
            playerCursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only results for request code 1001 are handled; any other request code is ignored here.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // The extra holds JSON with productId and purchaseToken; a missing key throws
                // JSONException and shows the failure dialog, while a different productId does
                // nothing.
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String productId = jo.getString("productId");
                    String purchaseToken = jo.getString("purchaseToken");
                    if (productId.equals(subscriptionProductId)) {
                        upgradeAccount(purchaseToken);
                    }
                } catch (JSONException e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
                    builder.setTitle(R.string.upgrade_failed);
                    builder.setMessage(R.string.upgrade_failed_please_contact_us_for_further_assistance);
                    builder.setNegativeButton(R.string.close, null);
                    builder.show();
                }
            }  else if (resultCode == RESULT_CANCELED) {
                // On cancel the user is told, and the purchase button comes back in place of the
                // spinner.
                AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
                builder.setTitle(R.string.upgrade_canceled);
                builder.setMessage(R.string.the_upgrade_has_been_canceled);
                builder.setNegativeButton(R.string.close, null);
                builder.show();
                setPurchaseInProgress(false);
            }
        }
    }

    @Override
    public void onPurchaseInfoError() {
        // The button is restored before the error dialog, so the user can try again after closing
        // it.
        setPurchaseInProgress(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
        builder.setTitle(R.string.Error);
        builder.setMessage(R.string.there_was_a_problem_getting_the_in_app_purchase_info);
        builder.setNegativeButton(R.string.close, null);
        builder.show();
    }

    @Override
    public void onPriceLoaded(String price) {
        // The loading layout is swapped for the loaded layout. The "[price]" placeholder is
        // replaced, so with price "1.99" the text shows "1.99" where the placeholder stood.
        findViewById(R.id.loadingLayout).setVisibility(View.GONE);
        findViewById(R.id.linearLayoutGooglePlayLoaded).setVisibility(View.VISIBLE);
        TextView textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewPrice.setText(getString(R.string.unlock_all_the_benefits_of_a_professional_account_for_the_price_of_a_coffee_only_price_month).
                replace("[price]", price));
        // The click listener is attached only here, so a purchase cannot start before a price has
        // arrived.
        findViewById(R.id.purchaseButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmUpgrade();
            }
        });
    }

    private void confirmUpgrade() {
        // The cursor is fetched again on every call and kept in the field, because upgradeAccount
        // reads the same row after the purchase returns.
        playerCursor = PlayerTable.getCurrentPlayerCursor();
        // With no cursor, or a cursor with no rows, there is no current player, so the account
        // prompt is shown instead of the purchase.
        if (playerCursor != null) {
            if (playerCursor.moveToFirst()) {
                String playerName =
                        playerCursor.getString(playerCursor.getColumnIndex("player_name"));
                String playerEmail =
                        playerCursor.getString(playerCursor.getColumnIndex("player_email"));
                AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
                builder.setTitle(R.string.account_upgrade);
                // Name and email come from the first row, so the user confirms which account will
                // receive the upgrade.
                builder.setMessage(playerName + " (" +
                        playerEmail + ")" +
                        getString(R.string.will_be_upgraded_to_a_professional_account));
                builder.setPositiveButton(getString(R.string.upgrade_no_space),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Hides the button before purchasing so a second tap cannot start
                                // another purchase while this one is pending.
                                setPurchaseInProgress(true);
                                billingClient.
                                        purchase(getPackageName());
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel), null);
                builder.show();
            } else {
                showAccountPrompt();
            }
        } else {
            showAccountPrompt();
        }
    }

    /**
     * Keeps the purchase button and progress bar mutually exclusive: exactly one of them is
     * visible.
     */
    private void setPurchaseInProgress(Boolean inProgress) {
        if (inProgress) {
            findViewById(R.id.purchaseButton).setVisibility(View.GONE);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.purchaseButton).setVisibility(View.VISIBLE);
            findViewById(R.id.progressBar).setVisibility(View.GONE);
        }
    }

    private void showAccountPrompt() {
        AccountDialogHelper helper = new AccountDialogHelper(getFragmentManager(), getBaseContext());
        helper.showAccountDialog(this);
    }

    /**
     * Billing readiness only brings back the purchase button; the bundle is not used.
     */
    @Override
    public void onBillingReady(Bundle reedemerAppInfo) {
        setPurchaseInProgress(false);
    }

    public void upgradeAccount(final String purchaseToken) {
        final UpgradeActivity activity = this;
        // The verifier call and database write run on a new thread, and the results are posted
        // back because views may only be changed on the main thread.
        new Thread() {
            public void run() {
                // These reads rely on playerCursor still being on the row that confirmUpgrade
                // moved to with moveToFirst.
                String remoteId =
                        playerCursor.getString(playerCursor.getColumnIndex("player_remote_id"));
                String id =
                        playerCursor.getString(playerCursor.getColumnIndex("_id"));
                final String playerName =
                        playerCursor.getString(playerCursor.getColumnIndex("player_name"));
                final String playerEmail =
                        playerCursor.getString(playerCursor.getColumnIndex("player_email"));

                final Boolean upgraded = purchaseVerifier.trackUpgrade(remoteId, purchaseToken);
                // Boolean.TRUE.equals writes the professional flag only when the verifier returns
                // exactly TRUE.
                if (Boolean.TRUE.equals(upgraded)) {
                    PlayerTable.setProfessional(activity, id, true);
                }
                // The dialog and view changes below go through runOnUiThread for the main-thread
                // rule noted above.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The spinner is cleared whether the upgrade succeeded or failed.
                        setPurchaseInProgress(false);
                        if (upgraded) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
                            builder.setTitle(getString(R.string.account_upgrade));
                            builder.setMessage(playerName + "(" + playerEmail + ")" +
                                    getString(R.string.has_been_successfully_upgraded));
                            builder.setNegativeButton(R.string.close, null);
                            builder.show();
                            // Switches to the same post-upgrade view that onCreate shows for
                            // players who are already professional.
                            LinearLayout beforeUpgradeView = (LinearLayout) findViewById(R.id.viewToShowBeforeUpgrade);
                            CardView afterUpgradeView = (CardView) findViewById(R.id.viewToShowAfterUpgrade);
                            beforeUpgradeView.setVisibility(View.GONE);
                            afterUpgradeView.setVisibility(View.VISIBLE);
                        } else {
                            // On failure the player is told the upgrade did not complete, and the
                            // pre-upgrade view stays visible.
                            AlertDialog.Builder builder = new AlertDialog.Builder(UpgradeActivity.this);
                            builder.setTitle(getString(R.string.upgrade_failed));
                            builder.setMessage(playerName + "(" + playerEmail + ")" +
                                    getString(R.string.could_not_be_upgraded_on_our_servers));
                            builder.setNegativeButton(R.string.close, null);
                            builder.show();
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * Any ProgressNotifier event re-runs confirmUpgrade, which re-reads the current player and
     * shows the confirmation or account prompt again.
     */
    @Override
    public void onProgress() {
        confirmUpgrade();
    }
}
