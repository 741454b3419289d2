package unnamed

/** A Sheba/IBAN with the bank and account it encodes. */
data class ShebaAccount(
    val bankName: String,
    val bankCode: String,
    val accountType: String,
    val accountNumber: String,
    val account18: String,
    val iban: String,
    val formattedIban: String,
    val isValid: Boolean,
)
