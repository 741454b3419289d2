package unnamed;

import android.widget.TextView;

public final class TextViewHolder extends ViewHolderBase {
    /**
     * The same view handed to the base holder, kept with its TextView type.
     */
    public final TextView textView;

    public TextViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
