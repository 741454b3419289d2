/*
 * Searches a view tree for a view that holds unhandled-key listeners. Only views that are keys of
 * the keyListeners map are entered, and the listeners themselves are read from a view tag.
 */
package unnamed;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

import rateo.app.R;

/**
 * Tracks views that carry unhandled key event listeners.
 */
public final class UnhandledKeyManager {
    public static final ArrayList pool = new ArrayList<>();

    public WeakHashMap keyListeners;

    public SparseArray tagMap;

    public WeakReference focusedView;

    // Searches the deepest child first, then the view's own listener list
    public final View findKeyTarget(View root) {
        WeakHashMap keyListeners = this.keyListeners;
        // A null map, or a root that is not one of its keys, ends the search with null.
        // WeakHashMap keys do not keep views alive.
        if (keyListeners != null && keyListeners.containsKey(root)) {
            if (root instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) root;

                // Children are tried from the highest index down, and the first non-null result
                // wins.
                for (int i = group.getChildCount() - 1; i >= 0; --i) {
                    View view = this.findKeyTarget(group.getChildAt(i));
                    if (view != null) {
                        return view;
                    }
                }
            }

            // The listener list is stored on the view under the tag
            // R.id.tag_unhandled_key_listeners, not in the map.
            ArrayList keyListenerList = (ArrayList) root.getTag(R.id.tag_unhandled_key_listeners);

            if (keyListenerList != null) {
                int i = keyListenerList.size() - 1;

                if (i >= 0) {
                    keyListenerList.get(i);
                    Logger2.abort();
                    return null;
                }
            }
        }

        return null;
    }

}
