package unnamed

/** A clock label as plain text and as bidi-isolated display text. */
class FormattedDateText(val plainText: String, val displayText: String, val direction: TextDirection)
