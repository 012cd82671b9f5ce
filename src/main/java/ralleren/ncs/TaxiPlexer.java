/*
 * On start, the Application stores itself in a static field, opens the default shared preferences
 * and reads the device's ANDROID_ID into AVL_Service. It then loads the persisted queue of unsent
 * period reports into pendingPeriods and hands it to ZenDriveFunctions.sendPendingPeriods.
 * WriteinLogFile finds the files folder through the static taxiPlexer field, so it needs onCreate
 * to have run first.
 */
package ralleren.ncs;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import ralleren.ncs.classes.AppPreferences;
import ralleren.ncs.zendriver.ZenDriveFunctions;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The Application: holds the app-wide state and, on start, resends the insurance periods that
 * could not be posted before.
 */
public class TaxiPlexer extends Application {
    public static final int BACKGROUND_LOCATION_REQUEST = 101;

    public static TaxiPlexer taxiPlexer;
    public static ArrayList<String> pendingPeriods = new ArrayList<>();
    /**
     * Final and shared: every caller gets this same list from getTripList and changes it in place.
     */
    private static final ArrayList<Trip> tripList = new ArrayList<>();

    public static class Trip {
        public String state;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        taxiPlexer = this;
        AVL_Service.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AVL_Service.deviceID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Replaces the list object rather than adding to it, so after a restart the list matches
        // what was persisted.
        pendingPeriods = AppPreferences.getArrayList(this);
        ZenDriveFunctions.sendPendingPeriods(this);
    }

    public static ArrayList<Trip> getTripList() {
        return tripList;
    }

    /**
     * Casts the context to Activity, so passing an application context throws ClassCastException;
     * the answer arrives in that activity's onRequestPermissionsResult with code 101.
     */
    public void RequestBackgroundPermission(Context context) {
        ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                BACKGROUND_LOCATION_REQUEST);
    }

    /** Appends the line to the log file named after the tag in the app's files folder. */
    public static void WriteinLogFile(String tag, String text) {
        // Opens in append mode, so each call adds one line; for example, the tag ZendriveInsurance
        // writes to ZendriveInsurance.log.
        try (FileWriter writer = new FileWriter(taxiPlexer.getFileStreamPath(tag + ".log"), true)) {
            writer.write(text + "\n");
        } catch (IOException e) {
            // A failed write is only printed, and the caller never learns of it.
            e.printStackTrace();
        }
    }
}
