/*
 * Static helpers that register a back-invoked callback with the dispatcher at priority 1000000 and
 * cast an untyped object to the callback type.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class BackCallbackHelper {
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        dispatcher.registerOnBackInvokedCallback(1000000, callback);
    }

    public static OnBackInvokedCallback toBackCallback(Object callback) {
        // A non-callback object throws ClassCastException.
        return (OnBackInvokedCallback) callback;
    }
}
