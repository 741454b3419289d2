package unnamed;

import kotlin.jvm.functions.Function2;

/** Kind 3 (RateTileAdapter): stores whether the tile with the given id shows its back face. */
public final class RateTileCallbacks implements Function2 {
    public final int kind;
    public final RateTileAdapter adapter;

    public RateTileCallbacks(int kind, RateTileAdapter adapter) {
        this.kind = kind;
        this.adapter = adapter;
    }

    @Override
    public Object invoke(Object id, Object flipped) {
        if ((Boolean) flipped) {
            this.adapter.pinnedIds.add(id);
        } else {
            this.adapter.pinnedIds.remove(id);
        }
        return kotlin.Unit.INSTANCE;
    }
}
