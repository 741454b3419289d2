package unnamed;

import java.util.Objects;

/** A widget's look: mode "dark" or "light", opacity and brightness percent, and an index into ACCENT_COLORS. */
public final class WidgetAppearance {
    /** The steps of the config screen's opacity and brightness bars; they hold the defaults 100 and 40/100. */
    public static final int[] OPACITY_VALUES = {0, 25, 50, 75, 100};
    public static final int[] BRIGHTNESS_VALUES = {20, 40, 60, 80, 100};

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

    /** The config screen's name for the mode. */
    public String getTheme() {
        return mode;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getAccent() {
        return accent;
    }

    /** The config screen's name for the accent. */
    public int getColorIndex() {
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
