/*
 * Holds one RecyclerView row whose entire item view is a single TextView, kept for binding.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.TextView;

public final class TextViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public TextViewHolder(TextView textView) {
        super(textView);
        this.textView = textView;
    }
}
