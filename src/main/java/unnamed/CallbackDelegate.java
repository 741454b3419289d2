package unnamed;

/** The delegate a CallbackHolder holds. */
public interface CallbackDelegate {
}
