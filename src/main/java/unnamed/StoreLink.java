package unnamed;

/** One place to get the update: its store (or the direct APK) and its URL. */
public final class StoreLink {
    public final DownloadSource source;
    public final String url;

    public StoreLink(DownloadSource source, String url) {
        this.source = source;
        this.url = url;
    }
}
