package unnamed

/** Direction of a formatted clock label. */
enum class TextDirection { LTR, RTL }
