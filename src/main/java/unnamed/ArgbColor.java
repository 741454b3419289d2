/*
 * Holds one packed ARGB colour int, defaulting to -256 when built without arguments.
 */
package unnamed;

public final class ArgbColor extends ColorBase {
    public final int color;

    public ArgbColor(int color) {
        this.color = color;
    }

    public ArgbColor() {
        this(-256);
    }
}
