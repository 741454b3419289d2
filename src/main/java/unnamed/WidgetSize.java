package unnamed;

/** A widget's current size in dp. */
public final class WidgetSize {
    public final int width;
    public final int height;

    public WidgetSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
