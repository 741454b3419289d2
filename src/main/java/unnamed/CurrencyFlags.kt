package unnamed

/** Flag emoji for a currency code: the country letters are its first two, e.g. USD gives 🇺🇸, EUR 🇪🇺. */
object CurrencyFlags {
    @JvmStatic
    fun flagFor(code: String, group: String): String {
        val country = code.trim().uppercase()
        if (group != "currency" || country.length < 2 || country[0] !in 'A'..'Z' || country[1] !in 'A'..'Z') return ""
        return String(Character.toChars(0x1F1E6 + (country[0] - 'A'))) + String(Character.toChars(0x1F1E6 + (country[1] - 'A')))
    }
}
