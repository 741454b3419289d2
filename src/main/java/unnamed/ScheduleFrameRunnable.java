package unnamed;

import android.os.SystemClock;
import android.view.View;

import com.example.widgetbonbast.FinanceParticlesView;

/**
 * The per-frame step of the two animated views, posted on the animation clock. Kind 6 moves
 * FinanceParticlesView's particles (speeds in px per 16 ms, wrapping at the edges); kind 11 moves
 * TickerView's content by its speed since the scroll started. Each step schedules the next.
 */
public final class ScheduleFrameRunnable implements Runnable {
    public final int kind;
    public final View view;

    public ScheduleFrameRunnable(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        if (this.kind == 6) {
            FinanceParticlesView particlesView = (FinanceParticlesView) this.view;
            particlesView.frameScheduled = false;
            if (!particlesView.canAnimate()) {
                particlesView.lastFrameTime = 0L;
                return;
            }
            // The first frame after a start moves one step; a late frame moves at most four.
            float steps = particlesView.lastFrameTime == 0L ? 1f : Math.min(4f, (now - particlesView.lastFrameTime) / 16f);
            particlesView.lastFrameTime = now;
            int width = particlesView.getWidth();
            int height = particlesView.getHeight();
            for (Particle p : particlesView.particles) {
                p.x += p.speedX * steps;
                p.y += p.speedY * steps;
                if (p.x < -p.textSize) p.x = width + p.textSize;
                if (p.x > width + p.textSize) p.x = -p.textSize;
                if (p.y < -p.textSize) p.y = height + p.textSize;
                if (p.y > height + p.textSize) p.y = -p.textSize;
            }
            particlesView.invalidate();
            particlesView.scheduleFrame(false);
            return;
        }
        TickerView ticker = (TickerView) this.view;
        ticker.frameScheduled = false;
        View content = ticker.contentView;
        if (!ticker.autoScrolling || ticker.dragging || content == null || ticker.contentWidth <= 0) {
            return;
        }
        float seconds = (now - ticker.scrollStartTime) / 1000f / ticker.durationScale;
        float offset = (ticker.scrollOffset + ticker.dpToPx(ticker.getScrollSpeedDpPerSecond()) * seconds) % ticker.contentWidth;
        content.setTranslationX(-offset);
        ticker.scheduleAutoScroll(false);
    }
}
