package unnamed

/**
 * Shows Persian market names in Latin letters for English readers. Names already in Latin letters
 * come back unchanged.
 */
object PersianTransliterator {
    private val latin = mapOf(
        'آ' to "a", 'ا' to "a", 'ب' to "b", 'پ' to "p", 'ت' to "t", 'ث' to "s", 'ج' to "j", 'چ' to "ch",
        'ح' to "h", 'خ' to "kh", 'د' to "d", 'ذ' to "z", 'ر' to "r", 'ز' to "z", 'ژ' to "zh", 'س' to "s",
        'ش' to "sh", 'ص' to "s", 'ض' to "z", 'ط' to "t", 'ظ' to "z", 'ع' to "a", 'غ' to "gh", 'ف' to "f",
        'ق' to "gh", 'ک' to "k", 'گ' to "g", 'ل' to "l", 'م' to "m", 'ن' to "n", 'و' to "v", 'ه' to "h",
        'ی' to "i", 'ئ' to "e", 'ء' to "", 'ة' to "h", 'أ' to "a", 'إ' to "e", 'ؤ' to "o",
        '۰' to "0", '۱' to "1", '۲' to "2", '۳' to "3", '۴' to "4", '۵' to "5", '۶' to "6", '۷' to "7",
        '۸' to "8", '۹' to "9", '\u200c' to " ",
    )

    /** Arabic letter forms replaced by the Persian ones, spacing trimmed and collapsed. */
    @JvmStatic
    fun normalize(text: String): String =
        text.replace('ي', 'ی').replace('ك', 'ک').trim().replace(Regex("\\s+"), " ")

    /** Kept in Persian when [persian] is set; otherwise spelled in Latin letters, each word capitalised. */
    @JvmStatic
    fun transliterate(text: String, persian: Boolean): String {
        val normalized = normalize(text)
        if (persian) return normalized
        val spelled = buildString { for (ch in normalized) append(latin[ch] ?: ch.toString()) }
        return spelled.split(' ').joinToString(" ") { word -> word.replaceFirstChar { it.uppercaseChar() } }
    }

    /** A Persian label for the UI language: as it is for Persian, spelled in Latin letters otherwise. */
    @JvmStatic
    fun translate(text: String, persian: Boolean): String = transliterate(text, persian)
}
