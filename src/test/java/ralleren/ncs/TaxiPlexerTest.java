/*
 * Robolectric tests of the app's start. The first test checks that onCreate reloads a persisted
 * period queue and resends it. The others launch CabDispatch and check the Zendrive settings check
 * against the errors that the SDK derives from the granted permissions and the power-saver state.
 */
package ralleren.ncs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ralleren.ncs.classes.AppPreferences;
import ralleren.ncs.utils.Extension_functionsKt;
import ralleren.ncs.zendriver.ZenDriveFunctions;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The start: the Application, the launcher and the Zendrive settings check that it runs. */
@RunWith(RobolectricTestRunner.class)
public class TaxiPlexerTest extends ServerTest {

    @Test
    public void restartLoadsAndResendsQueuedPeriod() throws Exception {
        // Every field is present and the state is one the test server accepts, so the resend
        // should succeed.
        String queued = "{\"DeviceID\":\"dev-1\",\"AffiliateId\":\"8\",\"VehicleNO\":\"V7\",\"DriverNo\":\"D9\","
                + "\"ServiceID\":\"-1\",\"FairmaticState\":\"p01\",\"EventTime\":\"2026-12-17 10:00:00.000\"}";
        AppPreferences.storeArrayList(app, new ArrayList<>(List.of(queued)));

        // Called a second time by hand, now that the queue has been stored; the first run came
        // before the queue existed.
        app.onCreate(); // the app starts again with the queue persisted
        // Checked before any looper idling, because the post's answer is delivered on the main
        // looper and until then the loaded entry stays in the list.
        assertEquals(List.of(queued), TaxiPlexer.pendingPeriods);
        waitFor(() -> TaxiPlexer.pendingPeriods.isEmpty());

        // The server decodes the form body into a map, so comparing it with stringToHashMap of the
        // queued JSON shows that every field was posted unchanged.
        assertEquals(List.of(Extension_functionsKt.stringToHashMap(queued)), server.accepted);
        // The persisted copy is emptied too, not only the in-memory list.
        assertTrue(AppPreferences.getArrayList(app).isEmpty());
    }

    @Test
    public void launcherAsksForBackgroundLocationAndLogsTheError() throws Exception {
        // Only fine location is granted, so the missing background permission gives
        // LOCATION_PERMISSION_DENIED, and the check is expected to request that permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        CabDispatch activity = Robolectric.buildActivity(CabDispatch.class).setup().get();

        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        String log = new String(Files.readAllBytes(app.getFileStreamPath("ZendriveInsurance.log").toPath()));
        // The match starts at the leading space, so whatever is written before it on the log line
        // is ignored.
        assertTrue(log, log.contains(" - ZendriveSettingError - LOCATION_PERMISSION_DENIED"));
    }

    @Test
    public void settingsCheckAsksNothingWithoutFineLocationAndToastsPowerSaver() {
        // With no location permission at all, the test expects no permission request and no toast.
        CabDispatch activity = Robolectric.buildActivity(CabDispatch.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Power-saver mode makes the SDK report POWER_SAVER_MODE_ENABLED, and the toast is
        // expected to begin with that name and a space.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        ZenDriveFunctions.checkZendriveSettings(activity);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("POWER_SAVER_MODE_ENABLED "));
    }
}
