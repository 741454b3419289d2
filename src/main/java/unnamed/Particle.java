/*
 * Mutable value holder for one floating symbol, with position, speed, size, phase, alpha, scale
 * and a hide-until time. equals and hashCode cover all ten fields. hashCode also mixes in constant
 * terms for "exploding" and "pulseUntil", which toString prints as fixed values. Float fields are
 * compared with Float.compare and hashed with Float.hashCode, so NaN equals NaN and 0.0f differs
 * from -0.0f in both methods, keeping the two consistent.
 */
package unnamed;

public final class Particle {
    public float x;
    public float y;
    public float speedX;
    public float speedY;
    public float textSize;
    public float phase;
    public String symbol;
    public int alpha;
    public float scale;
    public long hiddenUntil;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Particle) {
            Particle other = (Particle) o;
            if (Float.compare(x, other.x) == 0 && Float.compare(y, other.y) == 0
                    && Float.compare(speedX, other.speedX) == 0 && Float.compare(speedY, other.speedY) == 0
                    && Float.compare(textSize, other.textSize) == 0 && Float.compare(phase, other.phase) == 0
                    && symbol.equals(other.symbol) && alpha == other.alpha
                    && Float.compare(scale, other.scale) == 0 && hiddenUntil == other.hiddenUntil) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31, so field order changes the
        // result.
        int result = Float.hashCode(x) * 31;
        result = (Float.hashCode(y) + result) * 31;
        result = (Float.hashCode(speedX) + result) * 31;
        result = (Float.hashCode(speedY) + result) * 31;
        result = (Float.hashCode(textSize) + result) * 31;
        result = (Float.hashCode(phase) + result) * 31;
        result = HashUtils.mixHash(symbol, result, 31);
        result = HashUtils.mixIntHash(alpha, result, 31);
        result = (Float.hashCode(scale) + result) * 31;
        // "exploding" is always false
        result = (Boolean.hashCode(false) + result) * 31;
        result = (Long.hashCode(hiddenUntil) + result) * 31;
        // "pulseUntil" is always 0
        return Long.hashCode(0L) + result;
    }

    @Override
    public final String toString() {
        return "Particle(x=" + x + ", y=" + y + ", speedX=" + speedX + ", speedY=" + speedY + ", textSize=" + textSize
                + ", phase=" + phase + ", symbol=" + symbol + ", alpha=" + alpha + ", scale=" + scale
                + ", exploding=false, hiddenUntil=" + hiddenUntil + ", pulseUntil=0)";
    }
}
