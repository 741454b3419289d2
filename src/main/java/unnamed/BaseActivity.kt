package unnamed

import androidx.appcompat.app.AppCompatActivity

/**
 * Base of the app's activities: an AppCompatActivity; the main screen uses only what it inherits.
 */
open class BaseActivity : AppCompatActivity()
