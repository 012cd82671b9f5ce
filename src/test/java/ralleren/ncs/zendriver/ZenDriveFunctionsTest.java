/*
 * Tests the period reporting in ZenDriveFunctions against the local server. The server accepts a
 * report only when all seven fields are set and the state is one it knows, and it records each
 * report it accepts. setUp turns reporting on and fills the device, affiliate, vehicle and driver
 * values that every report carries. The tests check that period 1 is not sent again until another
 * period is reported, that a failed post is queued once and resent, and how trip states decide
 * periods 1 and 2; the last test covers the HTML dialog helper.
 */
package ralleren.ncs.zendriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.CabDispatch;
import ralleren.ncs.ServerTest;
import ralleren.ncs.TaxiPlexer;
import ralleren.ncs.classes.AppPreferences;
import ralleren.ncs.stubs.StubServer;
import ralleren.ncs.utils.Extension_functionsKt;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ZenDriveFunctionsTest extends ServerTest {

    @Before
    public void setUp() {
        AVL_Service.ReportEventsToFairMatic = true;
        AVL_Service.SDFairmaticKey = "key";
        AVL_Service.deviceID = "dev-1";
        CabDispatch.AFFID = "8";
        // Uses commit rather than apply, so the values are written before any test reads them.
        AVL_Service.prefs.edit().putString("VehicleID", "V7").putString("DriverID", "D9").commit();
    }

    /** Waits for the server's n-th accepted report and returns its state and trip. */
    private String report(int n) throws InterruptedException {
        // The server fills accepted on its own thread as a CopyOnWriteArrayList, so the list can
        // be polled here while the looper delivers answers.
        waitFor(() -> server.accepted.size() >= n);
        Map<String, String> report = server.accepted.get(n - 1);
        // Joining the state and ServiceID gives one string to compare; for example, period 1,
        // called without a trip, gives "p01 -1".
        return report.get("FairmaticState") + " " + report.get("ServiceID");
    }

    @Test
    public void period1IsReportedOnce() throws Exception {
        AVL_Service.ReportEventsToFairMatic = false;
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod1(app); // reporting off: nothing
        AVL_Service.ReportEventsToFairMatic = true;
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod1(app);
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod1(app);

        assertEquals("p01 -1", report(1));
        Map<String, String> report = server.accepted.get(0);
        assertEquals("dev-1 8 V7 D9", report.get("DeviceID") + " " + report.get("AffiliateId") + " "
                + report.get("VehicleNO") + " " + report.get("DriverNo"));
        // EventTime is expected to carry milliseconds, unlike AVL_Service.getDateTime, which stops
        // at seconds.
        assertTrue(report.get("EventTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}"));
        // Gives any duplicate report time to arrive before the count is checked.
        idleFor(300);
        assertEquals(1, server.accepted.size());
    }

    /** Period 1, then the other call, whose report is expected, then period 1 goes out again. */
    private void assertPeriod1GoesOutAgainAfter(Runnable other, String expected) throws InterruptedException {
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod1(app);
        assertEquals("p01 -1", report(1));
        other.run();
        assertEquals(expected, report(2));
        // Period 1 goes out again only because a different period was reported in between; compare
        // the repeated call in period1IsReportedOnce.
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod1(app);
        assertEquals("p01 -1", report(3));
    }

    @Test
    public void period2IsReportedAndPeriod1GoesOutAgain() throws Exception {
        assertPeriod1GoesOutAgainAfter(() -> ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod2(app, "T-100"), "p02 T-100");
    }

    @Test
    public void period3WithoutTripIsRefusedByTheSdk() throws Exception {
        // The test expects this call with an empty trip to produce no report, leaving "p03 T-100"
        // as the only one.
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod3(app, "");
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod3(app, "T-100");
        assertEquals("p03 T-100", report(1));
        idleFor(300);
        assertEquals(1, server.accepted.size());
    }

    @Test
    public void stopIsReportedAndPeriod1GoesOutAgain() throws Exception {
        assertPeriod1GoesOutAgainAfter(() -> ZenDriveFunctions.ZendriveInsuranceStopPeriod(app), "p0 -1");
    }

    @Test
    public void failedPostIsQueuedOnceAndResent() throws Exception {
        String live = AVL_Service.SDHSApiURL;
        // Starting and at once stopping a server gives a URL with no listener, so the post fails
        // and the report is queued.
        StubServer down = new StubServer();
        down.stop();
        AVL_Service.SDHSApiURL = down.url() + "api";
        ZenDriveFunctions.ZendriveInsuranceStartDriveWithPeriod1(app);
        // The list fills only after the failed answer is delivered on the main looper, which is
        // why the test waits.
        waitFor(() -> !TaxiPlexer.pendingPeriods.isEmpty());
        String queued = TaxiPlexer.pendingPeriods.get(0);
        ZenDriveFunctions.sendPendingPeriods(app); // fails again
        idleFor(300);
        // The retry must not add a second copy, so both the list and its persisted copy still hold
        // exactly one entry.
        assertEquals(List.of(queued), TaxiPlexer.pendingPeriods);
        assertEquals(List.of(queued), AppPreferences.getArrayList(app));

        AVL_Service.SDHSApiURL = live;
        // A non-JSON entry is put in front of the good one; the test expects it to raise a toast
        // and stay queued while the entry behind it is still sent.
        TaxiPlexer.pendingPeriods.add(0, "not json");
        ZenDriveFunctions.sendPendingPeriods(app);
        // Checked right after the call, with no idling, so the toast comes from parsing the entry
        // and not from a server answer.
        assertEquals("Error while convert string to Json", ShadowToast.getTextOfLatestToast());
        waitFor(() -> TaxiPlexer.pendingPeriods.size() == 1);

        assertEquals(List.of(Extension_functionsKt.stringToHashMap(queued)), server.accepted);
        assertEquals(List.of("not json"), TaxiPlexer.pendingPeriods);
        assertEquals(List.of("not json"), AppPreferences.getArrayList(app));
    }

    @Test
    public void tripRules() {
        // With an empty trip list, both checks give true.
        assertTrue(ZenDriveFunctions.CheckForPeriod1());
        assertTrue(ZenDriveFunctions.CheckForPeriod2());
        // Period 1 is expected only for an ASSIGNED trip, and period 2 for every listed state
        // except PickedUp.
        for (String state : new String[]{"ASSIGNED", "atlocation", "IRTPU", "NOSHOWREQ", "CALLOUT", "PickedUp"}) {
            TaxiPlexer.Trip trip = new TaxiPlexer.Trip();
            trip.state = state;
            TaxiPlexer.getTripList().clear();
            TaxiPlexer.getTripList().add(trip);
            // The state is the assertion message, so a failure names the state that broke.
            assertEquals(state, state.equals("ASSIGNED"), ZenDriveFunctions.CheckForPeriod1());
            assertEquals(state, !state.equals("PickedUp"), ZenDriveFunctions.CheckForPeriod2());
        }
    }

    @Test
    public void showDialogRendersHtmlWithOkButton() {
        CabDispatch activity = Robolectric.buildActivity(CabDispatch.class).setup().get();
        boolean[] clicked = {false};
        // The one-element array lets the lambda set a flag that the test reads afterwards.
        ZenDriveFunctions.showDialog("Title", "<b>Trip</b> cancelled", activity, (dialog, which) -> clicked[0] = true);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle().toString());
        // The bold tags are rendered away, so the message text is expected without them.
        assertEquals("Trip cancelled", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click listener runs through a message posted to the main looper, so the
        // looper is idled before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clicked[0]);
    }
}
