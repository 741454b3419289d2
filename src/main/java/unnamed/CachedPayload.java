package unnamed;

import java.io.File;

/** A usable cached body with its file and the file's mtime. */
public final class CachedPayload {
    public final String text;
    public final long modifiedAt;
    public final File file;

    public CachedPayload(String text, long modifiedAt, File file) {
        this.text = text;
        this.modifiedAt = modifiedAt;
        this.file = file;
    }
}
