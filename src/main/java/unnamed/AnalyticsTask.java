package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends one analytics report (kind 0). On a 2xx answer the sent counts are taken off the counters, so
 * counts added meanwhile stay for the next report; the sending flag is always released.
 */
public final class AnalyticsTask implements Runnable {
    public final JSONObject report;
    public final Context context;
    public final Map<String, Long> counters;
    public final BooleanHolder firstOpen;
    public final int kind;

    public AnalyticsTask(JSONObject report, Context context, Map<String, Long> counters, BooleanHolder firstOpen, int kind) {
        this.report = report;
        this.context = context;
        this.counters = counters;
        this.firstOpen = firstOpen;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            if (Analytics.postJson(ApiHosts.resolve("https://api.quotes.example/analytics/report"), report)) {
                synchronized (Analytics.lock) {
                    SharedPreferences prefs = context.getSharedPreferences("rateo_anonymous_analytics", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    for (Map.Entry<String, Long> entry : counters.entrySet()) {
                        editor.putLong(entry.getKey(), Math.max(0L, prefs.getLong(entry.getKey(), 0L) - entry.getValue()));
                    }
                    if (firstOpen.value) {
                        editor.putBoolean("first_open_pending", false);
                    }
                    editor.putLong("last_sent_ms", System.currentTimeMillis()).apply();
                }
            }
        } finally {
            Analytics.sending.set(false);
        }
    }
}
