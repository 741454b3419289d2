package unnamed

/** Feed market_state values (lower case) that mean the market is closed. */
object ClosedStates {
    @JvmField
    val values: Set<String> = setOf("closed", "halted", "holiday", "weekend")
}
