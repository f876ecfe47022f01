// Stand-in for the box of kotlin.time.Duration (a Kotlin value class over a raw long, which Java code cannot
// construct). Only what the sessions code uses: boxing a raw duration and equality by value.
package q7;

public final class a_2 {
    private final long rawValue;

    private a_2(long rawValue) {
        this.rawValue = rawValue;
    }

    // Boxes a raw Duration value.
    public static a_2 l(long rawValue) {
        return new a_2(rawValue);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof a_2 && ((a_2) other).rawValue == rawValue;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(rawValue);
    }
}
