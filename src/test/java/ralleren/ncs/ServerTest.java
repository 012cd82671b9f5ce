package ralleren.ncs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import ralleren.ncs.stubs.StubServer;

import java.util.function.BooleanSupplier;

/**
 * Starts the server replacement from stubs/ and points the app's settings at it; afterwards puts
 * back the static settings that the tests change, which Robolectric keeps between tests.
 */
public abstract class ServerTest {
    protected TaxiPlexer app;
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        app = (TaxiPlexer) RuntimeEnvironment.getApplication();
        server = new StubServer();
        AVL_Service.ITCMapServiceURL = server.url();
        AVL_Service.SDHSApiURL = server.url() + "api";
    }

    @After
    public void stopServer() {
        server.stop();
        AVL_Service.ITCMapServiceURL = "";
        AVL_Service.ITCMapServiceUserName = "";
        AVL_Service.ITCMapServicePassword = "";
        AVL_Service.SDHSApiURL = BuildConfig.SDHS_API_URL;
        AVL_Service.ReportEventsToFairMatic = false;
        AVL_Service.SDFairmaticKey = "";
        AVL_Service.isLastSentP1 = false;
        CabDispatch.AFFID = "";
        TaxiPlexer.getTripList().clear();
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Runs the main looper for a while, for answers that are expected to change nothing. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }
}
