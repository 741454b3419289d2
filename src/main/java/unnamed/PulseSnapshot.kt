package unnamed

/** The four parsed pulse sources of one scope, under the cache key they were built for. */
data class PulseSnapshot(
    val cacheKey: String,
    val fmp: ParsedPulseSource?,
    val crypto: ParsedPulseSource?,
    val macro: ParsedPulseSource?,
    val bourse: ParsedPulseSource?,
)
