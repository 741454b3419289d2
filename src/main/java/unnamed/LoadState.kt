package unnamed

/** State of the pulse refresh button. */
enum class LoadState { IDLE, LOADING, SUCCESS, PARTIAL, FAILED }
