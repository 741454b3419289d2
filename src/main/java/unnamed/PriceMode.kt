package unnamed

/** Which prices a rate tile shows. */
enum class PriceMode { BOTH }
