package unnamed;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Input filter whose behaviour follows the load state reported by InputFilterManager.
 */
public final class DecimalInputFilter implements InputFilter {
    public final TextView view;

    public FilterWatcher watcher;

    public DecimalInputFilter(TextView view) {
        this.view = view;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        TextView context = this.view;

        // Layout previews are left unfiltered
        if (context.isInEditMode()) {
            return source;
        }

        // State 1 sends the text through the manager. States 0 and 3 fall through to registering
        // the watcher. Any other state returns the source unchanged.
        int style = InputFilterManager.get().getLoadState();
        if (style != 0) {
            if (style == 1) {
                // Text being set on the view itself passes through unchanged
                if ((dend == 0 && dstart == 0 && dest.length() == 0 && source == (context.getText())) || source == null) {
                    return source;
                }
                // Either source is raw new content or a portion of it
                CharSequence text = (start == 0 && end == source.length())
                        ? source
                        : source.subSequence(start, end);

                // The processed text replaces the whole inserted range, so offsets restart at 0.
                return InputFilterManager.get().process(text, 0, text.length());
            } else if (style != 3) {
                return source;
            }
        }

        // Otherwise register the watcher with the manager
        FilterWatcher w = this.watcher;
        // The watcher is created once and reused, so repeated calls register the same instance.
        if (w == null) {
            w = new FilterWatcher(context, this);
            this.watcher = w;
        }

        InputFilterManager.get().registerCallback(w);
        return source;
    }
}
