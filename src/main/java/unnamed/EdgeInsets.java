/*
 * Immutable four-sided inset value that converts to and from android.graphics.Insets. Values built
 * through of reuse the shared EMPTY object when every side is zero, and union combines two insets
 * side by side.
 */
package unnamed;

import android.graphics.Insets;

public final class EdgeInsets {
    public static final EdgeInsets EMPTY = new EdgeInsets(0, 0, 0, 0);
    public final int bottom;
    public final int left;
    public final int right;
    public final int top;

    public EdgeInsets(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static EdgeInsets of(int left, int top, int right, int bottom) {
        // OR-ing the sides is zero only when all four are zero, e.g. (0,0,0,0) returns EMPTY while
        // (0,8,0,0) allocates; the public constructor can still make other zero instances, so
        // compare with equals.
        return (left | top | right | bottom) == 0 ? EMPTY : new EdgeInsets(left, top, right, bottom);
    }

    public static EdgeInsets fromInsets(Insets insets) {
        return of(insets.left, insets.top, insets.right, insets.bottom);
    }

    public static EdgeInsets union(EdgeInsets a, EdgeInsets b) {
        // Per-side maximum, e.g. (0,24,0,0) with (0,0,0,48) gives (0,24,0,48).
        return of(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.max(a.right, b.right), Math.max(a.bottom, b.bottom));
    }

    public Insets toInsets() {
        return Insets.of(left, top, right, bottom);
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EdgeInsets otherInsets = (EdgeInsets) o;
        return bottom == otherInsets.bottom && left == otherInsets.left && right == otherInsets.right && top == otherInsets.top;
    }

    public int hashCode() {
        int result = left;
        result = result * 31 + top;
        result = result * 31 + right;
        return result * 31 + bottom;
    }

    public String toString() {
        return "Insets{left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom + '}';
    }
}
