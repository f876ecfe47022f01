/*
 * Checks the memoising provider that DoubleCheck.of returns. A delegate runs once and its result,
 * null included, comes back on later calls. A null delegate is refused, and wrapping an already
 * wrapped provider returns that same provider. A delegate that re-enters its own wrapper and ends
 * with a different object raises IllegalStateException. The test also pins the exact messages of
 * two Preconditions helpers.
 */
package injection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import javax.inject.Provider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoubleCheckTest {

    @Test
    public void callsItsDelegateOnceAndReturnsTheSameInstanceAfter() {
        // A one-slot array lets the lambda count its calls, since a local int cannot be changed
        // from inside it.
        int[] calls = {0};
        Provider<Object> provider = DoubleCheck.of(() -> {
            calls[0]++;
            return new Object();
        });
        Object first = provider.get();
        assertSame(first, provider.get());
        assertEquals(1, calls[0]);

        // a null result is kept too
        Provider<Object> nothing = DoubleCheck.of(() -> {
            calls[0]++;
            return null;
        });
        assertNull(nothing.get());
        assertNull(nothing.get());
        // The counter is shared with the first provider, so 2 means the null-returning delegate
        // ran only once and the second get did not call it again.
        assertEquals(2, calls[0]);
    }

    @Test
    public void refusesNullDelegatesRewrapsNothingAndCatchesRecursiveDifferentResults() {
        assertThrows(NullPointerException.class, () -> DoubleCheck.of(null));
        Provider<Object> once = DoubleCheck.of(Object::new);
        assertSame(once, DoubleCheck.of(once));

        Provider<?>[] self = new Provider<?>[1];
        int[] depth = {0};
        // depth makes only the first run call get() again. That inner call finishes first with one
        // object, and the outer run then returns another, which the wrapper rejects as the
        // assertion below shows.
        self[0] = DoubleCheck.of(() -> {
            if (depth[0]++ == 0)
                self[0].get();
            return new Object();
        });
        assertThrows(IllegalStateException.class, () -> self[0].get());

        IllegalStateException unset = assertThrows(IllegalStateException.class,
                () -> Preconditions.requireSet(null, String.class));
        assertEquals("java.lang.String must be set", unset.getMessage());
        assertEquals("why", assertThrows(NullPointerException.class,
                () -> Preconditions.checkNotNull(null, "why")).getMessage());
    }
}
