/*
 * Ties a keyed result callback to lifecycle events of a registry. On start it registers the
 * callback with its contract and hands over any parsed result stored for the key. It also consumes
 * a stored pending result, using it only to decide whether to post a follow-up screen task. Stop
 * drops the active callback, and destroy unregisters the key.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ResultLifecycleObserver implements StateChangeObserver {
    public final ResultRegistry registry;
    public final String key;
    public final DrawerLauncher callback;
    public final ResultContract contract;

    public ResultLifecycleObserver(ResultRegistry registry, String key, DrawerLauncher callback, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.contract = contract;
    }

    @Override
    public final void onStateChanged(LifecycleHolder lifecycleOwner, LifecycleEvent event) {
        LifecycleEvent startEvent = LifecycleEvent.ON_START;
        String key = this.key;
        ResultRegistry registry = this.registry;
        if (startEvent == event) {
            Map map = registry.keyToCallback;
            Bundle pendingResults = registry.pendingResults;
            LinkedHashMap parsedResults = registry.parsedPendingResults;
            DrawerLauncher callback = this.callback;
            // Registration happens on every start and replaces any earlier entry for the key.
            map.put(key, new RegisteredCallback(callback, this.contract));
            if (parsedResults.containsKey(key)) {
                Object result = parsedResults.get(key);
                // Removed before delivery, so each parsed result reaches the callback once.
                parsedResults.remove(key);
                callback.onResult(result);
            }
            // The raw pending result is removed once read and is not passed to onResult.
            PendingResult pendingResult = (PendingResult) MathUtils.readParcelable(key, pendingResults);
            if (pendingResult != null) {
                pendingResults.remove(key);
                Intent data = pendingResult.data;
                DrawerScreen screen = callback.screen;
                // A result flagged with the drawer extra schedules a follow-up task on the screen.
                if (data != null && data.getBooleanExtra("rateo.return_to_drawer", false)) {
                    screen.rootView.post(new ScreenTask(screen, 1));
                }
                return;
            }
            return;
        }
        if (LifecycleEvent.ON_STOP == event) {
            // The key stays registered; only ON_DESTROY unregisters it.
            registry.keyToCallback.remove(key);
            return;
        }
        if (LifecycleEvent.ON_DESTROY == event) {
            registry.unregister(key);
        }
    }
}
