package rateo.stub;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The start command (not part of the normal test run; its name matches none of surefire's default patterns):
 * {@code mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false}. It starts the stub server,
 * points the app at it (rateo.api.base), lets Robolectric, the host, create the application from the manifest,
 * and prints what the program shows.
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

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        System.out.println("Started " + application.getClass().getName() + " (" + application.getPackageName() + ")");
        System.out.println("Server: " + System.getProperty("rateo.api.base") + " (stub, generation " + server.generationId() + ")");
    }
}
