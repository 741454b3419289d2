/*
 * Runs ConnectionBlockCoroutine inside a transaction on db, passes forced as the transaction flag,
 * and returns whatever the transaction returns.
 */
package unnamed

internal class LaunchCheckCoroutine(private val source: Function1<Any?, Any?>, private val db: SuspendingDatabase, private val forced: Boolean, private val enabled: Boolean) : suspend (CoroutineScope) -> Any? {

    override suspend operator fun invoke(scope: CoroutineScope): Any? = db.transaction(
        forced,
        ConnectionBlockCoroutine(source, db, enabled, forced))

}
