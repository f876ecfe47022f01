package sessions;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

public interface SessionConfigSource {

    // Default refresh: there is nothing to reload, so it completes at once.
    public static final class Defaults {
        public static Object refresh(SessionConfigSource sessionConfigSource, Continuation<? super Unit> continuation) {
            return Unit.INSTANCE;
        }
    }

    Boolean getSessionEnabled();

    Double getSessionSamplingRate();

    Duration getSessionRestartTimeout();

    Object refresh(Continuation<? super Unit> continuation);
}
