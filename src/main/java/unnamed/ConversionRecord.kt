package unnamed

/** One market ticker entry: symbol, price text, change and display title. */
data class ConversionRecord(
    @JvmField val symbol: String,
    @JvmField val price: String,
    @JvmField val change: Double?,
    @JvmField val title: String,
)
