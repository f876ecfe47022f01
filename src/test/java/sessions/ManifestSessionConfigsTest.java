/*
 * Robolectric tests of ManifestSessionConfigs, which reads three session settings from the
 * application's meta-data, and of SessionConfigs' value equality. The first test builds one
 * instance before any meta-data exists and another after a bundle is put into the package info, so
 * both cases come from one application.
 */
package sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import kotlin.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManifestSessionConfigsTest {

    @Test
    public void readsTheThreeSettingsFromApplicationMetaDataOrNull() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no meta-data, each of the three getters returns null.
        ManifestSessionConfigs absent = new ManifestSessionConfigs(app);
        assertNull(absent.getSessionEnabled());
        assertNull(absent.getSessionSamplingRate());
        assertNull(absent.getSessionRestartTimeout());

        Bundle metaData = new Bundle();
        metaData.putBoolean("firebase_sessions_enabled", false);
        metaData.putDouble("firebase_sessions_sampling_rate", 0.25);
        metaData.putInt("firebase_sessions_sessions_restart_timeout", 30);
        // Robolectric's shadow package manager exposes a mutable package info, and setting its
        // application meta-data here lets the instance built next see the bundle.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        ManifestSessionConfigs present = new ManifestSessionConfigs(app);
        assertEquals(Boolean.FALSE, present.getSessionEnabled());
        // A delta of 0 demands the exact double that was stored.
        assertEquals(0.25, present.getSessionSamplingRate(), 0);
        // Kotlin's Duration keeps 30 s as 30e9 ns shifted left by one (unit bit 0)
        assertEquals(Duration.class.getMethod("box-impl", long.class).invoke(null, 60_000_000_000L), present.getSessionRestartTimeout());
        // The boxed value prints as "30s", so the stored int 30 is read as seconds.
        assertEquals("30s", present.getSessionRestartTimeout().toString());
    }

    @Test
    public void sessionConfigsAreEqualByValue() {
        SessionConfigs a = new SessionConfigs(true, 0.5, 1800, 3600, 42L);
        SessionConfigs b = new SessionConfigs(true, 0.5, 1800, 3600, 42L);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Two all-null instances are equal too.
        assertEquals(new SessionConfigs(null, null, null, null, null), new SessionConfigs(null, null, null, null, null));
        // Each unequal case changes one field: the last, then the first, then the third, set to
        // null.
        assertNotEquals(a, new SessionConfigs(true, 0.5, 1800, 3600, 43L));
        assertNotEquals(a, new SessionConfigs(false, 0.5, 1800, 3600, 42L));
        assertNotEquals(a, new SessionConfigs(true, 0.5, null, 3600, 42L));
    }
}
