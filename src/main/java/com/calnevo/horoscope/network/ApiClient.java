/*
 * Posts form data to three fixed endpoints and passes every result to the one listener given at
 * construction. Each public method wraps that listener in a new ApiCallback and gives it, with the
 * endpoint URL and params, to a new ApiRequest. The method then returns at once, and the result
 * arrives later through the listener. All three methods report to the same listener with only a
 * string or an exception, so a caller with several calls in flight cannot tell which endpoint
 * answered.
 */
package com.calnevo.horoscope.network;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleyError;

import java.util.HashMap;

public class ApiClient {
    /**
     * All three request methods share this listener, and each success or error goes to it.
     */
    private ResultListener listener;

    /**
     * onError receives the VolleyError from ApiRequest typed as a plain Exception, so implementers
     * need no Volley types.
     */
    public interface ResultListener {
        public void onSuccess(String responseString);
        public void onError(Exception error);
    }

    public ApiClient(ResultListener listener, final Activity activity){
        this.listener = listener;
    }

    public void requestSubscription(Context context, HashMap<String,String> params) {
        ApiRequest request = new ApiRequest(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // If the listener's onSuccess throws, the exception is printed and stops here
                // instead of reaching the Volley response listener. The onError forwarding has no
                // such guard.
                try {
                    listener.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });

        String url = "https://www.service-one.example/avonline/lsme_lite/subscriptionapi.php?";
        request.submitRequest(context, url, params);
    }

    public void requestGreetings(Context context, HashMap<String,String> params) {
        ApiRequest request = new ApiRequest(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    listener.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });

        String url = "https://www.service-one.example/avonline/lsme_lite/greetingsapi.php?";
        request.submitRequest(context, url, params);
    }

    public void checkStatus(Context context, HashMap<String,String> params) {
        ApiRequest request = new ApiRequest(new ApiCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    listener.onSuccess(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });

        String url = "https://www.service-one.example/avonline/lsme_lite/checkstatus.php?";
        request.submitRequest(context, url, params);
    }
}
