package unnamed;

/** The stored validators of a cached body, with the body's length and mtime when they were stored. */
public final class CacheMeta {
    public final String url;
    public final String etag;
    public final String lastModified;
    public final long bodyLength;
    public final long bodyMtime;

    public CacheMeta(String url, String etag, String lastModified, long bodyLength, long bodyMtime) {
        this.url = url;
        this.etag = etag;
        this.lastModified = lastModified;
        this.bodyLength = bodyLength;
        this.bodyMtime = bodyMtime;
    }
}
