package unnamed;

/** A box around one value; MultiModeFunction's mode 21 reads it out. */
public final class ValueHolder {
    public Object value;
}
