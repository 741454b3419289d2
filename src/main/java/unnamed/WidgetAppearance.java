package unnamed;

import java.util.Objects;

/** A widget's look: mode "dark" or "light", opacity and brightness percent, and an index into ACCENT_COLORS. */
public final class WidgetAppearance {
    private final String mode;
    private final int opacity;
    private final int accent;
    private final int brightness;

    public WidgetAppearance(String mode, int opacity, int accent, int brightness) {
        this.mode = mode;
        this.opacity = opacity;
        this.accent = accent;
        this.brightness = brightness;
    }

    public String getMode() {
        return mode;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getAccent() {
        return accent;
    }

    public int getBrightness() {
        return brightness;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof WidgetAppearance)) return false;
        WidgetAppearance that = (WidgetAppearance) other;
        return mode.equals(that.mode) && opacity == that.opacity && accent == that.accent && brightness == that.brightness;
    }

    @Override
    public int hashCode() {
        return Objects.hash(mode, opacity, accent, brightness);
    }

    @Override
    public String toString() {
        return "WidgetAppearance(mode=" + mode + ", opacity=" + opacity + ", accent=" + accent + ", brightness=" + brightness + ")";
    }
}
