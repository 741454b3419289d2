/*
 * Immutable value pair of a latest string and a charts string, plus a flag for whether a fallback
 * was used.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class PresentationPair {
    public final String charts;
    public final String latest;
    public final boolean usedFallback;

    /**
     * The constructor takes latest before charts, the reverse of field order, so swapped string
     * arguments still compile.
     */
    public PresentationPair(String latest, String charts, boolean usedFallback) {
        super();
        this.latest = latest;
        this.charts = charts;
        this.usedFallback = usedFallback;
    }

    @Override  // java.lang.Object
    public boolean equals(Object other) {
        if(this == other) {
            return true;
        }
        if(!(other instanceof PresentationPair)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.latest, ((PresentationPair)other).latest)) {
            return false;
        }
        if(!Intrinsics.areEqual(this.charts, ((PresentationPair)other).charts)) {
            return false;
        }
        return this.usedFallback == ((PresentationPair)other).usedFallback;
    }

    @Override  // java.lang.Object
    public int hashCode() {
        // Combines the same three fields that equals compares, so equal pairs hash alike.
        return Boolean.hashCode(this.usedFallback) + (HashUtils.combine(this.charts, this.latest.hashCode() * 0x1F, 0x1F));
    }

    @Override  // java.lang.Object
    public String toString() {
        return "PresentationPair(latest=" + this.latest + ", charts=" + this.charts + ", usedFallback=" + this.usedFallback + ")";
    }
}
