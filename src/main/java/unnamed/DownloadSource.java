package unnamed;

/** Where an update link points, in the order getDownloadLinks offers them. */
public enum DownloadSource {
    BAZAAR, MYKET, DIRECT
}
