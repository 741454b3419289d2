package unnamed;

import android.view.MotionEvent;
import android.view.View;

/** Kind 2 (RateTileHolder): remembers where a touch on the card began; the card still handles it. */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final RateTileHolder holder;

    public TouchListener(int kind, RateTileHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.holder.startX = event.getRawX();
            this.holder.startY = event.getRawY();
        }
        return false;
    }
}
