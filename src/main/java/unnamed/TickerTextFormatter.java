package unnamed;

/** Isolates ticker text in one direction, so mixed scripts and signs don't reorder (U+2066/U+2067 ... U+2069). */
public enum TickerTextFormatter {
    LTR,
    RTL;

    public final String wrap(String text) {
        return (this == LTR ? "\u2066" : "\u2067") + text + "\u2069";
    }
}
