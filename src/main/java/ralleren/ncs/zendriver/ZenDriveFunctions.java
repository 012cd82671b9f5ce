/*
 * Drives insurance period reporting: it checks SDK settings, starts period 1, 2 or 3 or stops the
 * period through ZendriveInsurance, and reports each state to the server through fairmaticAPI as
 * request 47. The code shares static state in AVL_Service (the reporting flag, the key and
 * isLastSentP1) and in TaxiPlexer (the trip list and pendingPeriods). isLastSentP1 keeps period 1
 * from being started twice in a row until a period 2, period 3 or stop clears it. When request 47
 * returns a non-positive status, its response string is queued in pendingPeriods and persisted
 * through AppPreferences, and sendPendingPeriods posts the queued entries again.
 */
package ralleren.ncs.zendriver;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.widget.Toast;

import com.zendrive.sdk.Zendrive;
import com.zendrive.sdk.ZendriveSettingError;
import com.zendrive.sdk.ZendriveSettingWarning;
import com.zendrive.sdk.insurance.ZendriveInsurance;

import ralleren.ncs.AVL_Service;
import ralleren.ncs.CabDispatch;
import ralleren.ncs.TaxiPlexer;
import ralleren.ncs.classes.AppPreferences;
import ralleren.ncs.classes.HttpVolleyRequests;
import ralleren.ncs.utils.Extension_functionsKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ZenDriveFunctions {

    /**
     * Fetches the SDK settings through a callback and acts on each error: a denied location
     * permission starts the background-permission request, but only when fine location is already
     * granted. The listed setting problems show a toast with the error type, and every error type
     * is written to the log.
     */
    public static void checkZendriveSettings(Context context){
        try {
            Zendrive.getZendriveSettings(context, settings -> {
                if (settings == null) {
                    // No settings available - nothing to check.
                    return;
                }
                for (ZendriveSettingError error : settings.errors) {
                    // There are unresolved errors in the settings.
                    switch (error.type) {
                        case LOCATION_PERMISSION_DENIED:
                            // fine location granted: request background location permission
                            if(AVL_Service.isPermissionAvailable(context,Manifest.permission.ACCESS_FINE_LOCATION)){
                                TaxiPlexer.taxiPlexer.RequestBackgroundPermission(context);
                            }
                            break;
                        case POWER_SAVER_MODE_ENABLED:
                        case BACKGROUND_RESTRICTION_ENABLED:
                        case GOOGLE_PLAY_SETTINGS_ERROR:
                        case LOCATION_SETTINGS_ERROR:
                        case WIFI_SCANNING_DISABLED:
                        {
                            Toast.makeText(context, error.type + " " +error.toString(), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        default:
                            break;
                    }
                    // Runs for every error, including types that the switch leaves alone, so the
                    // log keeps a full record.
                    TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + " - ZendriveSettingError - " + error.type );
                }
                for (ZendriveSettingWarning warning : settings.warnings) {
                    switch (warning.type) {
                        case POWER_SAVER_MODE_ENABLED:
                        case BACKGROUND_RESTRICTION_ENABLED:
                        case GOOGLE_PLAY_SETTINGS_ERROR:
                        case LOCATION_SETTINGS_ERROR:
                        case WIFI_SCANNING_DISABLED:
                        {

                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
        catch (Exception e){
            // Catches only exceptions thrown while the settings request is being made.
            TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + "Exception in ZenDriveFunctions:checkZendriveSettings\n" + e.getMessage());
        }
    }

    /**
     *
     * @return false if any trip is picked up, IRTPU, at location, no-show requested or called out;
     * true otherwise (also when the trip list is null)
     */
    public static boolean CheckForPeriod1(){ // No Jobs
        // A trip with a null state throws NullPointerException at equalsIgnoreCase. The catch then
        // lets the method return true, the same as when no trip is active.
        try {
            if(TaxiPlexer.getTripList() != null){
                for(TaxiPlexer.Trip trip :TaxiPlexer.getTripList()){
                    if(trip.state.equalsIgnoreCase("PICKEDUP") || trip.state.equalsIgnoreCase("IRTPU") || trip.state.equalsIgnoreCase("ATLOCATION") || trip.state.equalsIgnoreCase("NOSHOWREQ") || trip.state.equalsIgnoreCase("CALLOUT")){
                        return false;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Returns false only when some trip is PICKEDUP. It returns true for a null list, for trips in
     * any other state, or when the loop throws.
     */
    public static boolean CheckForPeriod2(){
        try {
            if(TaxiPlexer.getTripList() != null){
                for(TaxiPlexer.Trip trip :TaxiPlexer.getTripList()){
                    if(trip.state.equalsIgnoreCase("PICKEDUP") ){
                        return false;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return true;
    }
    /**
     * Starts period 1 only when reporting is on, the key is non-empty, the SDK is set up and
     * period 1 was not the last state sent. On success it posts "p01" with ServiceID "-1" and sets
     * isLastSentP1, so later calls do nothing until a period 2, period 3 or stop clears the flag.
     */
    public static void ZendriveInsuranceStartDriveWithPeriod1(Context context){
        try {
            if(AVL_Service.ReportEventsToFairMatic && !AVL_Service.SDFairmaticKey.isEmpty()) {
                if (Zendrive.isSDKSetup(context) && !AVL_Service.isLastSentP1) {
                    TaxiPlexer.WriteinLogFile("ZendriveInsurance", AVL_Service.getDateTime() + " - Request: ZendriveInsurance: startDriveWithPeriod1");
                    ZendriveInsurance.startDriveWithPeriod1(context, startPeriodResult -> {
                        // inspect success / error messages
                        if (startPeriodResult.isSuccess()) {
                            fairmaticAPI(context,"-1","p01",null);
                            AVL_Service.isLastSentP1 = true;

                        }
                        // Logs the outcome whether or not the call succeeded, so failures appear
                        // with their error message.
                        TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + " - Response: ZendriveInsurance: Period 1, success: " + startPeriodResult.isSuccess() + ", error:" + startPeriodResult.getErrorMessage());
                    });
                }
            }
        }
        catch (Exception e){
            TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + "Exception in ZenDriveFunctions:ZendriveInsuranceStartDriveWithPeriod1\n" + e.getMessage());
        }
    }

    /**
     * Has no isLastSentP1 guard, so each call asks the SDK to start period 2 again. Success posts
     * "p02" with the trip id and clears isLastSentP1, which lets period 1 be started again later.
     */
    public static void ZendriveInsuranceStartDriveWithPeriod2(Context context, String tripId){
        try {
            if(AVL_Service.ReportEventsToFairMatic && !AVL_Service.SDFairmaticKey.isEmpty()) {
                if (Zendrive.isSDKSetup(context)) {
                    TaxiPlexer.WriteinLogFile("ZendriveInsurance", AVL_Service.getDateTime() + " - Request: ZendriveInsurance: startDriveWithPeriod2, trackingId:" + tripId);
                    ZendriveInsurance.startDriveWithPeriod2(context, tripId, result -> {
                        if (result.isSuccess()) {
                            fairmaticAPI(context,tripId,"p02",null);
                            AVL_Service.isLastSentP1 = false;
                        }
                        TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + " - Response: ZendriveInsurance: Period 2, success: " + result.isSuccess() + ", error:" + result.getErrorMessage());
                    });
                }
            }
        }
        catch (Exception e){
            TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + "Exception in ZenDriveFunctions:ZendriveInsuranceStartDriveWithPeriod2\n" + e.getMessage());
        }
    }

    /**
     * Works like period 2 but calls startDriveWithPeriod3 and posts "p03"; success also clears
     * isLastSentP1.
     */
    public static void ZendriveInsuranceStartDriveWithPeriod3(Context context, String tripId){
        try {
            if(AVL_Service.ReportEventsToFairMatic && !AVL_Service.SDFairmaticKey.isEmpty()) {
                if (Zendrive.isSDKSetup(context)) {
                    TaxiPlexer.WriteinLogFile("ZendriveInsurance", AVL_Service.getDateTime() + " - Request: ZendriveInsurance: startDriveWithPeriod3, trackingId:" + tripId);
                    ZendriveInsurance.startDriveWithPeriod3(context, tripId, result -> {
                        if (result.isSuccess()) {
                            fairmaticAPI(context,tripId,"p03",null);
                            AVL_Service.isLastSentP1 = false;
                        }
                        TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + " - Response: ZendriveInsurance: Period 3, success: " + result.isSuccess() + ", error:" + result.getErrorMessage());
                    });
                }
            }
        }
        catch (Exception e){
            TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + "Exception in ZenDriveFunctions:ZendriveInsuranceStartDriveWithPeriod3\n" + e.getMessage());
        }
    }

    /**
     * Unlike the start methods, it does not check the reporting flag or the key. If the SDK is set
     * up, it posts "p0" and clears isLastSentP1 before stopPeriod is even requested, so the server
     * and the flag change whatever the stop result is.
     */
    public static void ZendriveInsuranceStopPeriod(Context context){
        try {
            if(Zendrive.isSDKSetup(context)){
                fairmaticAPI(context,"-1","p0",null);
                TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + " - Sent -- Zendrive Insurance -  stopPeriod ");
                AVL_Service.isLastSentP1 = false;
                ZendriveInsurance.stopPeriod(context,  result -> {
                    // inspect success / error messages
                    TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + " - Response: ZendriveInsurance: stopPeriod, success: " + result.isSuccess() + ", error:" + result.getErrorMessage());
                });
            }
        }
        catch (Exception e){
            TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + "Exception in ZenDriveFunctions:ZendriveInsuranceStopPeriod\n" + e.getMessage());
        }
    }

    /**
     * Reposts each queued entry by index: the stored string is turned back into a map and sent as
     * the request body. The empty trip id and state are ignored because a body is supplied. If one
     * entry fails to convert, a toast is shown and the error is logged, and the loop goes on with
     * the next entry.
     */
    public static void sendPendingPeriods(Context context) {
        if (!TaxiPlexer.pendingPeriods.isEmpty()) {
            for (int i = 0; i < TaxiPlexer.pendingPeriods.size(); i++) {
                try {
                    fairmaticAPI(context, "","",Extension_functionsKt.stringToHashMap(TaxiPlexer.pendingPeriods.get(i)));
                } catch (Exception e) {
                    Extension_functionsKt.showToast(context,"Error while convert string to Json", Toast.LENGTH_LONG);
                    TaxiPlexer.WriteinLogFile("Exception","Error while convert string to Json\n" + e);
                }
            }
        }
    }

    /**
     * request 47's callback updates the pending queue. The string form of the response is the key
     * both for removing and for adding, so a queued entry is dropped only when the same string
     * comes back.
     */
    private static void fairmaticAPI(Context context,String tripId,String fairmaticState,Map<String,String> jsonRequest){
        try {
            // The same callback handles both freshly built reports and replayed queue entries,
            // because both go out under request code 47.
            HttpVolleyRequests requests = new HttpVolleyRequests(context, (requestCode, response, NSTATUSpara, error) -> {
                final String data = response.toString();
                if (requestCode == 47) {
                    // A positive status removes the response string from the queue and saves the
                    // queue. Otherwise the string is added unless it is already there, so repeated
                    // failures with the same text do not duplicate entries.
                    if (NSTATUSpara > 0) {
                        try {
                            if (!TaxiPlexer.pendingPeriods.isEmpty()) {
                                TaxiPlexer.pendingPeriods.remove(data);
                                AppPreferences.storeArrayList(context, TaxiPlexer.pendingPeriods);
                            }
                        } catch (Exception e1) {
                            Extension_functionsKt.showToast(context, "Error while parsing json", Toast.LENGTH_LONG);
                        }
                    } else {
                        try {
                            if (!TaxiPlexer.pendingPeriods.contains(data)) {
                                TaxiPlexer.pendingPeriods.add(data);
                                AppPreferences.storeArrayList(context, TaxiPlexer.pendingPeriods);
                            }
                        } catch (Exception e1) {
                            Extension_functionsKt.showToast(context,"Error while convert json to string", Toast.LENGTH_LONG);
                            TaxiPlexer.WriteinLogFile("Exception","Error while convert json to string\n" + e1);
                        }
                    }
                }
            });
            // A supplied body is posted unchanged, which is how sendPendingPeriods replays stored
            // reports. Otherwise a new body is built from the current device, affiliate, vehicle
            // and driver values.
            if(jsonRequest != null){
                requests.postHttp(47, jsonRequest, false, 0, Long.toString(System.currentTimeMillis()));
            }else {
                Map<String,String> parms = new HashMap<>();
                parms.put("DeviceID", AVL_Service.deviceID);
                parms.put("AffiliateId", CabDispatch.AFFID);
                // Missing preferences fall back to VehicleNO "0" and DriverNo "unknown", so the
                // body always has both fields.
                parms.put("VehicleNO", AVL_Service.prefs.getString("VehicleID", "0"));
                parms.put("DriverNo", AVL_Service.prefs.getString("DriverID", "unknown"));
                parms.put("ServiceID", tripId);
                parms.put("FairmaticState", fairmaticState);
                // EventTime uses the device's local time and default locale, with a 24-hour clock
                // and milliseconds.
                parms.put("EventTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
                // The last argument passes the current epoch milliseconds as a string, so each
                // request gets a value that differs with time.
                requests.postHttp(47, parms, false, 100, Long.toString(System.currentTimeMillis()));
            }

        }
        catch (Exception e){
            TaxiPlexer.WriteinLogFile("ZendriveInsurance",AVL_Service.getDateTime() + "Exception in ZenDriveFunctions:fairmaticAPI\n" + e.getMessage());
        }

    }

    /**
     * The message is parsed as HTML, so markup such as <b> renders formatted text. The listener is
     * attached only to the OK button.
     */
    public static void showDialog(String title, String msg, Context context,DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(Html.fromHtml(msg))
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
