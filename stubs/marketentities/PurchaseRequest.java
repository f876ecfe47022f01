/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): PurchaseRequest.
 * Part of a plain stand-in that answers UNPAID.
 */
package marketentities;

public class PurchaseRequest {

    public final String productId;
    public final int requestCode;
    public final String payload;
    public final String dynamicPriceToken;

    public PurchaseRequest(String productId, int requestCode, String payload, String dynamicPriceToken) {
        this.productId = productId;
        this.requestCode = requestCode;
        this.payload = payload;
        this.dynamicPriceToken = dynamicPriceToken;
    }
}
