/*
 * Abstract base with empty bodies for all four listener callbacks, so subclasses override only the
 * events they need.
 */
package unnamed;

public abstract class NoOpTransitionListener implements TransitionListener {

	@Override
	public void onItemAdded(ItemEntry entry) {
	}

	@Override
	public void onBegin() {
	}

	@Override
	public void onEnd() {
	}

	@Override
	public void onItemRemoved(ItemEntry entry) {
	}
}
