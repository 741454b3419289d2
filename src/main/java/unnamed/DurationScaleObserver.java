/*
 * Reads the global animator duration scale whenever the observed setting changes, stores it on the
 * ticker and has the ticker re-evaluate its auto-scroll.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/** Follows the system animator duration scale, so the ticker's speed and reduce-motion stop track it. */
public final class DurationScaleObserver extends ContentObserver {
    public final TickerView ticker;

    public DurationScaleObserver(TickerView ticker, Handler handler) {
        super(handler);
        this.ticker = ticker;
    }

    @Override
    public void onChange(boolean selfChange) {
        float duration;
        try {
            // A missing setting or a SecurityException both yield the normal scale 1.0.
            duration = Settings.Global.getFloat(this.ticker.getContext().getContentResolver(), "animator_duration_scale", 1.0f);
        } catch (SecurityException e) {
            duration = 1.0f;
        }
        this.ticker.durationScale = duration;
        this.ticker.updateAutoScroll(true);
    }
}
