package unnamed

import androidx.annotation.DrawableRes

/** An Iranian bank: Sheba bank code, English and Persian names, and logo. */
data class BankInfo(val code: String, val nameEn: String, val nameFa: String, @DrawableRes val logoRes: Int)
