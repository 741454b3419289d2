package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rateo.stub.FeedServer;

/** The update manifest from the stub (optional and required updates, kept for offline) and the story images. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private FeedServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = FeedServer.start(0);
        System.setProperty("rateo.api.base", server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("rateo.api.base");
    }

    private JSONObject update() throws Exception {
        return server.data().getJSONObject("update");
    }

    private UpdateInfo check(boolean force) {
        UpdateStatus status = UpdateStatusKt.fetchUpdateStatus(context, force);
        assertTrue(String.valueOf(status), status instanceof FoundStatus);
        return ((FoundStatus) status).info;
    }

    @Test
    public void aNewerOptionalVersionIsReportedAndStoredForTheBadge() throws Exception {
        assertFalse("the stub serves the installed 65", check(false).hasNewerVersion());
        update().put("latest_version_code", 70).put("latest_version_name", "1.1.0").put("minimum_version_code", 60);
        UpdateInfo info = check(false);
        assertEquals("1.1.0", info.versionName);
        assertTrue(info.hasNewerVersion());
        assertFalse(info.requiresUpdate());
        String stored = context.getSharedPreferences("rateo_update_state", 0).getString("last_valid_json", null);
        assertEquals(70, WidgetUtilsKt.parseAppUpdateInfo(stored).versionCode);
    }

    @Test
    public void forceUpdateOrAMinimumAbove65IsRequiredAndStaysRequiredOffline() throws Exception {
        update().put("latest_version_code", 70).put("latest_version_name", "1.1.0").put("force_update", true);
        assertTrue(check(false).requiresUpdate());
        update().put("force_update", false).put("minimum_version_code", 66);
        assertTrue(check(false).requiresUpdate());
        update().put("apk_url", "http://downloads.example/rateo.apk");
        assertEquals("a manifest with a plain-http link is refused", ReadyStatus.INSTANCE, UpdateStatusKt.fetchUpdateStatus(context, false));
        server.stop();
        assertTrue(check(false).requiresUpdate());
        assertEquals(ErrorStatus.INSTANCE, UpdateStatusKt.fetchUpdateStatus(context, true));
    }

    @Test
    public void storyImagesAreListedAndLoadedFromTheImageHost() throws Exception {
        Pair<? extends List<String>, Long> list = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> UpdateCheckerKt.fetchImageList(c));
        assertEquals(5, list.getFirst().size());
        assertTrue(list.getFirst().get(0), list.getFirst().get(0).startsWith("https://api.widget-images.example/jpg/1.jpg?v="));
        StoryImageCache cache = StoryImageCache.Companion.getInstance(context);
        Bitmap bitmap = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> cache.loadScaledBitmap(list.getFirst().get(0), 300, 600, c));
        assertNotNull(bitmap);
        assertTrue(server.requests().contains("GET /jpg/1.jpg 200"));
        assertTrue(cache.cacheFileFor(list.getFirst().get(0)).length() > 0);
    }
}
