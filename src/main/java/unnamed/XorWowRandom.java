/*
 * Implements Kotlin's Random with the xorwow generator: five words of xorshift state plus an
 * addend that grows by 362437 per call and is added to each output.
 */
package unnamed;

import java.io.Serializable;

public final class XorWowRandom extends kotlin.random.Random implements Serializable {
    public int addend;
    public int x0;
    public int x1;
    public int x2;
    public int x3;
    public int x4;

    public XorWowRandom() {
        super();
        long seed = System.nanoTime();
        this.x0 = (int) seed;
        this.x1 = (int) (seed >>> 32);
        this.x2 = System.identityHashCode(this);
        // x3 and addend start at zero; x4 is the complement of x0.
        this.x4 = ~this.x0;
    }

    // Upper i bits of the next value, 0 when i is 0
    @Override
    public final int nextBits(int i) {
        // The mask -i >> 31 is all ones for i from 1 to 32 and zero for 0, needed because a shift
        // by 32 acts as a shift by 0; with i = 8, a next value of 0xAB123456 gives 0xAB.
        return nextInt() >>> (32 - i) & (-i >> 31);
    }

    @Override
    public final int nextInt() {
        int i = this.x0;
        int i2 = i ^ (i >>> 2);
        this.x0 = this.x1;
        this.x1 = this.x2;
        this.x2 = this.x3;
        int i3 = this.x4;
        this.x3 = i3;
        int i4 = ((i2 ^ (i2 << 1)) ^ i3) ^ (i3 << 4);
        this.x4 = i4;
        int i5 = this.addend + 362437;
        this.addend = i5;
        return i4 + i5;
    }
}
