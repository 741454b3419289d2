package unnamed

/** How much cached pulse state to drop on memory pressure. */
enum class CacheTrimLevel { KEEP, DROP_HIDDEN_SCOPE, DROP_ALL_SCOPES }
