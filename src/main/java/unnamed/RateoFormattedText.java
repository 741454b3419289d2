/*
 * Immutable value holding a piece of text in two forms, plain and isolated, together with a
 * RateoDirection; equality and hashing use all three fields.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class RateoFormattedText {
    public final String isolated;
    public final RateoDirection direction;
    public final String plain;

    /**
     * Arguments come in plain, isolated, direction order, which differs from the field declaration
     * order.
     */
    public RateoFormattedText(String plain, String isolated, RateoDirection direction) {
        this.plain = plain;
        this.isolated = isolated;
        this.direction = direction;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RateoFormattedText)) {
            return false;
        }
        RateoFormattedText rateoFormattedText = (RateoFormattedText) other;
        // The strings are compared with null-safe equals, while direction is compared by identity.
        return Intrinsics.areEqual(this.plain, rateoFormattedText.plain) && Intrinsics.areEqual(this.isolated, rateoFormattedText.isolated) && this.direction == rateoFormattedText.direction;
    }

    @Override
    public final int hashCode() {
        // Starts from plain's hash, folds in isolated through HashUtils.addHash, then adds
        // direction's hash, covering the same fields equals checks.
        int result = HashUtils.addHash(this.isolated, this.plain.hashCode() * 31, 31);
        return this.direction.hashCode() + result;
    }

    @Override
    public final String toString() {
        StringBuilder builder = HashUtils.concatToBuilder("RateoFormattedText(plain=", this.plain, ", isolated=", this.isolated, ", direction=");
        builder.append(this.direction);
        builder.append(")");
        return builder.toString();
    }
}
