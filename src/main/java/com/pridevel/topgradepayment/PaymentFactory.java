package com.pridevel.topgradepayment;

public class PaymentFactory {

    /**
     * Each call returns a new Google Play processor, and the caller must dispose it.
     */
    public static PaymentProcessor createProcessor() {
        return new GooglePlayPayment();
    }

    public static String getGatewayName() {
        return "G";
    }
}
