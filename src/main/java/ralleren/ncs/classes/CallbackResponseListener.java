package ralleren.ncs.classes;

import org.json.JSONObject;

/** Receives the answer to a request sent through HttpVolleyRequests. */
public interface CallbackResponseListener {
    /**
     * @param object the reply for a GET; the posted params for a POST
     * @param error for a POST the reply's NSTATUS, positive when delivered; 0 when the request failed
     * @param errorMessage why the request failed, or null
     */
    void callbackResponseReceived(int requestCode, JSONObject object, int error, String errorMessage);
}
