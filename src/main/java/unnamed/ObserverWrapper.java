/*
 * Tracks whether one observer is active for a liveData object and moves that object's counter
 * field c by one whenever the active flag flips.
 */
package unnamed;

public abstract class ObserverWrapper {
    public final androidx.lifecycle.b liveData;
    public boolean active;
    public int lastVersion;
    public final ViewCompatHelper observer;

    public ObserverWrapper(androidx.lifecycle.b bVar, ViewCompatHelper viewCompatHelper) {
        this.liveData = bVar;
        this.lastVersion = -1;
        this.observer = viewCompatHelper;
    }

    public final void setActive(boolean z2) {
        int i;
        // A call with the current flag does nothing, so the counter changes only on a real flip.
        if (z2 == this.active) {
            return;
        }
        this.active = z2;
        int i2 = this.active ? 1 : -1;
        androidx.lifecycle.b bVar = this.liveData;
        int i3 = bVar.c;
        bVar.c = i2 + i3;
        if (!bVar.d) {
            bVar.d = true;
            // Loop until the active count stops changing
            while (true) {
                // Re-reads field c until two reads in a row match; field d is set before the loop
                // and cleared by finally.
                try {
                    i = bVar.c;
                    if (i3 == i) {
                        break;
                    } else {
                        i3 = i;
                    }
                } finally {
                    bVar.d = false;
                }
            }
        }
        // Only activation, not deactivation, calls liveData.c with this wrapper.
        if (this.active) {
            bVar.c(this);
        }
    }

    public void onActive() {
    }

    public abstract boolean shouldBeActive();
}
