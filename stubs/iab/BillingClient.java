/*
 * Stand-in for the IabHelper sample billing code (In-app Billing v3 helper), copied by the app for Google
 * Play, Myket and Charkhoone and served by no registry; one class serves all three markets.
 * It answers UNPAID: setup succeeds, the inventory holds nothing owned, a purchase flow fails (billing
 * unavailable). It makes no key check and unlocks nothing.
 */
package iab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /** Test hook only (no app code or setting sets it): sku -> purchase token that inventory queries report as owned. */
    public static final Map<String, String> testOwnedPurchases = new LinkedHashMap<>();

    public interface SetupListener {
        void onSetupFinished(Purchase result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(Purchase result, ProductCatalog inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(Purchase result, OwnedPurchase info);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<OwnedPurchase> purchases, List<Purchase> results);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean setupDone = false;
    private boolean asyncInProgress = false;
    private boolean disposed = false;

    public BillingClient(Context context, String base64PublicKey) {
    }

    // Answers later on the main thread, as the market service would
    public void startSetup(final SetupListener listener) {
        handler.post(() -> {
            if (disposed) {
                return;
            }
            setupDone = true;
            listener.onSetupFinished(new Purchase(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        });
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final ProductCatalog inventory = new ProductCatalog();
        for (Map.Entry<String, String> owned : testOwnedPurchases.entrySet()) {
            inventory.addPurchase(new OwnedPurchase(owned.getKey(), owned.getValue(), ""));
        }
        asyncInProgress = true;
        handler.post(() -> {
            asyncInProgress = false;
            if (!disposed) {
                listener.onQueryInventoryFinished(new Purchase(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        listener.onIabPurchaseFinished(new Purchase(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable in this build."), null);
    }

    // No purchase flow is ever started, so no activity result is this helper's
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void consumeAsync(final List<OwnedPurchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final List<Purchase> results = new ArrayList<>();
        for (OwnedPurchase purchase : purchases) {
            testOwnedPurchases.remove(purchase.getSku());
            results.add(new Purchase(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        }
        handler.post(() -> listener.onConsumeMultiFinished(purchases, results));
    }

    public void dispose() {
        disposed = true;
        setupDone = false;
    }
}
