package unnamed

/** One clock reading: calendar, date, hour and minute. */
class DateTimeInfo(
    @JvmField val calendarType: CalendarType,
    @JvmField val date: CalendarDate,
    @JvmField val hour: Int,
    @JvmField val minute: Int,
)
