package unnamed;

public interface Creator extends Producer {
    /**
     * Builds a Producer for the given context, capacity and overflow policy.
     */
    Producer create(ExecutionContext context, int capacity, OverflowPolicy overflow);
}
