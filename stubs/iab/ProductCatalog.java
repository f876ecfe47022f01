/*
 * Stand-in for the IabHelper sample billing code (Inventory), copied for Google Play, Myket and Charkhoone
 * and served by no registry. Part of a plain stand-in that answers UNPAID: it holds no owned product unless
 * a test put one in BillingClient.testOwnedPurchases, and no store prices.
 */
package iab;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductCatalog {

    private final Map<String, OwnedPurchase> purchases = new LinkedHashMap<>();

    void addPurchase(OwnedPurchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public OwnedPurchase getPurchase(String sku) {
        return purchases.get(sku);
    }

    // The store's price text of a product; null when the store gave no details (always, in this stand-in)
    public String getPrice(String sku) {
        return null;
    }
}
