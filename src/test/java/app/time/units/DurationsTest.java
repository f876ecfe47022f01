/*
 * Checks Durations against Kotlin's Duration for every TimeScale by comparing packed long values.
 * The values include zero, negatives and extremes such as Long.MAX_VALUE / 3 and Long.MIN_VALUE +
 * 1. The second test fixes the raw layout: the value is shifted left one bit, and the lowest bit
 * is 0 for nanoseconds and 1 for milliseconds.
 */
package app.time.units;

import static org.junit.Assert.assertEquals;

import kotlin.time.DurationKt;
import kotlin.time.DurationUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DurationsTest {

    @Test
    public void packsDurationsLikeKotlinsDuration() {
        long[] values = {0, 1, -7, 1500, 123_456_789_012L, 4_611_686_018_427L, Long.MAX_VALUE / 3, Long.MIN_VALUE + 1};
        for (TimeScale unit : TimeScale.values()) {
            // Each TimeScale constant must share its name with a DurationUnit constant, or valueOf
            // throws.
            DurationUnit kotlinUnit = DurationUnit.valueOf(unit.name());
            for (long value : values)
                assertEquals(unit + " " + value, DurationKt.toDuration(value, kotlinUnit), Durations.durationOfLong(value, unit));
            for (int value : new int[]{1, -3, Integer.MAX_VALUE})
                assertEquals(unit + " " + value, DurationKt.toDuration(value, kotlinUnit), Durations.durationOfInt(value, unit));
        }
    }

    @Test
    public void rawValuesCarryTheirUnitInTheLowestBit() {
        // Worked layout: nanos 3 gives 3 << 1 = 6, millis 3 gives 6 | 1 = 7, and fromRawBits(5, 1)
        // gives 10 | 1 = 11.
        assertEquals(6, Durations.fromNanosValue(3));
        assertEquals(7, Durations.fromMillisValue(3));
        assertEquals(11, Durations.fromRawBits(5, 1));
        assertEquals(Durations.durationOfLong(3, TimeScale.NANOSECONDS), Durations.fromNanosValue(3));
        assertEquals(Durations.durationOfLong(Long.MAX_VALUE / 2, TimeScale.MILLISECONDS), Durations.fromMillisValue(Long.MAX_VALUE / 2));
    }
}
