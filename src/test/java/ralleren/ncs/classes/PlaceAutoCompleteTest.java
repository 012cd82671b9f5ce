/*
 * Tests PlaceAutoComplete's OSRM lookup against the local test server, which filters its places
 * file by the typed text and the city sent with the query. The callback records either the address
 * list or the prediction list, and each test checks which one arrived and what it held. The last
 * test passes a hand-built reply straight to callbackResponseReceived to check how address lines
 * are built and how malformed results are dropped.
 */
package ralleren.ncs.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Address;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.ServerTest;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlaceAutoCompleteTest extends ServerTest {
    private final PlaceAutoComplete autoComplete = new PlaceAutoComplete();
    private List<Address> addresses;
    private List<HashMap<String, String>> predictions;

    @Before
    public void setUp() {
        // A non-blank password is set here because blankPasswordGivesPredictions shows that a
        // blank one switches the reply to predictions.
        AVL_Service.ITCMapServiceUserName = "driver";
        AVL_Service.ITCMapServicePassword = "secret";
        autoComplete.setAutoCompleteCallBack(new PlaceAutoComplete.PlaceAutoCompleteCallBack() {
            @Override
            public void onAutoCompletePredictionsResult(List<HashMap<String, String>> result) {
                predictions = result;
            }

            @Override
            public void onPlaceDetailResult(Address address) {
            }

            @Override
            public void onAutoCompletePredictionsOSRMResult(List<Address> result) {
                addresses = result;
            }
        });
    }

    @Test
    public void osrmFormGivesAddressesOfTheCity() throws Exception {
        autoComplete.getAutocompletePredictionsUsingOSRM("main", "Springfield", "diamondtaxi");
        waitFor(() -> addresses != null);

        assertEquals(3, addresses.size()); // the Main St in New Berlin is left out
        Address first = addresses.get(0);
        assertEquals("12 Main St, Springfield, IL 62701, USA", first.getAddressLine(0));
        assertEquals("Springfield", first.getLocality());
        assertEquals("Illinois", first.getAdminArea());
        assertEquals("Sangamon County", first.getSubAdminArea());
        assertEquals("62701", first.getPostalCode());
        assertEquals("US", first.getCountryCode());
        assertEquals(39.8017, first.getLatitude(), 1e-9);
        assertEquals(-89.6437, first.getLongitude(), 1e-9);
        // The OSRM form reports only through the address callback.
        assertNull(predictions);
    }

    @Test
    public void cityWithSpaceIsSentWhole() throws Exception {
        // This passes only if the city reaches the server as one value with its space; a split
        // value would match no place's locality.
        autoComplete.getAutocompletePredictionsUsingOSRM("main", "New Berlin", "diamondtaxi");
        waitFor(() -> addresses != null);
        assertEquals("5 Main St, New Berlin, IL 62670, USA", addresses.get(0).getAddressLine(0));
    }

    @Test
    public void blankPasswordGivesPredictions() throws Exception {
        // A password of a single space counts as blank, so the reply is expected as predictions
        // rather than addresses.
        AVL_Service.ITCMapServicePassword = " ";
        autoComplete.getAutocompletePredictionsUsingOSRM("12 main", "Springfield", "diamondtaxi");
        waitFor(() -> predictions != null);

        assertEquals(List.of(Map.of("description", "12 Main St, Springfield, IL 62701, USA", "place_id", "sp-1")), predictions);
        assertNull(addresses);
    }

    @Test
    public void statusNotOkMakesNoCallback() throws Exception {
        // No place contains this text, so the server answers ZERO_RESULTS and the test expects
        // neither callback.
        autoComplete.getAutocompletePredictionsUsingOSRM("nowhere", "Springfield", "diamondtaxi");
        // Nothing is awaited, so the looper runs for one second to give any wrong callback time to
        // arrive.
        idleFor(1000);
        assertNull(addresses);
        assertNull(predictions);
    }

    @Test
    public void addressLineRulesAndMalformedResults() throws Exception {
        // Reads the same places file the server serves, with the path relative to the working
        // directory.
        JSONArray results = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/places.json"))));
        // Removes the fourth result and appends one with a formatted address but no components, so
        // the reply ends with a malformed entry.
        results.remove(3);
        results.put(new JSONObject().put("formatted_address", "no components"));
        // The call runs on this thread, so the assertions can follow at once without waiting on
        // the looper.
        autoComplete.callbackResponseReceived(43, new JSONObject().put("status", "OK").put("results", results), 1, null);

        assertEquals(3, addresses.size()); // the malformed result is left out
        assertEquals("12 Main St, Springfield, IL 62701, USA", addresses.get(0).getAddressLine(0)); // street types
        assertEquals("200 Main Plaza, Springfield, IL 62702, USA", addresses.get(1).getAddressLine(0)); // number and name
        // A place with no street number or street type is expected as its formatted address twice,
        // joined by " - ".
        assertEquals("Main Street Station, Springfield, IL 62701, USA - Main Street Station, Springfield, IL 62701, USA",
                addresses.get(2).getAddressLine(0));
    }
}
