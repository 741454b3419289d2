/*
 * Keeps a story viewer's progress row clear of window insets. On each insets pass it sets the
 * row's top, left and right margins to the matching inset plus 12dp, and returns the insets
 * unchanged. target must be a LinearLayout and payload a StoryViewer, or the casts throw
 * ClassCastException.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.example.widgetbonbast.StoryViewer;

public final class MultiTaskCallback implements OnApplyWindowInsetsListener {
    public final int kind;
    public final Object target;
    public final Object payload;
    public MultiTaskCallback(int kind,Object target,Object payload){
        this.kind=kind;
        this.target=target;
        this.payload=payload;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat provider) {
        LinearLayout linearLayout=(LinearLayout) this.target;
        StoryViewer dialogStoryController=(StoryViewer) this.payload;
        view.getClass();
        Insets insets = provider.getInsets(647);
        insets.getClass();
        ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
        FrameLayout.LayoutParams layoutParams2 = null;
        // Only FrameLayout params are adjusted; any other params type leaves the row as it is.
        // Example: if dpToPx(12) gives 36 and the top inset is 24, topMargin becomes 60.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            layoutParams2 = (FrameLayout.LayoutParams) layoutParams;
        }
        if (layoutParams2 != null) {
            layoutParams2.topMargin = insets.top + dialogStoryController.dpToPx(12);
            layoutParams2.leftMargin = insets.left + dialogStoryController.dpToPx(12);
            layoutParams2.rightMargin = insets.right + dialogStoryController.dpToPx(12);
            linearLayout.setLayoutParams(layoutParams2);
        }
        return provider;
    }
}
