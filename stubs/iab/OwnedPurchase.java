/*
 * Stand-in for the IabHelper sample billing code (its Purchase: an owned product), copied for Google Play,
 * Myket and Charkhoone and served by no registry. Part of a plain stand-in that answers UNPAID: the client
 * makes these only for a test's own owned products.
 */
package iab;

public class OwnedPurchase {

    private final String sku;
    private final String token;
    private final String developerPayload;

    public OwnedPurchase(String sku, String token, String developerPayload) {
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
