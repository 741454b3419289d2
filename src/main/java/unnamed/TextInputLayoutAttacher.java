/*
 * Moves a text watcher and the end-icon focus listener from the holder's current EditText to the
 * one inside a given TextInputLayout. It then lets the end-icon delegate attach to the new field
 * and refresh its focus listeners.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

public final class TextInputLayoutAttacher {
    public final EndIconLayout holder;

    public TextInputLayoutAttacher(EndIconLayout textInputLayout) {
        this.holder = textInputLayout;
    }

    public final void bindLayout(TextInputLayout layout) {
        EndIconLayout holder = this.holder;
        EditTextWatcher textWatcher = holder.editTextWatcher;
        // Rebinding the same EditText returns early, so the watcher is never added twice.
        if (holder.editText == layout.getEditText()) {
            return;
        }
        TextView view = holder.editText;
        if (view != null) {
            view.removeTextChangedListener(textWatcher);
            // Only the delegate's own focus listener is cleared; any other listener stays in
            // place.
            if (holder.editText.getOnFocusChangeListener() == holder.getEndIconDelegate().getFocusChangeListener())
                holder.editText.setOnFocusChangeListener(null);
        }
        EditText newEditText = layout.getEditText();
        holder.editText = newEditText;
        if (newEditText != null)
            newEditText.addTextChangedListener(textWatcher);

        holder.getEndIconDelegate().onEditTextAttached(holder.editText);
        holder.updateFocusListeners(holder.getEndIconDelegate());
    }
}
