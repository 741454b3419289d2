/*
 * Runs source number index into the shared channel through RetryEmitter. The finally block counts
 * down the shared counter, so whichever worker finishes last closes the channel, even after a
 * failure.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger

class FetchWorker(private val sources: Array<Transformer2>, private val index: Int, private val remaining: AtomicInteger, private val channel: ChannelCore) : suspend (CoroutineScope) -> Any? {

    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        try {
            sources[index].transform(RetryEmitter(channel, index))
        } finally {
            if (remaining.decrementAndGet() == 0) {
                channel.close(null)
            }
        }
        return Unit
    }
}
