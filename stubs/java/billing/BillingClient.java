package billing;

/**
 * Billing stand-in for the payment service (Alipay / WeChat Pay). No payment can be made here:
 * every payment answers unpaid. Only a test's own call to setPaidForTest(true) makes it answer paid.
 */
public class BillingClient {
    private static boolean paidForTest = false;

    /** For tests only: makes the following payments answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * Pays amount (yuan) with payType ("alipay" or "wxpay").
     *
     * @return true when the payment is made
     */
    public boolean pay(String payType, String amount) {
        return paidForTest;
    }
}
