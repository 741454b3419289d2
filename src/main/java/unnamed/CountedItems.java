package unnamed;

/**
 * A FunctionContract that also reports an int count.
 */
public interface CountedItems extends FunctionContract {
    int count();
}
