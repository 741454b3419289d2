package unnamed

/** Reads year, month, day, hour and minute back from a "yyyy/MM/dd • HH:mm" clock label. */
class DigitConverter {
    private val pattern = Regex("""(\d{4})\D(\d{1,2})\D(\d{1,2})\D+(\d{1,2}):(\d{2})""")

    fun find(input: CharSequence): MatchResult? = pattern.find(input)
}
