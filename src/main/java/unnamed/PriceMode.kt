package unnamed

/** Which prices a rate tile shows: ordinal 1 (BUY) the buy price, 0 and 2 the sell price, BOTH adds the buy row. */
enum class PriceMode { SELL, BUY, BOTH }
