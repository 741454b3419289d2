package unnamed

import android.view.View
import com.example.widgetbonbast.MainActivity

/**
 * Kind 0 (a hero tile of the market pulse): opens the symbol's detail sheet. Kind 2 (a row of the
 * side menu): closes the drawer, then opens the chosen hub page.
 */
class MenuClickListener(private val kind: Int, private val target: Any, private val payload: Any?) : View.OnClickListener {
    constructor(detail: PulseDetail, activity: MainActivity) : this(0, activity, detail)

    override fun onClick(view: View) {
        when (kind) {
            0 -> MainActivity.showDetailSheet(payload as PulseDetail, target as MainActivity)
            else -> {
                val drawer = target as NavigationDrawer
                drawer.close(WidgetRefreshTask(3, drawer, payload))
            }
        }
    }
}
