/*
 * An immutable value pairing a possibly null Double change with a unit string, with field-wise
 * equality, hashing and a text form.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final /* data */ class PulseChange {

    public final Double value;
    public final String unit;

    public PulseChange(Double value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public PulseChange(Double value) {
        // The unit defaults to "%".
        this(value, "%");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PulseChange)) return false;

        PulseChange that = (PulseChange)other;

        // Intrinsics.areEqual is null-safe, so two null values compare equal.
        if (!Intrinsics.areEqual(value, that.value)) return false;
        if (!Intrinsics.areEqual(unit, that.unit)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // A null value hashes as 0, but unit is dereferenced directly, so hashCode needs a
        // non-null unit.
        result = result * 31 + (value == null ? 0 : value.hashCode());
        result = result * 31 + unit.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "PulseChange(value=" + value + ", unit=" + unit + ")";
    }
}
