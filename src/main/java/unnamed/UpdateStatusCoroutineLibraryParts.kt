package unnamed

/**
 * Mode 0 of UpdateStatusCoroutine (ReloadCoroutine builds it as UpdateStatusCoroutine(source, db, forced)), kept here out
 * of the build: Room 2.7's useConnection block, which runs the block on `(scope as PooledConnection).connection()` of a
 * SuspendingDatabase; room-runtime 2.2.5 has neither type (PooledConnection/RawConnectionAccessor exist only in Room 2.7+).
 * The hub's update check (mode 1) stays in UpdateStatusCoroutine.
 */
class UpdateStatusCoroutineLibraryParts {
    private var source: Function1<Any?, Any?>? = null
    private var db: SuspendingDatabase? = null
    private var mode: Int = 0
    private var flag: Boolean = false

    constructor(source: Function1<Any?, Any?>, db: SuspendingDatabase, flag: Boolean) {
        mode = 0
        this.flag = flag
        this.db = db
        this.source = source
    }

    suspend operator fun invoke(scope: Any?): Any? {
        if (mode == 0) {
            // Runs the block directly on the pooled connection
            return source!!.invoke((scope as PooledConnection).connection())
        }
        return null
    }
}
