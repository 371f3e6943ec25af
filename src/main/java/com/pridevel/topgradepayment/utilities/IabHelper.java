/*
 * Binds the store's in-app billing service, confirms that it supports subscriptions, and reads
 * subscription product details on a worker thread. startSetup has to finish with success before
 * queryInventoryAsync can do anything, because the query checks the setupDone flag, and only a
 * support reply of 0 sets that flag. Otherwise the listener gets an ERROR result and an empty
 * Inventory. The service and connection fields are shared by the binding callbacks, the worker
 * thread and dispose. dispose unbinds and clears setupDone, so later queries fail until setup runs
 * again.
 */
package com.pridevel.topgradepayment.utilities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's billing service (version 3): binds it, checks that subscriptions are
 * supported, and reads the subscriptions' details. Results arrive on the main thread.
 */
public class IabHelper {

    /**
     * Receives the outcome of startSetup, which is either a refused bind or the service's reply to
     * the subscription support check.
     */
    public interface IabSetupListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * An inventory passed with a failure result may be empty, or may hold only the entries read
     * before the error.
     */
    public interface QueryInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    /**
     * These are the codes the helper reports for failures it detects itself; 0 remains the success
     * code, as IabResult treats it.
     */
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ERROR = 6;

    private final Context context;
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * True only after the service answered 0 to the subscription support check; queries are
     * refused while it is false.
     */
    private boolean setupDone;

    /**
     * @param base64PublicKey The store's key for purchase signatures. This helper reads no
     *                        purchases, so it does not use it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    /**
     * Binds the store's service. A machine without the store fails the bind, and setup finishes
     * with a failure.
     */
    public void startSetup(final IabSetupListener listener) {
        // Kept in a field so dispose can unbind it; each startSetup call replaces it.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Starts as unavailable, so a null binder or a RemoteException ends in a failed
                // setup rather than a success.
                int response = BILLING_UNAVAILABLE;
                try {
                    if (service != null) {
                        response = service.isBillingSupported(3, context.getPackageName(), "subs");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // Only response 0 counts as success; a reply of 3, for example, leaves setupDone
                // false and is passed on as the failure code.
                setupDone = response == 0;
                listener.onIabSetupFinished(new IabResult(response,
                        setupDone ? "Setup successful." : "Billing service unavailable on device."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // Naming the package limits the bind to the store's own billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // A refused bind leaves nothing to unbind, so the connection is cleared and the listener
        // fails at once on the calling thread.
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Reads the details of the given subscriptions on a worker thread when querySkuDetails is
     * true; fails when setup has not succeeded.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
                                    final QueryInventoryListener listener) {
        // Tied to the main looper, so the listener runs on the main thread whichever thread called
        // this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                // Without completed setup the query is skipped, and an empty inventory comes back
                // with an ERROR result.
                if (!setupDone) {
                    result = new IabResult(ERROR, "Billing is not set up.");
                } else if (querySkuDetails) {
                    try {
                        Bundle query = new Bundle();
                        // The product ids go to the service under ITEM_ID_LIST as an ArrayList,
                        // which is the type the Bundle method takes.
                        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
                        Bundle reply = service.getSkuDetails(3, context.getPackageName(), "subs", query);
                        // A non-zero RESPONSE_CODE in the reply becomes the result's code, and the
                        // inventory stays empty.
                        if (reply.getInt("RESPONSE_CODE") != 0) {
                            result = new IabResult(reply.getInt("RESPONSE_CODE"), "Error reading the products.");
                        } else {
                            // Each DETAILS_LIST entry is one product's JSON. SkuDetails throws
                            // when productId or price is missing, which stops the loop and turns
                            // the result into an error.
                            for (String json : reply.getStringArrayList("DETAILS_LIST")) {
                                inventory.addSkuDetails(new SkuDetails("subs", json));
                            }
                        }
                    } catch (RemoteException | JSONException e) {
                        result = new IabResult(ERROR, "Error reading the products: " + e);
                    }
                }
                // Copied into a final local so that the posted Runnable can capture it.
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Works when the bind was refused or dispose already ran, because unbinding happens only while
     * a connection is held.
     */
    public void dispose() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        setupDone = false;
    }
}
