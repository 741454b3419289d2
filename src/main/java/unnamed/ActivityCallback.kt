package unnamed

import com.example.widgetbonbast.MainActivity

/** Type of the main screen's activityCallback field (kind 2), created once and never read. */
class ActivityCallback(private val kind: Int, private val activity: MainActivity)
