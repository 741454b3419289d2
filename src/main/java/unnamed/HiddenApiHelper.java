/*
 * Computes once, at class load, whether the device runs API 27 or newer, and holds static slots
 * for a cached reflective Method and a checked flag.
 */
package unnamed;

import android.os.Build;

import java.lang.reflect.Method;

public abstract class HiddenApiHelper {
    public static final boolean SUPPORTS_HIDDEN_API;

    public static Method cachedMethod;
    public static boolean checked;

    static {
        SUPPORTS_HIDDEN_API = Build.VERSION.SDK_INT >= 27;
    }
}
