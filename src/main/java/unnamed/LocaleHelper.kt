package unnamed

import android.content.Context

/**
 * The app language the user picked ("en" or "fa"), as MainActivity names it: the locale helpers of
 * MarketSnapshotUtils (dolarrates_ui, Locale.Helper.Selected.Language) under the names its callers use.
 */
object LocaleHelper {
    @JvmStatic
    fun savedLanguage(context: Context): String = MarketSnapshotUtils.getSavedLanguage(context)

    @JvmStatic
    fun saveLanguage(context: Context, language: String) {
        MarketSnapshotUtils.setLocale(context, language)
    }

    /** A context whose resources use [language]; the default locale follows it. */
    @JvmStatic
    fun wrap(context: Context, language: String): Context = MarketSnapshotUtils.setLocale(context, language)
}
