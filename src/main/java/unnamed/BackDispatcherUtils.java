/*
 * Wraps the platform OnBackInvokedDispatcher: finds a view's dispatcher, turns a Runnable into a
 * callback, and registers or unregisters that callback. Dispatcher and callback are passed as
 * Object and cast, so any other type throws ClassCastException.
 */
package unnamed;

import java.util.Objects;

public abstract class BackDispatcherUtils {
    public static android.window.OnBackInvokedDispatcher getBackInvokedDispatcher(android.view.View view) {
        return view.findOnBackInvokedDispatcher();
    }

    public static android.window.OnBackInvokedCallback createBackCallback(Runnable callback) {
        Objects.requireNonNull(callback);
        return callback::run;
    }

    public static void registerBackCallback(Object dispatcher, Object callback) {
        // 1000000 is the overlay priority
        ((android.window.OnBackInvokedDispatcher) dispatcher).registerOnBackInvokedCallback(1000000, (android.window.OnBackInvokedCallback) callback);
    }

    /**
     * Must be given the same object that was registered, because each createBackCallback call
     * returns a new instance.
     */
    public static void unregisterBackCallback(Object dispatcher, Object callback) {
        ((android.window.OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback((android.window.OnBackInvokedCallback) callback);
    }
}
