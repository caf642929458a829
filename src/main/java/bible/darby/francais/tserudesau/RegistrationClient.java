/*
 * Sends one device registration to the server as a JSON POST, which is built and queued entirely
 * inside the RegisterRequest constructor. register creates a RegisterRequest; it gathers token,
 * app, locale, install and preference data into the body, creates a fresh Volley queue stored in
 * the static field, and adds the request tagged with this class. The outcome reaches the caller's
 * callback through the success or error listener, or through the catch block if building fails,
 * and cancelAll stops the stored queue and drops anything still tagged.
 */
package bible.darby.francais.tserudesau;

import android.content.Context;
import android.content.SharedPreferences;

import bible.darby.francais.BibleApplication;
import bible.darby.francais.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import scripture.db.AppHelper;

import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public enum RegistrationClient {
    INSTANCE;

    /**
     * Holds the queue of the most recent registration only; each new request replaces it, and
     * cancelAll acts on whichever queue is stored.
     */
    private static RequestQueue requestQueue;

    private static class RegisterRequest {
        /**
         * Set from parseNetworkResponse with the HTTP status of the response being parsed.
         */
        int statusCode;
        RegisterRequest(final String gcmRegId, final RegistrationCallback callback) {
            final AppHelper appHelper = AppHelper.INSTANCE;
            Context context = BibleApplication.getContext();
            // Read straight from the named preferences file; missing purchase info defaults to an
            // empty string and missing ad removal to 0, and both are sent as they are.
            SharedPreferences prefs = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
            String purchaseInfo = prefs.getString("purchaseInfo", "");
            int removeAds = prefs.getInt("removeAds", 0);
            String baseUrl = context.getResources().getString(R.string.server_url) + "push/";
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("gcm_regid", gcmRegId);
                jsonBody.put("name", appHelper.getAppName());
                jsonBody.put("package", context.getPackageName());
                jsonBody.put("version", appHelper.getVersion());
                jsonBody.put("language", Locale.getDefault().toString());
                jsonBody.put("country", appHelper.getCountry(context));
                jsonBody.put("ver_code", appHelper.getVersionCode(context));
                jsonBody.put("ver_name", appHelper.getVersionName(context));
                jsonBody.put("source", appHelper.getInstallSource(context));
                jsonBody.put("billing", purchaseInfo);
                // The social flags are queried with the codes 1 to 5, one code for each JSON key.
                jsonBody.put("fb", appHelper.getSocialFlag(1, context));
                jsonBody.put("tw", appHelper.getSocialFlag(2, context));
                jsonBody.put("ig", appHelper.getSocialFlag(3, context));
                jsonBody.put("wa", appHelper.getSocialFlag(4, context));
                jsonBody.put("ch", appHelper.getSocialFlag(5, context));
                jsonBody.put("ads", removeAds);
                jsonBody.put("uid", appHelper.getUserId(context));
                // A missing install referrer is sent as "*".
                jsonBody.put("ref", prefs.getString("installReferer", "*"));
                // Debug or Emulator
                int debug = 0;
                int emulator = 0;
                // The two booleans are sent as 0 or 1.
                if (appHelper.isDebug(context)) debug = 1;
                if (appHelper.isEmulator(context)) emulator = 1;
                jsonBody.put("debug", debug);
                jsonBody.put("emulator", emulator);
                String url = baseUrl + "api-user/";
                // Request an object response from the provided URL
                JsonObjectRequest jsonObjReq = new JsonObjectRequest (
                        Request.Method.POST, url, jsonBody,
                        new Response.Listener<JSONObject>() {
                            @Override public void onResponse(JSONObject response) {
                                // Any non-null body is forwarded as its JSON text; a null body
                                // still counts as success, with a fixed message.
                                if (response != null) {
                                    callback.onSuccess(response.toString());
                                } else {
                                    callback.onSuccess("Volley Ok");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override public void onErrorResponse(VolleyError error) {
                                callback.onFailure(error.toString());
                            }
                        }) {
                    // Captures the status code before the default parsing turns the body into a
                    // JSONObject.
                    @Override protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                        statusCode = response.statusCode;
                        return super.parseNetworkResponse(response);
                    }
                    // Declares the body as UTF-8 JSON; getHeaders repeats the same value as an
                    // explicit header.
                    @Override public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                    @Override public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Content-Type", "application/json; charset=utf-8");
                        return headers;
                    }
                };
                // Each attempt times out after 12500 ms; with up to 3 retries and a backoff
                // multiplier of 0 the timeout never grows, so there are at most 4 attempts, about
                // 50 s in total.
                jsonObjReq.setRetryPolicy(new DefaultRetryPolicy (12500, 3, 0.0F));
                // The tag lets cancelAll drop this request by class.
                jsonObjReq.setTag(RegistrationClient.class);
                // A new queue is started for every registration and replaces the previous one in
                // the static field.
                requestQueue = Volley.newRequestQueue(BibleApplication.getContext());
                requestQueue.add(jsonObjReq);
            } catch (Exception ex) {
                // Exceptions raised while building the body or queuing the request reach
                // onFailure here; a failed request reaches it through the error listener.
                callback.onFailure(ex.toString());
            }
        }
    }

    public void cancelAll() {
        if (requestQueue != null) {
            // Stops the queue's dispatchers, then cancels the requests tagged with this class, so
            // cancelled requests deliver no callbacks.
            requestQueue.stop();
            requestQueue.cancelAll(RegistrationClient.class);
        }
    }

    void register(String gcmRegId, RegistrationCallback callback) {
        // The constructor does all the work, and the object itself is not kept.
        new RegisterRequest(gcmRegId, callback);
    }
}
