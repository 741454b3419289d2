/*
 * Stateless static helpers. They compute a home-screen widget's size from its AppWidgetManager
 * options, format a string resource in the language saved in preferences, and map integer codes to
 * PorterDuff blend modes. They also rethrow any Throwable without declaring it. The methods share
 * no state and can be called in any order.
 */
package unnamed;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.BaseBundle;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.background.systemjob.SystemJobService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import rateo.app.R;

public abstract class WorkManagerUtils {
    // Landscape reads max width and min height, portrait min width and max height
    public static WidgetSize getWidgetSize(Context context, AppWidgetManager manager, int appWidgetId, int width,
            int height) {
        // Option keys that are missing read as the given defaults, and any value of zero or below
        // is treated as absent.
        BaseBundle appWidgetOptions = manager.getAppWidgetOptions(appWidgetId);
        int orientation = context.getResources().getConfiguration().orientation;
        int minimum = 1;
        int landscape;
        // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE, and any other value takes the
        // portrait keys.
        if (orientation == 2) {
            landscape = 1;
        } else {
            landscape = 0;
        }
        String heightKey = landscape != 0 ? "appWidgetMinHeight" : "appWidgetMaxHeight";
        int optionWidth = appWidgetOptions.getInt(landscape != 0 ? "appWidgetMaxWidth" : "appWidgetMinWidth", 0);
        Integer widthValue = optionWidth;
        Integer minHeightValue = null;
        if (optionWidth <= 0) {
            widthValue = null;
        }
        if (widthValue != null) {
            width = widthValue;
        } else {
            // The second try reads the min width, defaulting to the caller's width, and keeps the
            // caller's width if that is zero or below. For example, in landscape with
            // appWidgetMaxWidth missing and appWidgetMinWidth 180, the width is 180.
            int minWidth = appWidgetOptions.getInt("appWidgetMinWidth", width);
            Integer minWidthValue = minWidth;
            if (minWidth <= 0) {
                minWidthValue = null;
            }
            if (minWidthValue != null) {
                width = minWidthValue;
            }
        }
        int optionHeight = appWidgetOptions.getInt(heightKey, 0);
        Integer heightValue = optionHeight;
        if (optionHeight <= 0) {
            heightValue = null;
        }
        if (heightValue != null) {
            height = heightValue;
        } else {
            // Height mirrors width. In landscape both tries read appWidgetMinHeight, while in
            // portrait they read max height and then min height.
            int minHeight = appWidgetOptions.getInt("appWidgetMinHeight", height);
            Integer boxedMinHeight = minHeight;
            if (minHeight > 0) {
                minHeightValue = boxedMinHeight;
            }
            if (minHeightValue != null) {
                height = minHeightValue;
            }
        }
        // Both sizes are clamped to at least 1, so no usable options and caller sizes of 0 give
        // WidgetSize(1, 1).
        width = width < 1 ? 1 : width;
        return new WidgetSize(width, height >= 1 ? height : minimum);
    }

    // Formats a string resource in the language chosen in the app settings
    public static String getLocalizedString(Context context, int resId, Object... formatArgs) {
        // The language tag comes from the dolarrates_ui preferences and defaults to en. A null
        // read also falls back to en.
        String language = context.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE)
                .getString("Locale.Helper.Selected.Language", "en");
        Locale locale = Locale.forLanguageTag(language != null ? language : "en");
        // A copy of the current configuration gets the locale and its layout direction.
        // createConfigurationContext returns a new context, so the caller's context and resources
        // stay unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration)
                .getString(resId, Arrays.copyOf(formatArgs, formatArgs.length));
    }

    /**
     * Code 3 maps to SRC_OVER, 5 to SRC_IN, 9 to SRC_ATOP, 14 to MULTIPLY, 15 to SCREEN and 16 to
     * ADD. Any other code returns defaultMode.
     */
    public static PorterDuff.Mode getPorterDuffMode(int mode, PorterDuff.Mode defaultMode) {
        if (mode != 3) {
            if (mode != 5) {
                if (mode != 9) {
                    switch (mode) {
                        case 14:
                            return PorterDuff.Mode.MULTIPLY;
                        case 15:
                            return PorterDuff.Mode.SCREEN;
                        case 16:
                            return PorterDuff.Mode.ADD;
                        default:
                            return defaultMode;
                    }
                }
                return PorterDuff.Mode.SRC_ATOP;
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is thrown without
     * being declared. The method never returns normally, and its RuntimeException return type lets
     * callers write throw sneakyThrow(e).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
