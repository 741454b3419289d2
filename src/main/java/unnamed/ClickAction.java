package unnamed;

import android.view.View;

/**
 * Kind 0 is the menu button: it opens a closed drawer and closes an open one. Kind 1 is the
 * scrim: a tap outside the panel closes the drawer.
 */
public final class ClickAction implements View.OnClickListener {
    public final NavigationDrawer drawer;
    public final int kind;

    public ClickAction(NavigationDrawer drawer, int kind) {
        this.drawer = drawer;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (this.kind == 0 && !this.drawer.isOpen) {
            this.drawer.open();
        } else {
            this.drawer.close(null);
        }
    }
}
