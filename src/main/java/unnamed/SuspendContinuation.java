/*
 * Continuation for a suspending call on SuspendBlock: on resume, it stores the result and calls
 * the block's invoke again, passing itself.
 */
package unnamed;

public final class SuspendContinuation extends ContinuationImpl {
    public final SuspendBlock owner;
    public SuspendBlock result;
    /**
     * The result of the most recent resume, left for the owner's invoke to read.
     */
    public Object $result;
    public int delegate;

    public SuspendContinuation(SuspendBlock store, Continuation completion) {
        super(completion);
        this.owner = store;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        $result = result;
        // The sign bit marks a resumed call.
        this.delegate |= Integer.MIN_VALUE;
        return this.owner.invoke(null, this);
    }
}
