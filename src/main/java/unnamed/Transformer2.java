package unnamed;

/**
 * Takes a request plus a completion and returns an untyped result.
 */
public interface Transformer2 {
    Object transform(Request r, Completion completion);
}
