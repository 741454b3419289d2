/*
 * Runs UpdateStatusCoroutine inside a transaction on db, passes forced as the transaction flag,
 * and returns its result.
 */
package unnamed

class ReloadCoroutine(private val source: Function1<Any?, Any?>, private val db: SuspendingDatabase, private val forced: Boolean) : suspend (CoroutineScope) -> Any? {

    override suspend operator fun invoke(scope: CoroutineScope): Any? = db.transaction(forced, UpdateStatusCoroutine(source, db, forced))

}
