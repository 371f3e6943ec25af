/*
 * Connects an Android activity to the Google Play in-app billing service and reports the price and
 * owned items for one product through a PaymentCallback. setup stores the callback, activity and
 * sku, binds the billing service, and starts an IabHelper. When the helper finishes setting up, it
 * queries the store for that sku and passes either the price or an error to the callback. purchase
 * and checkPurchases call the bound service directly, so they depend on onServiceConnected having
 * already run. release undoes both the binding and the helper.
 */
package com.pridevel.topgradepayment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.pridevel.topgradepayment.utilities.IabHelper;
import com.pridevel.topgradepayment.utilities.IabResult;
import com.pridevel.topgradepayment.utilities.Inventory;
import com.pridevel.topgradepayment.utilities.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayPayment implements PaymentClient {

    /**
     * Null until the bind completes and again after a disconnect; both values are set by the
     * connection callbacks below.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null service makes later billing calls throw into their catch blocks, and makes
            // release skip unbinding.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }
    };
    private IabHelper helper;
    private PaymentCallback listener;
    private String sku;
    private Activity activity;

    @Override
    public void setup(final PaymentCallback listener, Activity activity, String key, String sku, Context context) {
        this.listener = listener;
        this.activity = activity;
        this.sku = sku;

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Newer Android versions reject binding with an implicit service intent, so the Play Store
        // package is named explicitly.
        serviceIntent.setPackage("com.android.vending");
        // This returns before the connection exists, so the service field stays null until
        // onServiceConnected runs later.
        this.activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        helper = new IabHelper(context, key);

        final IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query and a product the store does not know both end in
                // onPurchaseInfoError, so the listener cannot tell them apart.
                if (result.isFailure()) {
                    listener.onPurchaseInfoError();
                } else {
                    SkuDetails details = inventory.getSkuDetails(GooglePlayPayment.this.sku);
                    if (details != null) {
                        listener.onPriceLoaded(details.getPrice());
                    } else {
                        listener.onPurchaseInfoError();
                    }
                }
            }
        };
        // The inventory query starts only from this completion callback, because the helper must
        // finish setting up before it can be queried; it asks about a one-element list holding the
        // configured sku.
        helper.startSetup(new IabHelper.IabSetupListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                List<String> skuList = new ArrayList<>();
                skuList.add(GooglePlayPayment.this.sku);
                helper.queryInventoryAsync(true, skuList, inventoryListener);
            }
        });
    }

    @Override
    public void purchase(String publicKey) {
        try {
            // The service must already be connected. Calling this too soon after setup
            // throws, which only prints a stack trace.
            Bundle buyIntentBundle = service.getBuyIntent(3, publicKey, sku, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // If the returned bundle has no BUY_INTENT, no purchase screen opens and the callback
            // hears nothing.
            if (pendingIntent != null) {
                // Request code 1001 tags the result delivered to the activity's onActivityResult;
                // the zeros give no flag mask, flag values or extra flags.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        // Skipped when the connection never came up or was lost, since the service is null then.
        if (service != null) {
            activity.unbindService(serviceConnection);
        }
        if (helper != null) {
            helper.dispose();
        }
        // Setting helper to null makes a repeat release skip helper.dispose().
        helper = null;
    }

    @Override
    public void checkPurchases(String continuationToken, String publicKey) {
        try {
            // Returns one page of owned in-app items; the bundle is passed unread to
            // onBillingReady, which must handle any continuation token for further pages.
            Bundle ownedItems = service.getPurchases(3, publicKey, "inapp",
                    continuationToken);
            listener.onBillingReady(ownedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getDescription() {
        return "Trying to connect to Google Play...";
    }
}
