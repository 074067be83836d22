package com.calnevo.horoscope.network;

import g.a.b.t;

/**
 * Receives the raw response body on success, or the request error.
 */
public interface ApiCallback {
    public void onSuccess(String response);
    public void onError(t error);
}
