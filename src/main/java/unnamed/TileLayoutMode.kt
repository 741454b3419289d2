package unnamed

/** Layout of the rate tiles. */
enum class TileLayoutMode { GRID }
