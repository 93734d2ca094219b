package testing;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import app.data.ApiClient;
import server.FleetServer;

import static org.robolectric.Shadows.shadowOf;

/** Runs each test class against a fresh server stand-in on a free loopback port. */
public abstract class ServerTest {
    protected static FleetServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new FleetServer(Paths.get(FleetServer.DATA_DIR));
            ApiClient.baseUrl = server.start(0);
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached in 10 s");
    }
}
