package unnamed

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/** The app language the user picked (dolarrates_ui, Locale.Helper.Selected.Language; "en" or "fa"). */
object LocaleHelper {
    private const val PREFS = "dolarrates_ui"
    private const val KEY = "Locale.Helper.Selected.Language"

    @JvmStatic
    fun savedLanguage(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, "en") ?: "en"

    @JvmStatic
    fun saveLanguage(context: Context, language: String) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, language).apply()
    }

    /** A context whose resources use [language]; the default locale follows it. */
    @JvmStatic
    fun wrap(context: Context, language: String): Context {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return context.createConfigurationContext(configuration)
    }
}
