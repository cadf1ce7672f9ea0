package com.ixtefen.vetvchannel.webservices;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ixtefen.vetvchannel.applications.VetvApplication;
import com.ixtefen.vetvchannel.webservices.interfaces.IWsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manage web services requests
 */
public class WebServicesManager {

    /**
     * Response types accepted by makeGetRequest; makePostRequest accepts only RESPONSE_JSON and
     * RESPONSE_STRING.
     */
    public static final int RESPONSE_JSON = 1;
    public static final int RESPONSE_JSON_ARRAY = 2;
    public static final int RESPONSE_STRING = 3;

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * its listeners and its dialog.
     */
    private static WebServicesManager mInstance = null;

    private ProgressDialog mProgressDialog;

    /**
     * Listeners are notified in registration order, and registerWSResponseListener keeps each one
     * at most once.
     */
    private ArrayList<IWsResponseListener> mWSResponseListeners;

    private WebServicesManager() {
        mWSResponseListeners = new ArrayList<IWsResponseListener>();
    }

    /**
     * Get instance of WebServicesManager
     * @return the shared instance
     */
    public static WebServicesManager getInstance() {
        if (mInstance == null) {
            mInstance = new WebServicesManager();
        }
        return mInstance;
    }

    /**
     * Add an {@link IWsResponseListener} to manager to receive web services response
     * @param listener listener to register to receive web services response
     */
    public void registerWSResponseListener(IWsResponseListener listener) {
        // contains compares with equals, so registering the same listener again adds nothing and
        // it still gets one callback per response.
        if (!mWSResponseListeners.contains(listener)) {
            mWSResponseListeners.add(listener);
        }
    }

    /**
     * Remove an {@link IWsResponseListener} from manager
     * @param listener listener to remove from manager. This listener will not receive web services response after this
     */
    public void unregisterWSResponseListener(IWsResponseListener listener) {
        // Removing a listener that was never registered does nothing.
        mWSResponseListeners.remove(listener);
    }

    /**
     * One dialog is shared by all requests. It is built with the activity passed in and reused
     * with a new message until dismissed; another activity gets a dialog of its own. A false flag
     * dismisses it.
     */
    private void showProgressDialog(boolean isShowWaitingDialog, Activity activity,
            String waitingMessage) {
        if (isShowWaitingDialog) {
            if (mProgressDialog != null && mProgressDialog.getOwnerActivity() != activity) {
                dismissProgressDialog();
            }
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(activity);
                mProgressDialog.setOwnerActivity(activity);
                // Not cancelable, so the user cannot close it; only a response reaching
                // handleResponse, or a request made without a dialog, does.
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.setMessage(waitingMessage);
            mProgressDialog.show();
        } else {
            dismissProgressDialog();
        }
    }

