package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.example.widgetbonbast.RateoHubActivity
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/**
 * The update dialog's "later" button and its cancel: the startup flow goes on (to the analytics
 * consent) once, however the dialog is left. handled records that it went on.
 */
class UpdateCancelListener(private val handled: BooleanHolder, private val next: () -> Any?) :
    DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    override fun onCancel(dialog: DialogInterface) = proceed()

    override fun onClick(dialog: DialogInterface, which: Int) = proceed()

    fun proceed() {
        if (!handled.value) {
            handled.value = true
            next()
        }
    }
}

/**
 * Wires the download button once the dialog shows, so a click does not close it by itself: the
 * first download link opens; an optional update's dialog then closes and the startup flow goes on,
 * a required update's dialog stays.
 */
class UpdateShowListener(
    private val dialog: AlertDialog,
    private val activity: Activity,
    private val info: UpdateInfo,
    private val handled: BooleanHolder,
    private val next: () -> Any?,
) : DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            ActionClickListener(7, activity, info).onClick(it)
            if (!info.requiresUpdate()) {
                dialog.dismiss()
                UpdateCancelListener(handled, next).proceed()
            }
        }
    }
}

/**
 * The hub's update button while it checks or retries (kind 1 after an invalid manifest, 2 after a
 * failed fetch, 3 to check again): runs the check again, past the stored manifest, with the button
 * disabled until UpdateStatusCoroutine has filled the views.
 */
class UpdateClickListener(
    private val button: MaterialButton,
    private val text: TextView,
    private val activity: RateoHubActivity,
    private val notes: TextView,
    kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        button.isEnabled = false
        activity.lifecycleScope.launch { UpdateStatusCoroutine(activity, true, text, notes, button)(this) }
    }
}
