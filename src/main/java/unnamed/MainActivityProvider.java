/*
 * Kotlin no-argument function whose invoke does one of three MainActivity actions chosen by value.
 * 0 returns a private SharedPreferences file. 1 records the active story hash as seen and notifies
 * the activity. Any other value shows the analytics consent dialog.
 */
package unnamed;

import android.content.Context;
import com.example.widgetbonbast.MainActivity;

public final class MainActivityProvider implements kotlin.jvm.functions.Function0<Object> {
    public final int value;
    public final MainActivity activity;

    public MainActivityProvider(int value, MainActivity activity) {
        this.value = value;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        int i = this.value;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                int i2 = MainActivity.CLASS_INIT;
                return mainActivity.getSharedPreferences("dolarrates_ui", Context.MODE_PRIVATE);

            case 1:
                int i3 = MainActivity.CLASS_INIT;
                // apply writes asynchronously, so handleStorySeen can run before the hash reaches
                // disk.
                mainActivity.getSharedPreferences("StoryPrefs", Context.MODE_PRIVATE).edit()
                    .putLong("seen_story_hash", mainActivity.getStoryActiveHash())
                    .apply();
                MainActivity.handleStorySeen(mainActivity);
                return unit;
            default:
                TileUtils.showAnalyticsConsentDialog(mainActivity);
                return unit;
        }
    }
}
