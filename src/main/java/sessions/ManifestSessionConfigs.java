/*
 * Reads session settings from the app's manifest meta-data once, at construction, and answers each
 * SessionConfigSource getter from that Bundle. A getter returns null when its key is absent, so
 * callers can tell "not set" from a set value. refresh has nothing to reload and defers to the
 * shared default.
 */
package sessions;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.time.Duration;
import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

public final class ManifestSessionConfigs implements SessionConfigSource {

    private static final Companion Companion = new Companion();
    private static final String ENABLED_KEY = "firebase_sessions_enabled";
    private static final String SAMPLING_RATE_KEY = "firebase_sessions_sampling_rate";
    private static final String SESSION_RESTART_TIMEOUT_KEY = "firebase_sessions_sessions_restart_timeout";

    private final Bundle metaData;


    public ManifestSessionConfigs(Context context) {
        Bundle metaData;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Without the GET_META_DATA flag, applicationInfo.metaData is not filled in. A
            // NameNotFoundException is rethrown undeclared instead of wrapped.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = applicationInfo.metaData;
            if (metaData == null) {
                // An app with no meta-data gets Bundle.EMPTY, so the getters can call containsKey
                // without a null check.
                metaData = Bundle.EMPTY;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw rethrow(e);
        }
        this.metaData = metaData;
    }

    @Override
    public Boolean getSessionEnabled() {
        if (this.metaData.containsKey(ENABLED_KEY)) {
            // Bundle.getBoolean returns false when the key holds a non-boolean value, so a wrongly
            // typed entry reads as disabled, not null.
            return Boolean.valueOf(this.metaData.getBoolean(ENABLED_KEY));
        }
        return null;
    }

    @Override
    public Double getSessionSamplingRate() {
        if (this.metaData.containsKey(SAMPLING_RATE_KEY)) {
            // Bundle.getDouble returns 0.0 when the stored value is not a Double, so a wrongly
            // typed rate reads as 0.0.
            return Double.valueOf(this.metaData.getDouble(SAMPLING_RATE_KEY));
        }
        return null;
    }

    @Override
    public Object refresh(Continuation<? super Unit> continuation) {
        return SessionConfigSource.Defaults.refresh(this, continuation);
    }

    @Override
    public Duration getSessionRestartTimeout() {
        if (this.metaData.containsKey(SESSION_RESTART_TIMEOUT_KEY)) {
            // Java code cannot name Duration's boxing method, box-impl, so it is called by reflection.
            try {
                // The value is read as an int count of seconds; for example, 1800 becomes a
                // 30-minute Duration. A non-int entry reads as 0 seconds.
                return (Duration) Duration.class.getMethod("box-impl", long.class).invoke(null, DurationKt.toDuration(this.metaData.getInt(SESSION_RESTART_TIMEOUT_KEY), DurationUnit.SECONDS));
            } catch (ReflectiveOperationException e) {
                throw rethrow(e);
            }
        }
        return null;
    }

    // Throws the given exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Declaring a RuntimeException return type lets callers write "throw rethrow(e)", so the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }

    private static final class Companion {
        private Companion() {
        }
    }

}
