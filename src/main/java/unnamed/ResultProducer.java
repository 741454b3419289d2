package unnamed;

/**
 * Runs a suspending block given a transactional flag, and is closed when done.
 */
public interface ResultProducer extends AutoCloseable {
    Object produce(boolean transactional, SuspendFunction block, Continuation2 continuation);
}
