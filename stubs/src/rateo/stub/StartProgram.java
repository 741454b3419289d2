package rateo.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.widgetbonbast.MainActivity;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (not part of the normal test run; its name matches none of surefire's default patterns):
 * {@code mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}. It starts the stub server,
 * points the app at it (rateo.api.base), lets Robolectric, the host, create the application from the manifest,
 * launches MainActivity as the launcher would, waits for its first load and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartProgram {
    private static FeedServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().replaceAll("[\u2066-\u2069]", "") + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String tab(MainActivity activity, TextView word, ImageView icon) {
        return word.getText() + " (" + activity.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()) + ")";
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Started " + application.getClass().getName() + " (" + application.getPackageName() + ")");
        System.out.println("Server: " + System.getProperty("rateo.api.base") + " (stub, generation " + server.generationId() + ")");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 250 && activity.adapter.getItemCount() == 0; i++) {
            Thread.sleep(20); // the load runs on a worker thread and posts its result to the main looper
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("Main screen (" + activity.getClass().getSimpleName() + "): " + activity.toolbarTitleText.getText()
                + " | " + activity.toolbarSubtitleText.getText().toString().replaceAll("[\u2066-\u2069]", ""));
        System.out.println("Status dot: " + activity.getResources().getResourceEntryName(
                shadowOf(activity.toolbarStatusDot.getBackground()).getCreatedFromResId())
                + (activity.toolbarStatusGlow.getVisibility() == View.VISIBLE ? " (glowing)" : ""));
        System.out.println("Bottom bar: " + tab(activity, activity.textSell, activity.iconSell) + " | " + tab(activity, activity.textBuy, activity.iconBuy)
                + " | " + tab(activity, activity.textBoth, activity.iconBoth));
        System.out.println("Ticker: " + texts(((ViewGroup) activity.seamlessMarketTicker.getChildAt(0)).getChildAt(0)) + "(repeats)");
        RecyclerView grid = activity.findViewById(rateo.app.R.id.rvGrid);
        System.out.println("Rate tiles (" + activity.adapter.getItemCount() + ", " + grid.getChildCount() + " on screen):");
        for (int i = 0; i < activity.adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder tile = activity.adapter.createViewHolder(grid, activity.adapter.getItemViewType(i));
            activity.adapter.bindViewHolder(tile, i);
            unnamed.RateTileHolder shown = (unnamed.RateTileHolder) tile;
            System.out.println("  " + shown.titleView.getText() + "  " + shown.mainValueView.getText() + "  " + shown.unitView.getText());
        }
    }
}
