/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (its Payment class), which no registry serves.
 * It answers UNPAID: it connects, a query of purchased products finds none, a purchase flow fails to
 * begin and a purchase result is a cancelled purchase. It makes no key check and unlocks nothing.
 */
package marketbilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import marketcallbacks.ConnectionCallbacks;
import marketcallbacks.PurchaseCallbacks;
import marketcallbacks.PurchaseIntentCallbacks;
import marketcallbacks.PurchaseQueryCallbacks;

import marketentities.PurchaseInfo;
import marketentities.PurchaseRequest;
import paymentconfig.ServiceConfig;

public class BillingClient {

    /** Test hook only (no app code or setting sets it): productId -> purchaseToken that queries report as purchased. */
    public static final Map<String, String> testOwnedPurchases = new LinkedHashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingService service = new BillingService();

    public BillingClient(Context context, ServiceConfig config) {
    }

    // Connects later on the main thread, as the market service would
    public BillingService connect(Function1<ConnectionCallbacks, Unit> callback) {
        final ConnectionCallbacks callbacks = new ConnectionCallbacks();
        callback.invoke(callbacks);
        handler.post(() -> {
            if (service.closed) {
                return;
            }
            service.setState(ConnectionStatus.State.CONNECTED);
            callbacks.connected();
        });
        return service;
    }

    public void getPurchasedProducts(Function1<PurchaseQueryCallbacks, Unit> callback) {
        final PurchaseQueryCallbacks callbacks = new PurchaseQueryCallbacks();
        callback.invoke(callbacks);
        final List<PurchaseInfo> purchases = new ArrayList<>();
        for (Map.Entry<String, String> owned : testOwnedPurchases.entrySet()) {
            purchases.add(new PurchaseInfo(owned.getKey(), owned.getValue()));
        }
        handler.post(() -> {
            if (service.getState() == ConnectionStatus.State.CONNECTED) {
                callbacks.succeeded(purchases);
            } else {
                callbacks.failed(new IllegalStateException("Not connected to the market"));
            }
        });
    }

    public void purchaseProduct(Activity activity, PurchaseRequest request, Function1<PurchaseIntentCallbacks, Unit> callback) {
        final PurchaseIntentCallbacks callbacks = new PurchaseIntentCallbacks();
        callback.invoke(callbacks);
        handler.post(() -> callbacks.failed(new IllegalStateException("No market billing in this build")));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Function1<PurchaseCallbacks, Unit> callback) {
        final PurchaseCallbacks callbacks = new PurchaseCallbacks();
        callback.invoke(callbacks);
        callbacks.cancelled();
    }
}
