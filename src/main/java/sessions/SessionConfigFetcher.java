/*
 * Declares a suspending config fetch that takes request headers plus suspending callbacks for
 * success, which receives a JSONObject, and for failure, which receives a message string; the
 * trailing Continuation is how Kotlin suspension appears from Java.
 */
package sessions;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public interface SessionConfigFetcher {
    Object fetchConfigs(Map<String, String> headers,
            Function2<? super JSONObject, ? super Continuation<? super Unit>, ? extends Object> onSuccess,
            Function2<? super String, ? super Continuation<? super Unit>, ? extends Object> onFailure,
            Continuation<? super Unit> continuation);
}
