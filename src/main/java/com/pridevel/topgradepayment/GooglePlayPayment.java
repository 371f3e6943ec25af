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
import com.pridevel.topgradepayment.utilities.Purchase;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayPayment implements PaymentProcessor {

    private IInAppBillingService service;
    /**
     * The binding is asynchronous, so service stays null until onServiceConnected runs.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // A null service makes later billing calls throw into their catch blocks, and makes
            // dispose skip unbinding.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder ser) {
            service = IInAppBillingService.Stub.asInterface(ser);
        }
    };
    private IabHelper helper;
    private PurchaseListener listener;
    private String sku;
    private Activity activity;

    @Override
    public void initialize(final PurchaseListener listener, Activity activity, String key, String sku, Context context) {
        this.listener = listener;
        this.activity = activity;
        this.sku = sku;

        // Android requires an explicit package for bindService, so the intent is pinned to the
        // Play Store package.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        this.activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        helper = new IabHelper(context, key);

        final IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                // A failed query and a missing purchase both end in onError, so the listener
                // cannot tell them apart.
                if (result.isFailure()) {
                    listener.onError();
                } else {
                    Purchase purchase = inventory.getPurchase(GooglePlayPayment.this.sku);
                    if (purchase != null) {
                        String token = purchase.getToken();
                        listener.onPurchaseFound(token);
                    } else {
                        listener.onError();
                    }
                }
            }
        };
        // The inventory is queried only after setup finishes, and only for the single configured
        // sku.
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
    public void launchPurchaseFlow(String publicKey) {
        try {
            // The service must already be connected. Calling this too soon after initialize
            // throws, which only prints a stack trace.
            Bundle buyIntentBundle = service.getBuyIntent(3, publicKey, sku, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                // The outcome arrives in the activity's onActivityResult with request code 1001.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        if (service != null) {
            activity.unbindService(serviceConnection);
        }
        if (helper != null) {
            helper.dispose();
        }
        // Setting helper to null makes a repeat dispose skip helper.dispose().
        helper = null;
    }

    @Override
    public void checkPurchases(String continuationToken, String publicKey) {
        try {
            Bundle ownedItems = service.getPurchases(3, publicKey, "inapp",
                    continuationToken);
            // The listener receives the raw bundle and handles any paging itself.
            listener.onBundleReceived(ownedItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getConnectingMessage() {
        return "Trying to connect to Google Play...";
    }
}
