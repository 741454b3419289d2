package unnamed;

/**
 * Base for zero-arity bound function references that have no receiver, owner or name.
 */
public abstract class AbstractTileTask extends BoundFunctionReference implements FunctionMarker {
    protected AbstractTileTask() {
        super(0, null, null, null, 0);
    }
}
