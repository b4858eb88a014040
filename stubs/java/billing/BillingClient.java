// Stand-in for the payment service (Alipay / WeChat Pay) of the SMS packages: every payment answers unpaid; only a test's own call to setPaidForTest(true) makes it answer paid.
package billing;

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
