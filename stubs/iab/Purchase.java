/*
 * Stand-in for the IabHelper sample billing code (IabResult; named "Purchase" by the callers), copied for
 * Google Play, Myket and Charkhoone and served by no registry. Part of a plain stand-in that answers UNPAID.
 */
package iab;

public class Purchase {

    private final int response;
    private final String message;

    public Purchase(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isFailure() {
        return response != BillingClient.BILLING_RESPONSE_RESULT_OK;
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
