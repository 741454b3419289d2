/*
 * Builds float and bounded-int draws on two abstract bit sources, nextBits and nextRawInt, which
 * subclasses supply. The static platform random instance is picked once, when the class loads, by
 * Android SDK level.
 */
package unnamed;

public abstract class AbstractRandom {
    public static final kotlin.random.AbstractPlatformRandom source;

    static {
        Integer sdkInt = android.os.Build.VERSION.SDK_INT;
        // Below SDK 34 the fallback thread-local generator is used; from 34 on, the jdk8 platform
        // one is used.
        source = sdkInt != null && sdkInt.intValue() < 34 ? new kotlin.random.FallbackThreadLocalRandom() : new kotlin.random.jdk8.PlatformThreadLocalRandom();
    }

    public AbstractRandom() {
        super();
    }

    public float nextFloat() {
        // 24 random bits divided by 2^24 give a float in [0, 1) in steps of 2^-24, and a float
        // holds each of these values exactly.
        return (float) nextBits(24) / (float) (1 << 24);
    }

    public int nextInt(final int from, final int until) {
        if (until <= from) {
            String message = "Random range is empty: [" + from + ", " + until + ").";
            throw new IllegalArgumentException(message.toString());
        }
        int range = until - from;
        if (range <= 0 && range != Integer.MIN_VALUE) {
            // The range overflowed an int: draw until a value falls inside it.
            int value;
            do {
                value = nextRawInt();
            } while (from > value || value >= until);
            return value;
        }
        int offset;
        // For range 8, -8 & 8 equals 8, so the call is nextBits(31 - 28) = nextBits(3), which
        // yields offsets 0..7.
        if ((-range & range) == range) {
            // Power of two: the needed low bits can be taken directly.
            offset = nextBits(31 - Integer.numberOfLeadingZeros(range));
        } else {
            // Reject draws that would bias the modulo.
            int bits;
            do {
                bits = nextRawInt() >>> 1;
                // With range 10, a draw in the last partial block near 2^31 - 1 makes range - 1 +
                // (bits - offset) overflow to a negative number, so that draw is discarded and
                // another is made.
                offset = bits % range;
            } while (range - 1 + (bits - offset) < 0);
        }
        return from + offset;
    }

    public abstract int nextBits(final int n);

    public abstract int nextRawInt();

    public AbstractRandom(int unused) {
        super();
    }
}
