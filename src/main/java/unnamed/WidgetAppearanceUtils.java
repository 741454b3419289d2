/*
 * Stores, loads and applies home-screen widget appearance: mode, opacity, accent index and
 * brightness, kept in one private SharedPreferences file under keys that carry either the widget
 * id or a gallery style. A new widget takes its settings once from its AppWidgetManager options
 * bundle. Rendering keeps the accent's hue, replaces its saturation and value, and uses the
 * resulting color's luminance to choose light or dark frames and text colors, then applies
 * everything to RemoteViews through setter names.
 */
package unnamed;

import androidx.core.graphics.ColorUtils;

import kotlin.ranges.RangesKt;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.Objects;

import rateo.app.R;

public abstract class WidgetAppearanceUtils {

  /**
   * One file holds both per-widget and gallery keys; changing the key formats below orphans saved
   * settings.
   */
  private static final String PREFS = "rateo_widget_appearance_v1";

  /**
   * Indexed directly by the stored accent, so accent must lie between 0 and 5 wherever this array
   * is read.
   */
  public static final int[] ACCENT_COLORS =
      new int[] {
        Color.parseColor("#7EA8FF"),
        Color.parseColor("#45D483"),
        Color.parseColor("#C79BFF"),
        Color.parseColor("#FFB45C"),
        Color.parseColor("#FF7382"),
        Color.parseColor("#52D3E8")
      };

  /**
   * Missing keys fall back to dark mode, full opacity, the first accent and a brightness that
   * depends on mode.
   */
  public static WidgetAppearance loadAppearance(Context context, int appWidgetId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String mode = prefs.getString("mode_" + appWidgetId, "dark");
    if (mode == null) {
      mode = "dark";
    }
    return copyOf(
        new WidgetAppearance(
            mode,
            prefs.getInt("opacity_" + appWidgetId, 100),
            prefs.getInt("accent_" + appWidgetId, 0),
            prefs.getInt(
                "brightness_" + appWidgetId,
                !mode.equals("light") ? 40 : 100)));
  }

