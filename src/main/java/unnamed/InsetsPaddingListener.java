package unnamed;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Keeps the screen content clear of the system bars and the keyboard: the view is padded by
 * those insets plus a fixed horizontal and vertical padding.
 */
public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final int horizontal;
    public final int vertical;

    public InsetsPaddingListener(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime());
        view.setPadding(bars.left + this.horizontal, bars.top + this.vertical, bars.right + this.horizontal, bars.bottom + this.vertical);
        return insets;
    }
}
