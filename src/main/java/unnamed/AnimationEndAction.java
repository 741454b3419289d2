package unnamed;

/**
 * Runs at the end of a drawer animation. Kinds 0 and 2 bring the faded menu icon back; kind 3
 * ends the opening transition.
 */
public final class AnimationEndAction implements Runnable {
    public final NavigationDrawer drawer;
    public final int kind;

    public AnimationEndAction(NavigationDrawer drawer, int kind) {
        this.drawer = drawer;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 3) {
            this.drawer.isTransitioning = false;
            return;
        }
        this.drawer.toggleIcon.animate().rotation(0.0F).scaleX(1.0F).scaleY(1.0F).alpha(1.0F).setDuration(120L).start();
    }
}
