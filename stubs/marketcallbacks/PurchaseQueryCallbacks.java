/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): PurchaseQueryCallback.
 * Part of a plain stand-in that answers UNPAID.
 */
package marketcallbacks;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import marketentities.PurchaseInfo;

public class PurchaseQueryCallbacks {

    private Function1<List<PurchaseInfo>, Unit> succeeded;
    private Function1<Throwable, Unit> failed;

    public void onSucceeded(Function1<List<PurchaseInfo>, Unit> block) {
        succeeded = block;
    }

    public void onFailed(Function1<Throwable, Unit> block) {
        failed = block;
    }

    /** Called by the stand-in client with the purchased products. */
    public void succeeded(List<PurchaseInfo> purchases) {
        if (succeeded != null) {
            succeeded.invoke(purchases);
        }
    }

    /** Called by the stand-in client when the query cannot run. */
    public void failed(Throwable error) {
        if (failed != null) {
            failed.invoke(error);
        }
    }
}
