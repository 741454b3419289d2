package unnamed;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.example.widgetbonbast.MainActivity;
import com.example.widgetbonbast.RateoApplication;
import com.example.widgetbonbast.StoryViewer;

import java.util.List;

import kotlin.ranges.RangesKt;

/**
 * DispatchRunnable's app cases, moved here whole (case 14 stands in AutoScrollRunnable, the name TickerView
 * uses); the rest of DispatchRunnable copies library internals (README, "Left out"). `value` selects the task
 * and `data` the object it acts on.
 */
public final class AppDispatchRunnable implements Runnable {
    public final int value;
    public final Object data;

    public AppDispatchRunnable(int value, Object data) {
        this.value = value;
        this.data = data;
    }

    @Override
    public void run() {
        switch (value) {
            case 9 -> {
                ViewGroup viewGroup = (ViewGroup) data;
                int classInit = MainActivity.CLASS_INIT;

                // Hidden (8 is GONE), then alpha and translation are reset so the next show starts
                // untransformed.
                viewGroup.setVisibility(View.GONE);
                viewGroup.setAlpha(1.0f);
                viewGroup.setTranslationX(0.0f);
            }
            case 13 -> {
                RateoApplication rateoApplication = (RateoApplication) data;

                // Runs only with no started activities. consentSetAtMs is an elapsedRealtime stamp
                // and is reset to 0, so each span is counted once.
                if (rateoApplication.startedActivities == 0) {
                    List list = Analytics.COUNTER_KEYS;
                    long startedAt = Analytics.consentSetAtMs;
                    Analytics.consentSetAtMs = 0L;
                    if (startedAt > 0 && Analytics.hasConsent(rateoApplication)) {
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Seconds are clamped to 0..86400. For example, 90,500 ms adds 90.
                        Analytics.addToCounter(rateoApplication, "foreground_seconds", RangesKt.coerceIn((elapsedRealtime - startedAt) / 1000, 0L, 86400L));
                        Analytics.trySendReport(rateoApplication, false);
                    }
                }
            }
            case 16 -> {
                StoryViewer controller = (StoryViewer) data;
                // paused is set even when there is no animator.
                controller.paused = true;
                android.animation.ValueAnimator valueAnimator = controller.progressAnimator;
                if (valueAnimator != null) {
                    valueAnimator.pause();
                }
            }
        }
    }
}
