/*
 * Widens the share button's touch area on every side through a TouchDelegate set on its parent. It
 * runs as a posted Runnable, because the hit rect is only valid after layout.
 */
package unnamed;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/** Kind 9 (RateTileHolder): once laid out, the small share button takes touches 12dp around it. */
public final class IndexedRunnable implements Runnable {
    public final int kind;
    public final RateTileHolder holder;
    public final View view;

    public IndexedRunnable(int kind, RateTileHolder holder, View view) {
        this.kind = kind;
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void run() {
        Rect bounds = new Rect();
        // getHitRect reports the button's bounds in its parent's coordinates, which a
        // TouchDelegate on that parent expects.
        this.holder.shareImageView.getHitRect(bounds);
        int extra = (int) this.holder.dpToPx(12.0f);
        // A negative inset grows the rect. If dpToPx gives 24, a 40x40 rect becomes 88x88.
        bounds.inset(-extra, -extra);
        ((View) this.holder.shareImageView.getParent()).setTouchDelegate(new TouchDelegate(bounds, this.holder.shareImageView));
    }
}
