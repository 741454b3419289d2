package unnamed

import android.view.View

/** Puts the market pulse tab indicator under the Global or the Iran chip at once. */
class PulseTabIndicatorSync(
    private val isGlobal: Boolean,
    private val globalChip: View,
    private val iranChip: View,
    private val indicator: View,
) : Runnable {
    override fun run() {
        val chip = if (isGlobal) globalChip else iranChip
        if (chip.width == 0) return
        indicator.layoutParams = indicator.layoutParams.apply { width = chip.width }
        indicator.translationX = (chip.left - globalChip.left).toFloat()
    }
}
