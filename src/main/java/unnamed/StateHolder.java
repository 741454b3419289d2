/*
 * Pairs a fixed StateOwner with a mutable current StateValue, which starts as null.
 */
package unnamed;

public final class StateHolder {
    public StateValue current;
    public final StateOwner owner;

    public StateHolder(StateOwner owner) {
        this.owner = owner;
    }
}
