/*
 * A continuation that stores the resumed result and then calls the flow's collect again with
 * itself.
 */
package unnamed;

public final class FlowCollectContinuation extends Continuation2 {
    public CollectState state;
    public Object result;
    public int label;
    public final FlowSource flow;

    public FlowCollectContinuation(FlowSource flow, Continuation continuation) {
        super(continuation);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label and keeps its lower bits before collect is called again.
        this.label |= Integer.MIN_VALUE;
        return this.flow.collect(null, this);
    }
}
