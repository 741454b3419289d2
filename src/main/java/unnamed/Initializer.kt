package unnamed

import android.graphics.Typeface
import org.json.JSONObject
import java.text.NumberFormat
import java.util.Locale

/**
 * Initializer for a lazy value. Kind 3: the keys of a JSON object, in order. Kind 7: the number
 * format of the main screen (grouped, up to two decimals, ASCII digits). Kind 5: the side menu's base typeface.
 */
class Initializer<T>(private val kind: Int, private val source: Any? = null) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T = when (kind) {
        3 -> (source as JSONObject?)?.keys()?.asSequence()?.toList().orEmpty()
        5 -> Typeface.create("sans-serif", Typeface.NORMAL)
        else -> NumberFormat.getNumberInstance(Locale.US).apply {
            isGroupingUsed = true
            minimumFractionDigits = 0
            maximumFractionDigits = 2
        }
    } as T
}
