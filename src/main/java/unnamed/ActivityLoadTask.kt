package unnamed

import com.example.widgetbonbast.MainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The startup prompts, launched once by ActivityTaskRunner(2) in the activity's lifecycleScope:
 * the update check, then (through it) the analytics consent. completion and kind are the decompiled
 * call's continuation (null) and lambda kind (0, the only one).
 */
class ActivityLoadTask(private val activity: MainActivity, completion: Continuation<Unit>?, kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = checkForUpdate(activity)
}
