package ralleren.ncs.classes;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import ralleren.ncs.AVL_Service;

import java.util.Map;

/**
 * Sends requests through one Volley queue and hands each answer, on the main thread, to the
 * listener.
 */
public class HttpVolleyRequests {
    private static RequestQueue queue;

    private final Context context;
    private final CallbackResponseListener listener;

    public HttpVolleyRequests(Context context, CallbackResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** GETs the URL; the listener gets the reply JSON. */
    public void getHttpResponse(int requestCode, String url) {
        add(new JsonObjectRequest(Request.Method.GET, url,
                response -> listener.callbackResponseReceived(requestCode, response, 1, null),
                error -> listener.callbackResponseReceived(requestCode, new JSONObject(), 0, String.valueOf(error))));
    }

    /**
     * Posts the params to the API server (request 47 is its period report). The listener gets the
     * posted params and the reply's NSTATUS, or 0 when the post failed.
     */
    public void postHttp(int requestCode, Map<String, String> params, boolean shouldCache, int timeoutSeconds, String tag) {
        JSONObject posted = new JSONObject(params);
        StringRequest request = new StringRequest(Request.Method.POST, AVL_Service.SDHSApiURL + "/FairmaticPeriod",
                response -> {
                    int nstatus;
                    try {
                        nstatus = new JSONObject(response).optInt("NSTATUS");
                    } catch (JSONException e) {
                        nstatus = 0;
                    }
                    listener.callbackResponseReceived(requestCode, posted, nstatus, null);
                },
                error -> listener.callbackResponseReceived(requestCode, posted, 0, String.valueOf(error))) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(shouldCache);
        request.setTag(tag);
        request.setRetryPolicy(new DefaultRetryPolicy(Math.max(timeoutSeconds * 1000, DefaultRetryPolicy.DEFAULT_TIMEOUT_MS),
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        add(request);
    }

    private void add(Request<?> request) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        queue.add(request);
    }
}
