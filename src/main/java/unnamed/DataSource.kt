package unnamed

/** Freshness shown by the toolbar status dot. */
enum class DataSource { LOADING, SAVED, UPDATING, CACHE, FRESH }
