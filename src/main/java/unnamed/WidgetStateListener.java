package unnamed;

import androidx.activity.OnBackPressedCallback;

/**
 * Kind 2 is the drawer's back callback: enabled only while the drawer is open, back closes it.
 */
public final class WidgetStateListener extends OnBackPressedCallback {
    public final int kind;
    public final NavigationDrawer drawer;

    public WidgetStateListener(int kind, NavigationDrawer drawer) {
        super(false);
        this.kind = kind;
        this.drawer = drawer;
    }

    @Override
    public final void handleOnBackPressed() {
        this.drawer.close(null);
    }
}
