package unnamed;

import android.view.View;

/**
 * A tap turns the tile card to its other face (front: price and trend; back: period deltas) and
 * stores the face by tile id. In hide mode taps do nothing, and a turn in progress is not restarted.
 */
public final class TileClickListener implements View.OnClickListener {
    public final boolean hideMode;
    public final RateTileHolder holder;

    public TileClickListener(boolean hideMode, RateTileHolder holder) {
        this.hideMode = hideMode;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        RateTileHolder holder = this.holder;
        if (this.hideMode || holder.flipAnimating || holder.boundId == null) {
            return;
        }
        boolean toBack = !holder.flipped;
        holder.flipped = toBack;
        holder.flipAnimating = true;
        holder.trendHelper.invoke(holder.boundId, toBack);
        holder.cardView.animate().rotationY(90.0f).setDuration(120L).withEndAction(() -> {
            holder.frontFaceView.setVisibility(toBack ? View.GONE : View.VISIBLE);
            holder.backFaceView.setVisibility(toBack ? View.VISIBLE : View.GONE);
            holder.cardView.setRotationY(-90.0f);
            holder.cardView.animate().rotationY(0.0f).setDuration(120L).withEndAction(() -> holder.flipAnimating = false).start();
        }).start();
    }
}
