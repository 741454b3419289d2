package unnamed;

/** The text direction of a formatted rate. */
public enum RateoDirection {
    LTR,
    RTL
}
