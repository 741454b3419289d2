/*
 * Immutable result of BidiFormat.formatAmount: the text to show, an optional exact text, and flags
 * for the compact and missing cases.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class RateoFormattedAmount {
    public final RateoFormattedText display;
    /**
     * Set only when display holds the compact billions/trillions form; otherwise null.
     */
    public final RateoFormattedText exact;
    public final boolean isCompact;
    /**
     * True for null, zero or negative amounts, whose display is an em dash.
     */
    public final boolean isMissing;

    public RateoFormattedAmount(RateoFormattedText display, RateoFormattedText exact, boolean isCompact, boolean isMissing) {
        this.display = display;
        this.exact = exact;
        this.isCompact = isCompact;
        this.isMissing = isMissing;
    }

    @Override  // java.lang.Object
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof RateoFormattedAmount)) {
            return false;
        }
        if(!this.display.equals(((RateoFormattedAmount)other).display)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.exact, ((RateoFormattedAmount)other).exact)) {
            return false;
        }
        return this.isCompact == ((RateoFormattedAmount)other).isCompact ? this.isMissing == ((RateoFormattedAmount)other).isMissing : false;
    }

    @Override  // java.lang.Object
    public int hashCode() {
        RateoFormattedText exactText = this.exact;
        // Folds display, exact (0 when null), isCompact and isMissing with multiplier 31, matching
        // the fields used by equals.
        return Boolean.hashCode(this.isMissing) + (Boolean.hashCode(this.isCompact) + ((this.display.hashCode() * 0x1F + (exactText == null ? 0 : exactText.hashCode())) * 0x1F)) * 0x1F;
    }

    @Override  // java.lang.Object
    public String toString() {
        return "RateoFormattedAmount(display=" + this.display + ", exact=" + this.exact + ", isCompact=" + this.isCompact + ", isMissing=" + this.isMissing + ")";
    }
}
