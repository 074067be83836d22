/*
 * Receives the outcome of one Volley string request: the response body or the error.
 */
package com.calnevo.horoscope.network;

import com.android.volley.VolleyError;

public interface ApiCallback {
    public void onSuccess(String response);
    public void onError(VolleyError error);
}
