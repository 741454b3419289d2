package unnamed

/** The calendars the toolbar clock cycles through, with the date separator and labels. */
enum class CalendarType(@JvmField val separator: Char, @JvmField val label: String, @JvmField val localizedLabel: String) {
    TEHRAN_JALALI('/', "Tehran", "تهران"),
    BAGHDAD_HIJRI('/', "Hijri", "هجری"),
    GMT_GREGORIAN('-', "GMT", "GMT"),
}
