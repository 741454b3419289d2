package unnamed;

import android.os.SystemClock;

import com.example.widgetbonbast.RateoApplication;

import java.util.List;

import kotlin.ranges.RangesKt;

/**
 * DispatchRunnable's case 13, the app's own (RateoApplication's pending stop: counts the foreground seconds),
 * moved here whole; the rest of DispatchRunnable copies library internals (README, "Left out").
 */
public final class ForegroundTimeRunnable implements Runnable {
    public final Object data;

    public ForegroundTimeRunnable(Object data) {
        this.data = data;
    }

    @Override
    public void run() {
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
}
