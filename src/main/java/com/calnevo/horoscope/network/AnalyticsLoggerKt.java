/*
 * Logs Firebase Analytics events whose parameters are given by position: each method pairs the
 * entries of param_values, in order, with its own fixed list of parameter names and sends the
 * resulting Bundle under eventName. The four methods differ only in that name list; the per-value
 * rules of skipping, truncating and typing are the same loop in each.
 */
package com.calnevo.horoscope.network;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLoggerKt {
    /**
     * Names are source, screen, isAstrologer and utm_tags. For example, values {"push", "home"}
     * give source=push and screen=home, while isAstrologer and utm_tags are left out because
     * missing positions read as empty. Values past the fourth are ignored.
     */
    public static void logSourceEvent(Context context,String eventName, String[] param_values){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String params = "source,screen,isAstrologer,utm_tags";
        String[] params_array = params.split(",");
        int param_index = 0;
        Bundle bundle = new Bundle();
        for(String param_name: params_array){
            String key_pair = "";
            if(param_values.length>param_index)
                key_pair = param_values[param_index];
            // Values over 100 characters are cut to their first 99, so a 150-character tag is sent
            // as 99 characters; a null array element throws NullPointerException here.
            if(key_pair.length()>100)
                key_pair = key_pair.substring(0, 99);
            // Empty strings are not put in the bundle, so a caller can skip a middle parameter by
            // passing "" in its slot.
            if(!key_pair.equals("")) {
                if (param_name.equals("value"))
                    bundle.putDouble(param_name, Double.parseDouble(key_pair));
                else
                    bundle.putString(param_name, key_pair);
            }
            param_index++;
        }
        // The bundle holds only String parameters for this name list, since none of the names is
        // value.
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Same positional mapping with names label, screen, campaign_id and utm_tags; the campaign id
     * is sent as a string.
     */
    public static void logCampaignEvent(Context context, String eventName, String[] param_values){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String params = "label,screen,campaign_id,utm_tags";
        String[] params_array = params.split(",");
        int param_index = 0;
        Bundle bundle = new Bundle();
        for(String param_name: params_array){
            String key_pair = "";
            if(param_values.length>param_index)
                key_pair = param_values[param_index];
            if(key_pair.length()>100)
                key_pair = key_pair.substring(0, 99);
            if(!key_pair.equals("")) {
                if (param_name.equals("value"))
                    bundle.putDouble(param_name, Double.parseDouble(key_pair));
                else
                    bundle.putString(param_name, key_pair);
            }
            param_index++;
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Same positional mapping with names label, screen, product and utm_tags.
     */
    public static void logProductEvent(Context context, String eventName, String[] param_values){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String params = "label,screen,product,utm_tags";
        String[] params_array = params.split(",");
        int param_index = 0;
        Bundle bundle = new Bundle();
        for(String param_name: params_array){
            String key_pair = "";
            if(param_values.length>param_index)
                key_pair = param_values[param_index];
            if(key_pair.length()>100)
                key_pair = key_pair.substring(0, 99);
            if(!key_pair.equals("")) {
                if (param_name.equals("value"))
                    bundle.putDouble(param_name, Double.parseDouble(key_pair));
                else
                    bundle.putString(param_name, key_pair);
            }
            param_index++;
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Only three names here, label, screen and utm_tags, so the UTM tags are the third value
     * rather than the fourth as in the other methods.
     */
    public static void logLabelEvent(Context context, String eventName, String[] param_values){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String params = "label,screen,utm_tags";
        String[] params_array = params.split(",");
        int param_index = 0;
        Bundle bundle = new Bundle();
        for(String param_name: params_array){
            String key_pair = "";
            if(param_values.length>param_index)
                key_pair = param_values[param_index];
            if(key_pair.length()>100)
                key_pair = key_pair.substring(0, 99);
            if(!key_pair.equals("")) {
                if (param_name.equals("value"))
                    bundle.putDouble(param_name, Double.parseDouble(key_pair));
                else
                    bundle.putString(param_name, key_pair);
            }
            param_index++;
        }
        firebaseAnalytics.logEvent(eventName, bundle);
    }
}
