/*
 * Runs UpdateCheckCoroutine on the IO dispatcher, then fills the status text, the notes view and
 * the action button from the returned UpdateStatus. ReadyStatus and ErrorStatus show a message and
 * turn the button into a retry. FoundStatus shows whether a newer version exists, lists its notes,
 * and sets the button either to download or to check again. Any other status throws
 * NoWhenBranchMatchedException.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.example.widgetbonbast.RateoHubActivity
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import rateo.app.R

/**
 * Mode 1 runs an update check and fills the update views. Mode 0 (a block on a pooled
 * connection) stands in UpdateStatusCoroutineLibraryParts, out of the build.
 */
class UpdateStatusCoroutine : suspend (Any?) -> Any? {
    private var mode: Int
    private var flag: Boolean = false
    private var activity: RateoHubActivity? = null
    private var view: TextView? = null
    private var statusView: TextView? = null
    private var button: MaterialButton? = null

    constructor(activity: RateoHubActivity, flag: Boolean, view: TextView, statusView: TextView, button: MaterialButton) {
        mode = 1
        this.activity = activity
        this.flag = flag
        this.view = view
        this.statusView = statusView
        this.button = button
    }

    override suspend operator fun invoke(scope: Any?): Any? {
        // The shown constructor sets all four views. If any of them is null, a
        // NullPointerException is thrown here before the check starts.
        val a = activity!!
        val j = view!!
        val v = statusView!!
        val b = button!!
        val status = withContext(Dispatchers.IO, UpdateCheckCoroutine(
            a,
            flag)) as UpdateStatus
        when {
            status == ReadyStatus
            -> {
                j.setText(R.string.update_vps_invalid)
                v.setVisibility(View.GONE)
                b.setText(a.getString(R.string.action_retry))
                b.setEnabled(true)
                // Each branch passes a different last argument to UpdateClickListener: 1 here, 2
                // for errors and 3 after a completed check.
                b.setOnClickListener(UpdateClickListener(b, j, a, v, 1))
            }
            status == ErrorStatus
            -> {
                j.setText(R.string.update_error)
                v.setVisibility(View.GONE)
                b.setText(a.getString(R.string.action_retry))
                b.setEnabled(true)
                b.setOnClickListener(UpdateClickListener(b, j, a, v, 2))
            }
            status !is FoundStatus
            -> {
                throw NoWhenBranchMatchedException()
            }
            else
            -> {
                val info: UpdateInfo = status.info
                j.setText(if (info.hasNewerVersion()) a.getString(
                        R.string.update_available,
                        info.versionName) else a.getString(R.string.update_current))
                val list = info.getLocalizedNotes(a)
                v.setText(list.map(ItemFormatter(23)).joinToString("\n"))
                val emptyList = list.isEmpty()
                // 8 and 0 are View.GONE and View.VISIBLE, so the notes view is hidden when there
                // are no notes.
                val visibility = if (emptyList) 8 else 0
                v.setVisibility(visibility)
                b.setEnabled(true)
                // The download action is offered only when a newer version exists and at least one
                // download link is present; otherwise the button runs the check again.
                if (info.hasNewerVersion() && info.getDownloadLinks().isNotEmpty()) {
                    b.setText(a.getString(R.string.update_download))
                    b.setOnClickListener(ActionClickListener(7, a, info))
                } else {
                    b.setText(a.getString(R.string.action_check_update))
                    b.setOnClickListener(UpdateClickListener(b, j, a, v, 3))
                }
            }
        }
        return Unit
    }
}
