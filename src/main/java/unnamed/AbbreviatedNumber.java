package unnamed;

/** A number shortened for display (billions or trillions) and the suffix that names its scale. */
public final class AbbreviatedNumber {
    public final String number;
    public final String suffix;

    public AbbreviatedNumber(String number, String suffix) {
        this.number = number;
        this.suffix = suffix;
    }
}
