/*
 * Callback that routes a LoadResult by variant. Variant 0 treats payload as a Listener and
 * substitutes LoadResult(-3) when the value is null. Any other variant treats payload as a String
 * key: it takes that key's pending callbacks out of Registry.callbacks under Registry.lock and
 * calls each with the result.
 */
package unnamed;

import java.util.ArrayList;

public final class ResultDispatcher implements Callback {
    public final int variant;
    public final Object payload;

    public ResultDispatcher(int i, Object listener) {
        this.variant = i;
        this.payload = listener;
    }

    @Override // unnamed.Callback
    public final void accept(Object rawValue) {
        switch (this.variant) {
            case 0:
                LoadResult parsedRate = (LoadResult) rawValue;
                if (parsedRate == null) {
                    parsedRate = new LoadResult(-3);
                }
                ((Listener) this.payload).onLoadResult(parsedRate);
                return;
            default:
                LoadResult parsedRate2 = (LoadResult) rawValue;
                Object lock = Registry.lock;
                ArrayList arrayList;
                // Pending callbacks are taken out under the lock and invoked outside it
                synchronized (lock) {
                    StringKeyMap map = Registry.callbacks;
                    arrayList = (ArrayList) map.get((String) this.payload);
                    if (arrayList == null) {
                        // Nothing is registered for this key, or an earlier dispatch already took
                        // the list.
                        return;
                    }
                    // Removing the key before calling means each registered callback list is
                    // delivered at most once. A second dispatch for the same key returns early.
                    map.remove((String) this.payload);
                }
                for (int i = 0; i < arrayList.size(); i++) {
                    ((Callback) arrayList.get(i)).accept(parsedRate2);
                }
                return;
        }
    }
}
