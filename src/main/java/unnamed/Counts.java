/*
 * Mutable holder of three ints with no logic; callers give them meaning.
 */
package unnamed;

public final class Counts {
    public int first;
    public int second;
    public int third;
}
