/*
 * Calls MarketDataRepository.loadSnapshot against a FeedServer stub four times in one test. The
 * calls are a first fetch, a second call within the TTL that makes no request, a forced call that
 * fetches again, and a forced call with the server stopped that returns the last fetched values
 * marked fromCache. tile finds a tile by id in a snapshot and fails the test if it is missing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rateo.stub.FeedServer;

/** The data layer as the app uses it: snapshots from the feed server, the TTL cache and the offline fallback. */
@RunWith(RobolectricTestRunner.class)
public class MarketDataRepositoryTest {
    private FeedServer server;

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

    private static Tile tile(QuoteSnapshot snapshot, String id) {
        for (Tile tile : snapshot.tiles) {
            if (tile.id.equals(id)) {
                return tile;
            }
        }
        throw new AssertionError("no tile " + id);
    }

    @Test
    public void loadsTilesThenServesTheCacheAndFallsBackWhenOffline() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        QuoteSnapshot first = MarketDataRepository.INSTANCE.loadSnapshot(context, false);
        assertEquals(Long.valueOf(82000), tile(first, "cur_usd").sell);
        assertEquals(Long.valueOf(81500), tile(first, "cur_usd").buy);
        assertEquals(Long.valueOf(70000000), tile(first, "coin_emami").sell);
        assertFalse(first.fromCache);

        // The request count taken before the price change shows that the next unforced call is
        // served from the cache and still returns 82000.
        int requests = server.requests().size();
        server.setPrice("currencies", "usd", 90000);
        QuoteSnapshot cached = MarketDataRepository.INSTANCE.loadSnapshot(context, false);
        assertEquals("within the TTL nothing is fetched", requests, server.requests().size());
        assertEquals(Long.valueOf(82000), tile(cached, "cur_usd").sell);

        // Passing true forces a fetch, which sees the new 90000.
        assertEquals(Long.valueOf(90000), tile(MarketDataRepository.INSTANCE.loadSnapshot(context, true), "cur_usd").sell);

        server.stop();
        // With the server down the forced fetch fails, and the last stored snapshot, holding
        // 90000, is returned instead.
        QuoteSnapshot offline = MarketDataRepository.INSTANCE.loadSnapshot(context, true);
        assertTrue(offline.fromCache);
        assertEquals(Long.valueOf(90000), tile(offline, "cur_usd").sell);
    }
}
