/*
 * Stand-in for Cafe Bazaar's Poolakey billing SDK (not served by any registry): ConnectionCallback.
 * Part of a plain stand-in that answers UNPAID.
 */
package marketcallbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class ConnectionCallbacks {

    private Function0<Unit> connected;

    public void onConnected(Function0<Unit> block) {
        connected = block;
    }

    public void onFailed(Function1<Throwable, Unit> block) {
    }

    public void onDisconnected(Function0<Unit> block) {
    }

    /** Called by the stand-in client when it has connected. */
    public void connected() {
        if (connected != null) {
            connected.invoke();
        }
    }
}
