/*
 * Two behaviours, chosen by the constructor. Kind 0 runs a target's animators when a transition
 * ends. Kind 1 starts a TransitionGroup when the first item is added, counts down its active
 * members, and ends the group at zero. Each end callback removes the listener from the transition
 * that fired it.
 */
package unnamed;

public final class TransitionListener extends NoOpTransitionListener {
    public final int kind;
    public TransitionBase target;

    public TransitionListener(TransitionBase transitionSet) {
        super();
        this.kind = 0;
        this.target = transitionSet;
    }

    public TransitionListener() {
        super();
        // target stays null here and must be set to a TransitionGroup before any callback, since
        // both kind-1 paths cast it.
        this.kind = 1;
    }

    @Override
    public final void onTransitionEnd(TransitionBase transition) {

        switch (this.kind) {
            case 0:
                this.target.runAnimators();
                transition.removeListener(this);
                return;
            default:
                TransitionGroup fastOutSlowInTransition = (TransitionGroup) this.target;
                // Example: an activeCount of 2 drops to 1 on the first end and nothing else
                // happens; the second end reaches 0, clears started and ends the group.
                if (--fastOutSlowInTransition.activeCount == 0) {
                    fastOutSlowInTransition.started = false;
                    fastOutSlowInTransition.end();
                }

                transition.removeListener(this);
                return;
        }

    }

    @Override
    public void onItemAdded(TransitionBase item) {
        switch (this.kind) {
            case 1:
                TransitionGroup fastOutSlowInTransition = (TransitionGroup) this.target;
                if (!fastOutSlowInTransition.started) {
                    fastOutSlowInTransition.start();
                    fastOutSlowInTransition.started = true;
                }
                return;
            default:
                return;
        }
    }
}
