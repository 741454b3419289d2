package unnamed

/** Type of the main screen's stateStore field, created once and never read. */
class StateStore