    /**
     * Does nothing when no dialog exists. Clearing the reference makes the next shown dialog bind
     * to the caller's activity. A destroyed activity's dialog has lost its window and is only
     * dropped.
     */
    private void dismissProgressDialog() {
        if(mProgressDialog!=null)
        {
        if (!mProgressDialog.getOwnerActivity().isDestroyed()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        }
    }

    /**
     * Creates new GET request
     * @param activity context activity to show progress dialog
     * @param url {@link String} URl to get data from web services
     * @param responseType {@link int} response type. @see RESPONSE_JSON, RESPONSE_JSON_ARRAY, RESPONSE_STRING
     * @param requestCode {@link int} request code to identify callback from web services
     * @param tag {@link String} used to cancel the request
     * @param isShowWaitingDialog {@link boolean} show waiting dialog or not
     * @param waitingMessage {@link String} message to show on waiting dialog
     */
    public void makeGetRequest(final Activity activity, String url, int responseType,
            final int requestCode, String tag, boolean isShowWaitingDialog, String waitingMessage) {

        // The dialog is shown before the request is queued, so it is up before any response can
        // close it.
        showProgressDialog(isShowWaitingDialog, activity, waitingMessage);

        // An unknown responseType sends nothing, and a dialog shown above stays up until a
        // response reaches handleResponse or a request without a dialog is made.
        switch (responseType) {
        case RESPONSE_JSON:
            makeGetRequestForJson(url, requestCode, tag);
            break;
        case RESPONSE_JSON_ARRAY:
            makeGetRequestForJsonArray(url, requestCode, tag);
            break;
        case RESPONSE_STRING:
            makeGetRequestForString(url, requestCode, tag);
            break;
        }

    }

    /**
     * Sends a GET with no body. Success and error both go through handleResponse with the same
     * requestCode, so listeners can match the answer to its call.
     */
    private void makeGetRequestForJson(String url, final int requestCode, String tag) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, requestCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponse(error, requestCode);
                    }
                });
        // The tag lets the request be cancelled later through the application's queue.
        VetvApplication.getInstance().addToRequestQueue(request, tag);
    }

    private void makeGetRequestForJsonArray(String url, final int requestCode, String tag) {
        // This constructor takes no method; Volley issues it as a GET.
        JsonArrayRequest request = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        handleResponse(response, requestCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponse(error, requestCode);
                    }
                });

        VetvApplication.getInstance().addToRequestQueue(request, tag);
    }

    private void makeGetRequestForString(String url, final int requestCode, String tag) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response, requestCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponse(error, requestCode);
                    }
                });

        VetvApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Creates new POST request
     * @param activity context activity to show progress dialog
     * @param url {@link String} URl to get data from web services
     * @param params {@link HashMap} request parameters
     * @param responseType {@link int} response type. @see RESPONSE_JSON, RESPONSE_STRING
     * @param requestCode {@link int} request code to identify callback from web services
     * @param tag {@link String} used to cancel the request
     * @param isShowWaitingDialog {@link boolean} show waiting dialog or not
     * @param waitingMessage {@link String} message to show on waiting dialog
     */
    public void makePostRequest(Activity activity, String url, HashMap<String, String> params,
            int responseType, final int requestCode, String tag, boolean isShowWaitingDialog,
            String waitingMessage) {

        showProgressDialog(isShowWaitingDialog, activity, waitingMessage);

        // RESPONSE_JSON_ARRAY has no POST variant; it and any other value send nothing.
        switch (responseType) {
            case RESPONSE_JSON:
                makePostRequestForJson(url, params, requestCode, tag);
                break;
            case RESPONSE_STRING:
                makePostRequestForString(url, params, requestCode, tag);
                break;
        }
    }

    private void makePostRequestForJson(String url, final HashMap<String, String> params,
            final int requestCode, String tag) {

        // The params map becomes the JSON body, so every value is sent as a JSON string.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url,
                new JSONObject(params), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        handleResponse(response, requestCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponse(error, requestCode);
                    }
                }) {
            // Returns only this header, so any other header the server needs must be added here.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        VetvApplication.getInstance().addToRequestQueue(request, tag);
    }

    private void makePostRequestForString(String url, final HashMap<String, String> params,
            final int requestCode, String tag) {

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response, requestCode);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handleResponse(error, requestCode);
                    }
                }) {
            // Volley sends these params form-encoded in the POST body.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        VetvApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Every response, success or error, closes the shared dialog first. With overlapping requests
     * the first answer closes it while the others are still pending.
     */
    private void handleResponse(Object obj, int requestCode) {

        dismissProgressDialog();

        // Dispatch goes by runtime type to the matching listener overload; any other type reaches
        // no listener. The list is iterated directly, so a listener must not register or
        // unregister from inside a callback.
        if (obj instanceof VolleyError) {
            for (IWsResponseListener listener : mWSResponseListeners) {
                listener.onErrorResponse((VolleyError) obj, requestCode);
            }
        } else if (obj instanceof JSONObject) {
            for (IWsResponseListener listener : mWSResponseListeners) {
                listener.onSuccessResponse((JSONObject) obj, requestCode);
            }
        } else if (obj instanceof JSONArray) {
            for (IWsResponseListener listener : mWSResponseListeners) {
                listener.onSuccessResponse((JSONArray) obj, requestCode);
            }
        } else if (obj instanceof String) {
            for (IWsResponseListener listener : mWSResponseListeners) {
                listener.onSuccessResponse((String) obj, requestCode);
            }
        }
    }
}
