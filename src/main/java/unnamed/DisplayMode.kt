package unnamed

/** Clock label styles: ordinal 0 time only, 1 label and time, 2 label, date and time. */
enum class DisplayMode { TIME_ONLY, COMPACT, NORMAL }
