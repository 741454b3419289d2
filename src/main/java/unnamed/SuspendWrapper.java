/*
 * Continuation that resumes a SuspendFunction2 by calling it again with itself.
 */
package unnamed;

public final class SuspendWrapper extends Continuation2 {
    public RateoCoroutineStateHolder context;
    public Object result;
    public int label;
    public final SuspendFunction2 owner;

    public SuspendWrapper(SuspendFunction2 suspendFunction2, Continuation2 completion) {
        super(completion);
        this.owner = suspendFunction2;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return this.owner.invoke(null, this);
    }
}
