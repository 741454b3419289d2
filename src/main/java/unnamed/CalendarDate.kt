package unnamed

/** A year, month and day in one calendar. */
class CalendarDate(@JvmField val year: Int, @JvmField val month: Int, @JvmField val day: Int)
