package unnamed

/** منتظر اولین وضعیت قیود کار می‌ماند و مقدار عددی آن را برمی‌گرداند. */
abstract class WorkRunner {
    companion object {
        @JvmField
        val TAG: String = Logger.createTag("ConstraintTrkngWrkr")

        @JvmStatic
        suspend fun executeWork(tracker: WorkerRequest, workSpec: WorkSpec): Int {
            val states = tracker.trackConstraints(workSpec)
            // Suspends until the first state passing the filter arrives. The cast throws if that
            // value is not a StateResult.
            return (TileUtils.awaitFirst(
                FilteredFlow(0, MappedFlow(states, StateChangeAction(workSpec, null, 0), 1))
            ) as StateResult).code
        }
    }
}
