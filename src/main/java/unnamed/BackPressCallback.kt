package unnamed

import androidx.activity.OnBackPressedCallback
import com.example.widgetbonbast.MainActivity

/**
 * Back on the main screen (kind 1): leaves tile edit mode, then closes the toolbar search, then
 * returns to the rates section; on the rates section back leaves the app as usual.
 */
class BackPressCallback(private val activity: MainActivity, private val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        when {
            activity.isEditMode -> activity.exitEditMode()
            activity.toolbarSearchContainer.visibility == android.view.View.VISIBLE -> activity.hideToolbarSearch()
            activity.currentSection != HomeScreen.GRID -> activity.switchSection(HomeScreen.GRID)
            else -> {
                isEnabled = false
                activity.onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }
}
