// Stand-in for the Play Store's in-app billing service (version 3), which cannot be had here: the
// service's interface as the app binds it. PlayStoreBilling is the stand-in service itself.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The store's billing calls. Replies carry "RESPONSE_CODE" (0 = OK) and the data asked for.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    /** Details of the products named in the bundle's "ITEM_ID_LIST", as JSON in "DETAILS_LIST". */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** The store's purchase screen for a product, as a PendingIntent in "BUY_INTENT". */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    /** The purchases the user owns, as JSON in "INAPP_PURCHASE_DATA_LIST". */
    Bundle getPurchases(int apiVersion, String packageName, String type,
                        String continuationToken) throws RemoteException;

    /** The service side: a local binder that hands itself out through asInterface. */
    abstract class Stub extends Binder implements IInAppBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind a binder, or null when there is none. */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface service = binder.queryLocalInterface(DESCRIPTOR);
            // Unlike a generated AIDL stub, which wraps a remote binder in a proxy, this gives
            // null for any binder from another process.
            return service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
