package unnamed

class RetryEmitter(private val gate: ChannelCore, private val attempt: Int) : Request {
    override suspend fun collect(value: Any?): Any? {
        // Each value is tagged with its source index so the merge can fill the matching slot.
        gate.send(ValueSupplier(attempt, value))
        // Gives the other producers a chance to run after each value
        yield()
        return Unit
    }
}
