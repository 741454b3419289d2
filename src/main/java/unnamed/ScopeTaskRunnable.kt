package unnamed

import com.example.widgetbonbast.MainActivity

/** Kind 4: shows an already loaded pulse region again, posted when its section is revisited. */
class ScopeTaskRunnable(private val kind: Int, private val activity: MainActivity, private val scope: PulseRegion) : Runnable {
    override fun run() {
        if (activity.isDestroyed || activity.currentSection != HomeScreen.SOON || activity.currentScope() != scope) return
        activity.loadPulse(scope)
    }
}
