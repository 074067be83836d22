/*
 * Wraps one Volley form POST. The constructor keeps the callback, and submitRequest builds a
 * StringRequest whose two listeners pass the body or the error on to that callback. The request is
 * then queued on the application-wide queue from LSMEApplication. Exceptions thrown by the
 * callback are caught and printed inside those listeners.
 */
package com.calnevo.horoscope.network;

import android.content.Context;

import com.calnevo.horoscope.LSMEApplication;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

public class ApiRequest {
    /**
     * Starts as "data" and is overwritten with the response body just before onSuccess. Nothing in
     * this class reads it back.
     */
    private String responseData = "data";
    private ApiCallback callback;

    public ApiRequest(ApiCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns the URL it was given, not the response, because the response only arrives later
     * through the listeners.
     */
    public String submitRequest(Context context, String url, final Map<String,String> params) {
        // POST is used here with the given params as the form body, so the trailing "?" in
        // callers' URLs carries no query.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            responseData = response;
                            callback.onSuccess(responseData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            callback.onError(error);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        error.printStackTrace();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // Sets a 20 s first timeout and one retry. With a backoff multiplier of 1.0, Volley adds
        // the whole current timeout before retrying, so the retry waits 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1, 1.0f));

        // Access the RequestQueue through your singleton class.
        LSMEApplication.getInstance().addToRequestQueue(stringRequest);

        return url;
    }
}
