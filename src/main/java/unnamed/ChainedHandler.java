/*
 * Collects per-type EdgeInsets in a ten-slot array and dispatches them to overridable callbacks.
 * setHandlers fills the slots from a bitmask of types 1 to 512. dispatchHandlers first merges
 * slots 0 and 1 into one onFifth call, falling back to the provider's insets for any empty slot.
 * It then passes the slots for types 16, 32 and 64, when set, to onSecond, onFirst and onThird.
 * Nothing is dispatched until setHandlers has run at least once.
 */
package unnamed;

import androidx.core.view.WindowInsetsCompat;

public abstract class ChainedHandler {
    public EdgeInsets[] handlers;
    public final WindowInsetsCompat provider;

    public ChainedHandler() {
        // Uses a WindowInsetsCompat built from null as the fallback source.
        this(new WindowInsetsCompat((WindowInsetsCompat) null));
    }

    public ChainedHandler(WindowInsetsCompat provider) {
        this.provider = provider;
    }

    public final void dispatchHandlers() {
        EdgeInsets[] edgeInsetsArr = this.handlers;
        if (edgeInsetsArr != null) {
            EdgeInsets edgeInsets = edgeInsetsArr[0];
            EdgeInsets edgeInsets2 = edgeInsetsArr[1];
            WindowInsetsCompat provider = this.provider;
            // Missing entries fall back to the provider's insets for that type
            EdgeInsets secondInsets = edgeInsets2 == null ? EdgeInsets.fromInsets(provider.getInsets(2).toPlatformInsets()) : edgeInsets2;
            EdgeInsets firstInsets = edgeInsets == null ? EdgeInsets.fromInsets(provider.getInsets(1).toPlatformInsets()) : edgeInsets;
            // onFifth always runs once the array exists, with the union of both resolved insets.
            onFifth(EdgeInsets.union(firstInsets, secondInsets));
            EdgeInsets edgeInsets3 = this.handlers[WidgetPrefsHelper.styleToIndex(16)];
            if (edgeInsets3 != null) {
                onSecond(edgeInsets3);
            }
            EdgeInsets edgeInsets4 = this.handlers[WidgetPrefsHelper.styleToIndex(32)];
            if (edgeInsets4 != null) {
                onFirst(edgeInsets4);
            }
            EdgeInsets edgeInsets5 = this.handlers[WidgetPrefsHelper.styleToIndex(64)];
            if (edgeInsets5 != null) {
                onThird(edgeInsets5);
            }
        }
    }

    public void onFirst(EdgeInsets insets) {
    }

    public abstract void onFifth(EdgeInsets edgeInsets);

    public void onSecond(EdgeInsets insets) {
    }

    public void onThird(EdgeInsets insets) {
    }

    public abstract void onFourth(EdgeInsets edgeInsets);

    public abstract WindowInsetsCompat getProvider();

    public void setHandlers(int typeMask, EdgeInsets insets) {
        if (this.handlers == null) {
            // Ten slots match the ten bits tested below, 1 through 512.
            this.handlers = new EdgeInsets[10];
        }
        // Bits above 512 are ignored. Example: a mask of 16|32 stores the same insets in the two
        // slots those types map to.
        for (int type = 1; type <= 512; type = type << 1) {
            if ((typeMask & type) != 0) {
                this.handlers[WidgetPrefsHelper.styleToIndex(type)] = insets;
            }
        }
    }
}
