package unnamed;

/** A fetched body with the validators the server sent; notModified is set when a 304 returned the cached body. */
public final class HttpFetchResult {
    public final String url;
    public final String body;
    public final String etag;
    public final String lastModified;
    public final boolean notModified;

    public HttpFetchResult(String url, String body, String etag, String lastModified, boolean notModified) {
        this.url = url;
        this.body = body;
        this.etag = etag;
        this.lastModified = lastModified;
        this.notModified = notModified;
    }
}
