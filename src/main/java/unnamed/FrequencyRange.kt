package unnamed

/** The short and long history horizons of a series, and the label of the long one. */
data class FrequencyRange(val shortKey: String, val longKey: String, val label: String)
