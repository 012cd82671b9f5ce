package ralleren.ncs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Settings and helpers that the other classes read. In the full app the dispatch login fills the
 * settings; here they are plain static settings that a caller sets.
 */
public class AVL_Service {
    public static String ITCMapServiceURL = "";
    public static String ITCMapServiceUserName = "";
    public static String ITCMapServicePassword = "";
    /** Base URL of the app's API server. */
    public static String SDHSApiURL = BuildConfig.SDHS_API_URL;
    public static boolean ReportEventsToFairMatic = false;
    public static String SDFairmaticKey = "";
    public static boolean isLastSentP1 = false;
    public static String deviceID = "";
    public static SharedPreferences prefs;

    public static boolean isPermissionAvailable(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
