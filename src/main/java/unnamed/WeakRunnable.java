/*
 * Load callback that holds its target only through a WeakReference, so a pending load does not
 * keep the target reachable. kind records which constructor ran: 0 for an EditText, 1 for a
 * Dismissible. For kind 0, success refreshes the EditText through TextRefresher with argument 1.
 * For kind 1, both success and failure dismiss the Dismissible if it is still reachable.
 */
package unnamed;

import android.widget.EditText;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class WeakRunnable extends LoadCallback {

    public final int kind;
    public final WeakReference ref;

    public WeakRunnable(Dismissible dismissible) {
        super();
        this.kind = 1;
        this.ref = new WeakReference<>(dismissible);
    }

    @Override
    public void onFailure() {
        // Failure does nothing for an EditText target.
        switch (kind) {
            case 1: {
                Dismissible dismissible = (Dismissible) this.ref.get();
                if (dismissible != null) {
                    dismissible.dismiss();
                }
                return;
            }
            default:
                return;
        }
    }

    @Override
    public final void onSuccess() {
        int kind = this.kind;
        Reference ref = this.ref;
        switch (kind) {
            case 0:
                // Passes whatever get() returns, which is null once the EditText has been
                // collected.
                TextRefresher.refresh((EditText) ref.get(), 1);
                return;
            default: {
                Dismissible dismissible = (Dismissible) ref.get();
                if (dismissible != null) {
                    dismissible.dismiss();
                }
                return;
            }
        }
    }

    public WeakRunnable(EditText text) {
        super();
        this.kind = 0;
        this.ref = new WeakReference<>(text);
    }
}
