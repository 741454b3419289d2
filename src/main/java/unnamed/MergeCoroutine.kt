/*
 * Combines the latest value of every source. Each source runs in its own FetchWorker, which sends
 * values tagged with the source's index into one shared channel. The loop stores the newest value
 * for each index in results. Once every index has produced at least once, it passes a snapshot to
 * FirstNonNullCoroutine for the downstream. The merge ends when the last worker closes the
 * channel.
 */
package unnamed

import java.util.Arrays
import java.util.concurrent.atomic.AtomicInteger

class MergeCoroutine(private val sources: Array<Transformer2>, private val plan: MultiTaskRunnable, private val collector: FirstNonNullCoroutine, private val downstream: Request) : suspend (CoroutineScope) -> Any? {

    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        val n = sources.size
        if (n == 0) return Unit

        val results = arrayOfNulls<Any>(n)
        // SentinelValue marks an index that has not produced yet, so missing drops exactly once
        // per source.
        Arrays.fill(results, 0, n, SentinelValue)
        val channel = TileUtils.createChannel(n, null, 6)
        val remaining = AtomicInteger(n)
        var missing = n

        for (i in 0 until n) {
            CoroutineHelpers.launch(scope, null, null, FetchWorker(sources, i, remaining, channel), 3)
        }

        val flags = ByteArray(n)
        var round: Byte = 0

        while (true) {
            round = (round + 1).toByte()
            var received: Any? = channel.receive()
            if (received is ChannelFailure) {
                received = null
            }
            // A ChannelFailure is treated as null, which leaves the outer loop and ends the merge.
            var cur = received as ValueSupplier? ?: break
            // Drains the values already waiting, at most one per source in each round
            while (true) {
                val idx = cur.index
                val previous = results[idx]
                results[idx] = cur.value
                if (previous === SentinelValue) {
                    missing--
                }
                // A second value from the same source in one round is still stored, but it ends
                // the drain so the combination is emitted before more values are polled.
                if (flags[idx] == round) {
                    break
                }
                flags[idx] = round
                var next: Any? = channel.poll()
                if (next is ChannelFailure) {
                    next = null
                }
                cur = next as ValueSupplier? ?: break
            }

            // Only combines once every source has produced a value
            if (missing == 0) {
                val groups = arrayOfNulls<ResultState>(plan.flows.size)
                ArrayUtils.copyInto(results, groups, 0, 0, 14)
                collector.invoke(downstream, groups)
            }
        }

        return Unit
    }


}
