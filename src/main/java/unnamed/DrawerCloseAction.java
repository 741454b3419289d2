package unnamed;

import android.view.View;

/**
 * Kind 6 runs when the drawer's closing animation ends: it hides the overlay, ends the transition
 * and then runs the action the close was asked for (opening a hub page), if any.
 */
public final class DrawerCloseAction implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DrawerCloseAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        NavigationDrawer drawer = (NavigationDrawer) this.target;
        WidgetRefreshTask afterClose = (WidgetRefreshTask) this.argument;
        // 8 is GONE.
        drawer.overlay.setVisibility(View.GONE);
        drawer.isTransitioning = false;
        if (afterClose != null) {
            afterClose.execute();
        }
    }
}
