/*
 * Callbacks that WebServicesManager calls on each registered listener when a request finishes: one
 * success overload per response type and one for errors, each with the request code.
 */
package com.ixtefen.vetvchannel.webservices.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IWsResponseListener {
    public void onSuccessResponse(JSONObject response, int requestCode);

    public void onSuccessResponse(JSONArray response, int requestCode);

    public void onSuccessResponse(String response, int requestCode);

    public void onErrorResponse(VolleyError error, int requestCode);
}
