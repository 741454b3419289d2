/*
 * Walks the states in order, calling the collector's entering or leaving hook with each state's
 * array index, skipping inactive ones.
 */
package unnamed

public suspend fun collectStates(states: Array<FlowState>, collector: StateCollector, scope: StateScope) {
    var index = 0
    for (state in states) {
        when (state) {
            FlowState.INACTIVE -> {}
            FlowState.ENTERING -> collector.onEntering(scope, index)
            FlowState.LEAVING -> collector.onLeaving(scope, index)
        }
        index++
    }
}
