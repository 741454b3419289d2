package unnamed;

/**
 * Task due at dueTime that hands the stored item to its target when it runs.
 */
public final class DelayedDispatch extends TimedTask {
    public final WorkSpec2 item;
    public final DispatchTarget target;

    public DelayedDispatch(WorkSpec2 item, long dueTime, DispatchTarget target) {
        super(dueTime);
        this.item = item;
        this.target = target;
    }

    // Resumes the target with the stored item once the task runs
    @Override
    public final void run() {
        this.target.resumeOn(this.item);
    }

    @Override
    public final String toString() {
        // The target's text is appended directly after the base description, with no separator.
        return super.toString() + this.target;
    }
}
