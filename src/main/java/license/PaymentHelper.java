/*
 * The purchase code's market constants (product ids, request codes, purchase payloads, the hidden tap
 * codes) and its helpers over the market billing helpers. Array indexes are market codes:
 * 4 Cafe Bazaar, 5 Google Play, 8 Myket, 9 Charkhoone. No key material is kept here.
 */
package license;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import iab.BillingClient;
import iab.OwnedPurchase;
import iab.ProductCatalog;

public class PaymentHelper {

    // Product ids by discount level: 0 full price, 1 discount, 2 discount with a reagent code
    public static final String[] SMART_NAHJ_SKUS = {"smartnahj_full", "smartnahj_discount", "smartnahj_reagent"};
    public static final String[] PLAY_SKUS = {"smartnahj_full", "smartnahj_discount", "smartnahj_reagent"};
    public static final String[] MYKET_SKUS = {"smartnahj_full", "smartnahj_discount", "smartnahj_reagent"};
    public static final String[] PREMIUM_SKUS = {"smartnahj_full", "smartnahj_discount", "smartnahj_reagent"};

    // The markets' public keys: none is shipped
    public static final String[] publicKeys = {"-", "-", "-", "-", "-", "-", "-", "-", "-", "-"};

    public static final int[] requestCodes = {-1, -1, -1, -1, 1004, 1005, -1, -1, 1008, 1009};

    // Developer payloads sent with a market purchase
    public static final String[] placeholders = {"", "", "", "", "", "", "", "", "", ""};

    // Codes of the hidden tap (only "0"s are typed): the Myket code re-checks Myket purchases
    public static final String[] billCodes = {"-", "-", "-", "-", "000000000000", "-", "-", "-", "0000000", "-"};

    public static String[] readPlayPrices(ProductCatalog inventory) {
        return readPrices(inventory, PLAY_SKUS);
    }

    public static String[] readMyketPrices(ProductCatalog inventory) {
        return readPrices(inventory, MYKET_SKUS);
    }

    public static String[] readPremiumPrices(ProductCatalog inventory) {
        return readPrices(inventory, PREMIUM_SKUS);
    }

    public static void queryPlayProducts(BillingClient helper, ProductCatalog inventory) {
        consumeOwned(helper, inventory, PLAY_SKUS);
    }

    public static void queryMyketProducts(BillingClient helper, ProductCatalog inventory) {
        consumeOwned(helper, inventory, MYKET_SKUS);
    }

    public static void queryPremiumProducts(BillingClient helper, ProductCatalog inventory) {
        consumeOwned(helper, inventory, PREMIUM_SKUS);
    }

    // {label0, cost0, label1, cost1, label2, cost2}: the store's price text and its digits; "-" and "0" when the store gave none
    private static String[] readPrices(ProductCatalog inventory, String[] skus) {
        String[] prices = new String[skus.length * 2];
        for (int i = 0; i < skus.length; i++) {
            String price = inventory.getPrice(skus[i]);
            String cost = price == null ? "" : price.replaceAll("[^0-9]", "");
            prices[i * 2] = price == null ? "-" : price;
            prices[i * 2 + 1] = cost.length() == 0 ? "0" : cost;
        }
        return prices;
    }

    // Consumes the owned products, so that they can be bought again
    private static void consumeOwned(BillingClient helper, ProductCatalog inventory, String[] skus) {
        List<OwnedPurchase> owned = new ArrayList<>();
        for (String sku : skus) {
            if (inventory.hasPurchase(sku)) {
                owned.add(inventory.getPurchase(sku));
            }
        }
        Log.d("PaymentHelper", "owned products: " + owned.size());
        if (owned.isEmpty()) {
            return;
        }
        helper.consumeAsync(owned, (purchases, results) -> {
            for (int i = 0; i < purchases.size(); i++) {
                Log.d("PaymentHelper", purchases.get(i).getSku() + ": " + results.get(i));
            }
        });
    }
}