  /**
   * Same defaults as loadAppearance, but the keys are keyed by style, such as
   * gallery_<style>_mode, rather than by widget id.
   */
  public static WidgetAppearance loadGalleryAppearance(Context context, String style) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String keyPrefix = "gallery_" + style + "_";
    String mode = prefs.getString(keyPrefix + "mode", "dark");
    if (mode == null) {
      mode = "dark";
    }
    return copyOf(
        new WidgetAppearance(
            mode,
            prefs.getInt(keyPrefix + "opacity", 100),
            prefs.getInt(keyPrefix + "accent", 0),
            prefs.getInt(keyPrefix + "brightness", !mode.equals("light") ? 40 : 100)));
  }

  public static void initDefaultAppearance(Context context, AppWidgetManager manager, int appWidgetId) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    // An existing mode key means the widget already has settings, so the options bundle never
    // overwrites them.
    if (prefs.contains("mode_" + appWidgetId)) {
      return;
    }
    Bundle options = manager.getAppWidgetOptions(appWidgetId);
    // Null options, or options without the mode key, leave preferences untouched, and later loads
    // use the defaults.
    WidgetAppearance fromGallery = fromBundle(options);
    if (fromGallery != null) {
      saveAppearance(context, appWidgetId, fromGallery);
    }
  }

  public static WidgetAppearance fromBundle(Bundle options) {
    // Only the presence of the mode key marks the bundle as carrying an appearance; the other keys
    // alone are ignored.
    if (options == null || !options.containsKey("rateo.widget.appearance.mode")) return null;
    String mode =
        options.getString("rateo.widget.appearance.mode", "dark");
    return copyOf(
        new WidgetAppearance(
            Objects.requireNonNull(mode),
            options.getInt("rateo.widget.appearance.opacity", 100),
            options.getInt("rateo.widget.appearance.accent", 0),
            options.getInt(
                "rateo.widget.appearance.brightness", !mode.equals("light") ? 40 : 100)));
  }

  public static void saveAppearance(
      Context context, int appWidgetId, WidgetAppearance appearance) {
    WidgetAppearance safeAppearance = copyOf(appearance);
    context
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        .edit()
        .putString("mode_" + appWidgetId, safeAppearance.getMode())
        .putInt("opacity_" + appWidgetId, safeAppearance.getOpacity())
        .putInt("accent_" + appWidgetId, safeAppearance.getAccent())
        .putInt("brightness_" + appWidgetId, safeAppearance.getBrightness())
        .apply();
    AppWidgetUtils.clearRenderState(context, appWidgetId);
  }

  /**
   * Builds a new instance from the four getters; no value is clamped or validated here.
   */
  public static WidgetAppearance copyOf(WidgetAppearance appearance) {
    return new WidgetAppearance(
        appearance.getMode(), appearance.getOpacity(), appearance.getAccent(), appearance.getBrightness());
  }

  public static boolean isLight(WidgetAppearance appearance) {
    // The 0.48 luminance threshold is applied to the computed background, so the result depends on
    // accent and brightness as well as mode.
    return ColorUtils.calculateLuminance(computeBackgroundColor(appearance)) >= 0.48d;
  }

  public static int computeBackgroundColor(WidgetAppearance appearance) {
    WidgetAppearance safeAppearance = copyOf(appearance);
    float[] hsv = new float[3];
    // Only the accent's hue carries through unchanged, because saturation and value are
    // overwritten below.
    Color.colorToHSV(ACCENT_COLORS[safeAppearance.getAccent()], hsv);

    boolean light = safeAppearance.getMode().equals("light");
    // Light mode takes 24% of the accent saturation, held within 0.08 to 0.22, and dark mode takes
    // 62%, held within 0.24 to 0.58; for example, saturation 0.5 becomes 0.12 in light mode and
    // 0.31 in dark mode.
    hsv[1] =
        light
            ? RangesKt.coerceIn((hsv[1] * 0.24f), 0.08f, 0.22f)
            : RangesKt.coerceIn(hsv[1] * 0.62f, 0.24f, 0.58f);

    float brightnessRatio = safeAppearance.getBrightness() / 100.0f;
    // Value grows with the square of brightness: 40 gives 0.84 × 0.16 + 0.08, about 0.21, and 100
    // gives 0.92; the 0.10 floor lifts brightness 0 up from 0.08, and the 0.94 cap only applies
    // above brightness 101.
    hsv[2] = RangesKt.coerceIn(0.84f * brightnessRatio * brightnessRatio + 0.08f, 0.10f, 0.94f);
    return Color.HSVToColor(hsv);
  }

  public static int getTextColor(WidgetAppearance appearance) {
    // Calls isLight, as applyWidgetTheme does, so the text contrast follows the same decision as
    // the frame drawable.
    return isLight(appearance) ? Color.parseColor("#172033") : Color.parseColor("#F8FAFC");
  }

  public static void applyWidgetTheme(
      RemoteViews views,
      WidgetAppearance appearance,
      int[] primaryText,
      int[] secondaryText,
      int[] heroText,
      int[] actions) {

    WidgetAppearance safeAppearance = copyOf(appearance);
    boolean light = isLight(safeAppearance);
    int textColor = getTextColor(safeAppearance);
    int secondaryColor = light ? Color.parseColor("#5F6D84") : Color.parseColor("#A7B2C7");
    int accent = ACCENT_COLORS[safeAppearance.getAccent()];

    // The frame drawable follows the computed lightness, not the stored mode string.
    views.setInt(
        android.R.id.background,
        "setBackgroundResource",
        light ? R.drawable.bg_widget_frame_light : R.drawable.bg_widget_frame_dark);
    views.setInt(
        R.id.widgetBackgroundLayer, "setColorFilter", computeBackgroundColor(safeAppearance));

    // Converts an opacity percentage to a 0 to 255 alpha with integer division: 100 gives 255, 50
    // gives 127, and values outside 0 to 100 are clamped.
    views.setInt(
        R.id.widgetBackgroundLayer,
        "setImageAlpha",
        RangesKt.coerceIn((safeAppearance.getOpacity() * 255) / 100, 0, 255));

    // Primary text uses the contrast color, secondary text a muted color chosen by lightness, and
    // hero text the raw accent.
    for (int viewId : primaryText) views.setTextColor(viewId, textColor);
    for (int viewId : secondaryText) views.setTextColor(viewId, secondaryColor);
    for (int viewId : heroText) views.setTextColor(viewId, accent);
    // Each action gets a frame chosen by lightness, tinted with the accent through a color filter.
    for (int viewId : actions) {
      views.setInt(
          viewId,
          "setBackgroundResource",
          light ? R.drawable.bg_widget_action_light : R.drawable.bg_widget_action);
      views.setInt(viewId, "setColorFilter", accent);
    }
  }
}
