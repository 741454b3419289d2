/*
 * Collects values in one of two modes fixed by the constructor. Mode 0 runs DatabaseCalls.execute
 * on the stored database for each value and passes the result to the wrapped Request. Mode 1 hands
 * each value to PerformStoryFetchCoroutine.
 */
package unnamed

class ChunkedFlow : Request {
    /**
     * The fields are typed Any because each mode stores different objects in them, and collect
     * casts them back according to mode.
     */
    private val mode: Int
    private val context: Any
    private val buffer: Any?
    private val upstream: Any

    constructor(upstream: Request, context: CoroutineContext) {
        mode = 1
        this.context = context
        buffer = TileUtils.countElements(context)
        this.upstream = CollectorBlock(upstream, 10)
    }

    constructor(upstream: Request, db: SuspendingDatabase, on: Transformer) {
        mode = 0
        context = upstream
        buffer = db
        this.upstream = on
    }

    override suspend fun collect(value: Any?): Any? {
        if (mode == 0) {
            // Re-runs the query for every change and passes the result on
            val db: SuspendingDatabase = buffer as SuspendingDatabase
            val on: Transformer = upstream as Transformer
            val result = DatabaseCalls.execute(db, true, on)
            (context as Request).collect(result)
            return Unit
        }
        PerformStoryFetchCoroutine.invoke(context as CoroutineContext, value, buffer, upstream as CollectorBlock)
        return Unit
    }
}
