/*
 * Round-trips the pending-period list and the integer period map through AppPreferences, and shows
 * that clearing the list's key leaves the map intact.
 */
package ralleren.ncs.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void pendingListAndPeriodMapComeBackAsStored() {
        Context context = RuntimeEnvironment.getApplication();
        // Fresh preferences give empty collections, not null.
        assertTrue(AppPreferences.getArrayList(context).isEmpty());
        assertTrue(AppPreferences.getHashMap(context).isEmpty());

        HashMap<Integer, Integer> periods = new HashMap<>(Map.of(1, 2, 3, 5));
        AppPreferences.storeArrayList(context, new ArrayList<>(List.of("a", "b")));
        AppPreferences.storeHashMap(context, periods);
        assertEquals(List.of("a", "b"), AppPreferences.getArrayList(context));
        assertEquals(periods, AppPreferences.getHashMap(context));

        // STORE_API_PERIOD_NAME is the key of the pending list, so clearing it empties that list.
        AppPreferences.clearPrefValue(context, AppPreferences.STORE_API_PERIOD_NAME);
        assertTrue(AppPreferences.getArrayList(context).isEmpty());
        assertEquals(periods, AppPreferences.getHashMap(context)); // kept in its own file
    }
}
