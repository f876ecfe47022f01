/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): PurchaseIntentCallback.
 * Part of a plain stand-in that answers UNPAID: a purchase flow never begins.
 */
package marketcallbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class PurchaseIntentCallbacks {

    private Function1<Throwable, Unit> failed;

    public void onFlowBegan(Function0<Unit> block) {
    }

    public void onFailed(Function1<Throwable, Unit> block) {
        failed = block;
    }

    /** Called by the stand-in client: the purchase flow failed to begin. */
    public void failed(Throwable error) {
        if (failed != null) {
            failed.invoke(error);
        }
    }
}
