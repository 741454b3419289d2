/*
 * Routes TextView emoji calls to an EmojiTextViewHelper, but only once InputFilterManager.instance
 * exists. Until then, each call either returns its input unchanged or does nothing.
 */
package unnamed;

import android.text.InputFilter;
import android.text.method.TransformationMethod;
import android.widget.TextView;

public final class EmojiTextViewHelperWrapper extends Checks {
    public final EmojiTextViewHelper helper;

    @Override
    public final boolean isEnabled() {
        boolean enabled = this.helper.enabled;
        return enabled;
    }

    public EmojiTextViewHelperWrapper(TextView view) {
        this.helper = new EmojiTextViewHelper(view);
    }

    @Override
    public final void setAllCaps(boolean allCaps) {
        // setAllCaps is dropped entirely until an instance exists.
        if (!(InputFilterManager.instance != null)) {
        } else {
            this.helper.setAllCaps(allCaps);
        }
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // Without an instance the flag is still stored on the helper, so isEnabled reflects it
        // even though the helper's setEnabled is never called.
        if (!(InputFilterManager.instance != null)) {
            this.helper.enabled = enabled;
        } else {
            this.helper.setEnabled(enabled);
        }
    }

    @Override
    public final TransformationMethod wrapTransformationMethod(TransformationMethod method) {
        if (!(InputFilterManager.instance != null)) {
            return method;
        } else {
            method = this.helper.wrapTransformationMethod(method);
            return method;
        }
    }

    @Override
    public final InputFilter[] getFilters(InputFilter[] filters) {
        if (!(InputFilterManager.instance != null)) {
            return filters;
        } else {
            filters = this.helper.getFilters(filters);
            return filters;
        }
    }
}
