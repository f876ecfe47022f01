/*
 * Both methods convert a value between two TimeScale units through the unit objects returned by
 * toTimeUnit.
 */
package app.time.units;

class TimeUnitConversions {
    public static final long convertValue(long value, TimeScale sourceUnit, TimeScale targetUnit) {
        return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit());
    }

    public static final long convertValueChecked(long value, TimeScale sourceUnit, TimeScale targetUnit) {
        return targetUnit.toTimeUnit().convert(value, sourceUnit.toTimeUnit());
    }
}
