package com.pridevel.topgradepayment;

public class PaymentProvider {

    /**
     * Each call returns a new Google Play client, and the caller must release it.
     */
    public static PaymentClient getClient() {
        return new GooglePlayPayment();
    }

    /**
     * Returns a fixed name, whatever client getClient hands out.
     */
    public static String getGatewayName() {
        return "G";
    }
}
