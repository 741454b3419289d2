/*
 * Holds a section ordering paired with the set of visible sections; equality and hashing use both
 * fields, so two selections match only when the lists and the sets are equal.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;

public final class PulseSectionSelection {
    public final ArrayList order;
    public final Set visible;

    public PulseSectionSelection(ArrayList order, Set visible) {
        this.order = order;
        this.visible = visible;
    }

    @Override
    public final String toString() {
        return "PulseSectionSelection(order=" + this.order + ", visible=" + this.visible + ")";
    }

    @Override
    public final int hashCode() {
        // Combines the hashes as visible + 31 × order, e.g. an order hash of 2 and a visible hash
        // of 5 give 67.
        return this.visible.hashCode() + (this.order.hashCode() * 31);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof PulseSectionSelection)) {
                return false;
            }
            PulseSectionSelection other = (PulseSectionSelection) obj;
            if (!this.order.equals(other.order) || !this.visible.equals(other.visible)) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }
}
