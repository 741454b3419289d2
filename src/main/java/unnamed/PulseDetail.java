/*
 * An immutable value for one market item: title, price, percentage changes over 1h, 24h, 7d and
 * 30d with their unit strings, the matching value lists, labels and three flags. Construction
 * follows Kotlin's default-argument pattern. The short constructor turns null arguments into a bit
 * mask, and the full constructor swaps each masked parameter for its default before storing it.
 * equals, hashCode and toString cover all 21 fields, and hashCode and toString also allow for a
 * label1h slot that is always null.
 */
package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class PulseDetail {
    public final String title;
    public final String price;
    public final Double pct1h;
    public final Double pct24h;
    public final Double pct7d;
    public final Double pct30d;
    public final List values1h;
    public final List values24h;
    public final List values7d;
    public final List values30d;
    public final String updatedRaw;
    public final String pct1hUnit;
    public final String pct24hUnit;
    public final String pct7dUnit;
    public final String pct30dUnit;
    public final String label24h;
    public final String label7d;
    public final String label30d;
    /**
     * stale has no default bit, so every caller sets it explicitly.
     */
    public final boolean stale;
    public final boolean closed;
    public final boolean supports1h;

    /** The Kotlin callers' form: a null updatedRaw or unit takes its default ("" and "%"). */
    public PulseDetail(String title, String price, Double pct24h, Double pct7d, Double pct30d, List values24h, List values7d, List values30d, String updatedRaw, Double pct1h, List values1h, String pct24hUnit, String pct7dUnit, String pct30dUnit, String label24h, String label30d, boolean stale, boolean closed, boolean supports1h) {
        // Only the bits for updatedRaw and the three units are ever set here; for example, a null
        // updatedRaw and a null pct7dUnit give 0x100 | 0x1000 = 0x1100. Through this form label7d
        // is therefore always "1Y", closed and supports1h keep the values passed, and values1h is
        // never defaulted.
        this(title, price, pct24h, pct7d, pct30d, values24h, values7d, values30d, updatedRaw, pct1h, values1h, pct24hUnit, pct7dUnit, pct30dUnit, label24h, label30d, stale, closed, supports1h,
                (updatedRaw == null ? 0x100 : 0) | (pct24hUnit == null ? 0x800 : 0) | (pct7dUnit == null ? 0x1000 : 0) | (pct30dUnit == null ? 0x2000 : 0));
    }

    public PulseDetail(
            String title, String price, Double pct24h, Double pct7d, Double pct30d,
            List values24h, List values7d, List values30d, String updatedRaw,
            Double pct1h, List values1h,
            String pct24hUnit, String pct7dUnit, String pct30dUnit,
            String label24h, String label30d,
            boolean stale, boolean closed, boolean supports1h, int defaults
    ) {
        // Each set bit of the mask selects the default value of the matching parameter
        if ((defaults & 0x400) != 0) {
            // Bit 0x400 replaces values1h with an empty list, and bit 0x200 further down sets
            // pct1h to null.
            values1h = CollectionsKt.emptyList();
        }
        if ((defaults & 0x800) != 0) {
            pct24hUnit = "%";
        }
        if ((defaults & 0x1000) != 0) {
            pct7dUnit = "%";
        }
        if ((defaults & 0x2000) != 0) {
            pct30dUnit = "%";
        }

        // These getClass calls throw on null, so title and the three unit strings must be non-null
        // by now. Because they run after the unit defaults, a null unit is accepted only when its
        // bit is set.
        title.getClass();
        pct24hUnit.getClass();
        pct7dUnit.getClass();
        pct30dUnit.getClass();

        if ((defaults & 0x100) != 0) {
            // The mask bits rise with parameter order, and 0x4000, 0x40000 and 0x80000 are never
            // read.
            updatedRaw = "";
        }
        if ((defaults & 0x200) != 0) {
            pct1h = null;
        }
        if ((defaults & 0x8000) != 0) {
            label24h = null;
        }
        // There is no label7d parameter, so the field is either "1Y" or, when bit 0x10000 is set,
        // null.
        String label7d = (defaults & 0x10000) != 0 ? null : "1Y";
        if ((defaults & 0x20000) != 0) {
            label30d = null;
        }
        // Bit 0x100000 forces closed to false, and bit 0x200000 forces supports1h to true.
        if ((defaults & 0x100000) != 0) {
            closed = false;
        }
        if ((defaults & 0x200000) != 0) {
            supports1h = true;
        }

        this.title = title;
        this.price = price;
        this.pct1h = pct1h;
        this.pct24h = pct24h;
        this.pct7d = pct7d;
        this.pct30d = pct30d;
        this.values1h = values1h;
        this.values24h = values24h;
        this.values7d = values7d;
        this.values30d = values30d;
        this.updatedRaw = updatedRaw;
        this.pct24hUnit = pct24hUnit;
        this.pct7dUnit = pct7dUnit;
        this.pct30dUnit = pct30dUnit;
        // pct1hUnit is not a parameter, so every instance stores "%".
        this.pct1hUnit = "%";
        this.label24h = label24h;
        this.label7d = label7d;
        this.label30d = label30d;
        this.stale = stale;
        this.closed = closed;
        this.supports1h = supports1h;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PulseDetail) {
                PulseDetail detail = (PulseDetail) other;
                // price, the lists, updatedRaw and the units are compared with their own equals,
                // while the nullable Doubles and labels go through null-tolerant areEqual; Double
                // equality treats NaN as equal to NaN and 0.0 as different from -0.0.
                if (Intrinsics.areEqual(this.title, detail.title)
                        && this.price.equals(detail.price)
                        && Intrinsics.areEqual(this.pct24h, detail.pct24h)
                        && Intrinsics.areEqual(this.pct7d, detail.pct7d)
                        && Intrinsics.areEqual(this.pct30d, detail.pct30d)
                        && this.values24h.equals(detail.values24h)
                        && this.values7d.equals(detail.values7d)
                        && this.values30d.equals(detail.values30d)
                        && this.updatedRaw.equals(detail.updatedRaw)
                        && Intrinsics.areEqual(this.pct1h, detail.pct1h)
                        && this.values1h.equals(detail.values1h)
                        && this.pct24hUnit.equals(detail.pct24hUnit)
                        && this.pct7dUnit.equals(detail.pct7dUnit)
                        && this.pct30dUnit.equals(detail.pct30dUnit)
                        && this.pct1hUnit.equals(detail.pct1hUnit)
                        && Intrinsics.areEqual(this.label24h, detail.label24h)
                        && Intrinsics.areEqual(this.label7d, detail.label7d)
                        && Intrinsics.areEqual(this.label30d, detail.label30d)
                        && this.stale == detail.stale
                        && this.closed == detail.closed
                        && this.supports1h == detail.supports1h) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each step multiplies the running value by 31, and a null Double or label adds 0 at its
        // step.
        int result = this.title.hashCode() * 31;
        int result1 = HashUtils.mixHash(this.price, result, 31);
        Double pct24h = this.pct24h;
        int result2 = (result1 + (pct24h == null ? 0 : pct24h.hashCode())) * 31;
        Double pct7d = this.pct7d;
        int result3 = (result2 + (pct7d == null ? 0 : pct7d.hashCode())) * 31;
        Double pct30d = this.pct30d;
        int result4 = (result3 + (pct30d == null ? 0 : pct30d.hashCode())) * 31;
        int result5 = (this.values24h.hashCode() + result4) * 31;
        int result6 = (this.values7d.hashCode() + result5) * 31;
        int result7 = (this.values30d.hashCode() + result6) * 31;
        int result8 = HashUtils.mixHash(this.updatedRaw, result7, 31);
        Double pct1h = this.pct1h;
        int result9 = (result8 + (pct1h == null ? 0 : pct1h.hashCode())) * 31;
        int result10 = (this.values1h.hashCode() + result9) * 31;
        int result11 = HashUtils.mixHash(this.pct24hUnit, result10, 31);
        int result12 = HashUtils.mixHash(this.pct7dUnit, result11, 31);
        int result13 = HashUtils.mixHash(this.pct30dUnit, result12, 31);
        int result14 = HashUtils.mixHash(this.pct1hUnit, result13, 31);
        String label24h = this.label24h;
        int result15 = (result14 + (label24h == null ? 0 : label24h.hashCode())) * 31;
        String label7d = this.label7d;
        int result16 = (result15 + (label7d == null ? 0 : label7d.hashCode())) * 31;
        String label30d = this.label30d;
        // 961 also covers the always-null label1h slot
        int result17 = (result16 + (label30d == null ? 0 : label30d.hashCode())) * 961;
        int result18 = (Boolean.hashCode(this.stale) + result17) * 31;
        int result19 = (Boolean.hashCode(this.closed) + result18) * 31;
        return Boolean.hashCode(this.supports1h) + result19;
    }

    @Override
    public String toString() {
        // label1h is printed as a literal null, matching the slot counted in hashCode.
        return "PulseDetail(title=" + this.title + ", price=" + this.price + ", pct24h=" + this.pct24h + ", pct7d=" + this.pct7d + ", pct30d=" + this.pct30d + ", values24h=" + this.values24h + ", values7d=" + this.values7d + ", values30d=" + this.values30d + ", updatedRaw=" + this.updatedRaw + ", pct1h=" + this.pct1h + ", values1h=" + this.values1h + ", pct24hUnit=" + this.pct24hUnit + ", pct7dUnit=" + this.pct7dUnit + ", pct30dUnit=" + this.pct30dUnit + ", pct1hUnit=" + this.pct1hUnit + ", label24h=" + this.label24h + ", label7d=" + this.label7d + ", label30d=" + this.label30d + ", label1h=null, stale=" + this.stale + ", closed=" + this.closed + ", supports1h=" + this.supports1h + ")";
    }
}
