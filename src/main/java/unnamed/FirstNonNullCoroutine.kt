/*
 * Emits to the flow the first probe that is not CompletedResult.EMPTY, and emits EMPTY when there
 * are no probes or all of them are empty.
 */
package unnamed

class FirstNonNullCoroutine : suspend (Request, Array<ResultState?>) -> Any? {

    override suspend operator fun invoke(flow: Request, probes: Array<ResultState?>): Any? {
        var found: ResultState? = null
        for (probe in probes) {
            val candidate = probe
            if (candidate != CompletedResult.EMPTY) {
                found = candidate
                break
            }
        }

        // A null probe counts as found and stops the search, so it also ends up as EMPTY.
        val value = found ?: CompletedResult.EMPTY

        flow.collect(value)

        return Unit
    }
}
