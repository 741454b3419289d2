package unnamed

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/** When the sheet shows, its behaviour goes to [state] (3 = STATE_EXPANDED), so the whole content is open. */
class DialogShowAction(private val dialog: BottomSheetDialog, private val content: View, private val state: Int) :
    DialogInterface.OnShowListener {
    override fun onShow(shown: DialogInterface) {
        val sheet = content.parent as? View ?: return
        BottomSheetBehavior.from(sheet).state = state
    }
}
