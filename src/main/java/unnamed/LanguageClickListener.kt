package unnamed

import android.view.View
import com.example.widgetbonbast.MainActivity

/** Kind 0 (the toolbar's EN/FA label): stores the other language and recreates the screen in it. */
class LanguageClickListener(private val kind: Int, private val activity: MainActivity, private val currentLanguage: String) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val next = if (currentLanguage == "fa") "en" else "fa"
        LocaleHelper.saveLanguage(activity, next)
        activity.recreate()
    }
}
