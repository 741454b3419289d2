/*
 * Static helpers that set or clear single appearance bits on a WindowInsetsController. The second
 * argument is the mask, so only bit 8 or bit 16 changes and all other bits keep their values.
 */
package unnamed;

import android.view.WindowInsetsController;

public abstract class SystemBarsAppearanceUtils {

    public static void setLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                8, 8
        );
    }

    public static void clearLightStatusBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0, 8
        );
    }

    public static void setLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                16, 16
        );
    }

    public static void clearLightNavigationBars(WindowInsetsController controller) {
        controller.setSystemBarsAppearance(
                0, 16
        );
    }

    public static void resetSystemBarsAppearance(WindowInsetsController controller) {
        // A zero mask changes no bits, so this call leaves the appearance as it was.
        controller.setSystemBarsAppearance(
                0, 0
        );
    }
}
