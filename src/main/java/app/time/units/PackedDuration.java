package app.time.units;

/**
 * A packed duration is a plain long (see Durations); ofRaw takes the packed bits as they are.
 */
public final class PackedDuration {
    private PackedDuration() {
    }

    public static long ofRaw(long rawValue) {
        return rawValue;
    }
}
