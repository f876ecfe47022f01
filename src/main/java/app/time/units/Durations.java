/*
 * Builds packed duration values that keep a magnitude shifted left one bit, with the lowest bit
 * marking the unit: 0 for nanoseconds, 1 for milliseconds. Small values stay in nanoseconds, and
 * larger ones drop to milliseconds, clamped to a fixed range.
 */
package app.time.units;

import kotlin.ranges.LongRange;
import kotlin.ranges.RangesKt;

public final class Durations {
    public static final long durationOfInt(int value, TimeScale unit) {
        // Units up to and including SECONDS in enum order convert straight to nanoseconds; coarser
        // units go through the bound check in durationOfLong.
        if (unit.compareTo(TimeScale.SECONDS) <= 0) {
            return packNanos(TimeUnitConversions.convertValueChecked(value, unit, TimeScale.NANOSECONDS));
        }
        return durationOfLong((long) value, unit);
    }

    public static final long fromRawBits(long value, int unitDiscriminator) {
        return packRaw(value, unitDiscriminator);
    }

    public static final long fromMillisValue(long value) {
        return packMillis(value);
    }

    public static final long fromNanosValue(long value) {
        return packNanos(value);
    }

    // the lowest bit holds the unit discriminator
    private static final long packRaw(long value, int unitDiscriminator) {
        // For example, value 5 with discriminator 1 gives 11.
        return PackedDuration.ofRaw((value << 1) + unitDiscriminator);
    }

    private static final long packMillis(long raw) {
        return PackedDuration.ofRaw((raw << 1) + 1L);
    }

    private static final long packNanos(long raw) {
        return PackedDuration.ofRaw(raw << 1);
    }

    /**
     * For example, 3 milliseconds gives 3000000.
     */
    private static final long millisToNanos(long millis) {
        return millis * 1000000;
    }

    public static final long durationOfLong(long value, TimeScale unit) {
        // values within this nanosecond bound are stored in nanoseconds, larger ones in milliseconds
        long maxNsInUnit = TimeUnitConversions.convertValueChecked(4611686018426999999L, TimeScale.NANOSECONDS, unit);
        // For example, with SECONDS the bound is 4611686018, so 5 seconds is within it and becomes
        // 5000000000 ns, packed as 10000000000.
        if (new LongRange(-maxNsInUnit, maxNsInUnit).contains(value)) {
            return packNanos(TimeUnitConversions.convertValueChecked(value, unit, TimeScale.NANOSECONDS));
        }
        return packMillis(RangesKt.coerceIn(TimeUnitConversions.convertValue(value, unit, TimeScale.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));
    }
}
