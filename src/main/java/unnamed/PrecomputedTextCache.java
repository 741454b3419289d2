/*
 * Size-limited WidgetRefreshHelper whose hasText accepts only PrecomputedText instances. Any other
 * CharSequence, and null, gives false.
 */
package unnamed;

import android.text.PrecomputedText;

public final class PrecomputedTextCache extends WidgetRefreshHelper {

    @Override
    public final boolean hasText(CharSequence text) {
        if (!(text instanceof PrecomputedText)) {
            return false;
        }
        return true;
    }

    public PrecomputedTextCache(int maxSize) {
        super(maxSize);
    }
}
