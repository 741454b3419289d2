package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog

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
            (info.getDownloadLinks().firstOrNull() as StoreLink?)?.let { link ->
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link.url)))
                } catch (e: ActivityNotFoundException) {
                }
            }
            if (!info.requiresUpdate()) {
                dialog.dismiss()
                UpdateCancelListener(handled, next).proceed()
            }
        }
    }
}
