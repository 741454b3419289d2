package unnamed;

import java.util.List;

/** One saved set of rate tiles: its time, whether it came from cache, its content id and the pulse bodies saved with it. */
public final class QuoteSnapshot {
    public final String updatedAt;
    public final List<Tile> tiles;
    public final boolean fromCache;
    public final String snapshotId;
    public final CacheBundle bundle;

    public QuoteSnapshot(String updatedAt, List<Tile> tiles, boolean fromCache, String snapshotId, CacheBundle bundle) {
        this.updatedAt = updatedAt;
        this.tiles = tiles;
        this.fromCache = fromCache;
        this.snapshotId = snapshotId;
        this.bundle = bundle;
    }
}
