package unnamed;

/** A symbol's English and Persian display names. */
public final class LocalizedName {
    public final String english;
    public final String persian;

    public LocalizedName(String english, String persian) {
        this.english = english;
        this.persian = persian;
    }
}
