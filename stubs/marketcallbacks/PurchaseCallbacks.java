/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): PurchaseCallback.
 * Part of a plain stand-in that answers UNPAID: a purchase result is always a cancelled purchase.
 */
package marketcallbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import marketentities.PurchaseInfo;

public class PurchaseCallbacks {

    private Function0<Unit> cancelled;

    public void onSucceeded(Function1<PurchaseInfo, Unit> block) {
    }

    public void onCancelled(Function0<Unit> block) {
        cancelled = block;
    }

    public void onFailed(Function1<Throwable, Unit> block) {
    }

    /** Called by the stand-in client: the purchase was cancelled. */
    public void cancelled() {
        if (cancelled != null) {
            cancelled.invoke();
        }
    }
}
