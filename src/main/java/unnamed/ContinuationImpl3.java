/*
 * Holds the resume state for a suspending call on a FlowOwner. invokeSuspend stores the result it
 * is resumed with, sets the top bit of label, and calls owner.invoke again with this object so the
 * call can continue.
 */
package unnamed;

public final class ContinuationImpl3 extends Continuation2 {
    public Object result;
    public int label;

    public FlowCollector flow;
    public long checkpoint;

    public Throwable failure;
    public FlowOwner body;
    public final FlowOwner owner;

    public ContinuationImpl3(FlowOwner owner, Continuation completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
