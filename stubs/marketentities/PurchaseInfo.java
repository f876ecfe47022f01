/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): PurchaseInfo.
 * Part of a plain stand-in that answers UNPAID: the client makes these only for a test's own owned products.
 */
package marketentities;

public class PurchaseInfo {

    private final String productId;
    private final String purchaseToken;

    public PurchaseInfo(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    // Kotlin data-class form, as the callers search it for "productId=<sku>,"
    @Override
    public String toString() {
        return "PurchaseInfo(productId=" + productId + ", purchaseToken=" + purchaseToken + ")";
    }
}
