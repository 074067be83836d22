/*
 * Reads and writes app settings in one SharedPreferences file, sharedPreferenceHoroscope, opened
 * in private mode on every call. Getters return false or an empty string for absent keys, so a
 * stored false or "" looks the same as no value. Writers use apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package com.calnevo.horoscope.network;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStoreKt {
    /**
     * Returns a boxed Boolean that is never null here, since getBoolean yields a primitive with
     * default false.
     */
    public static Boolean getBooleanPref(Context context, String pref_key){
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferenceHoroscope", 0);
        return sharedPref.getBoolean(pref_key, false);
    }

    public static String getStringPref(Context context, String pref_key){
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferenceHoroscope", 0);
        return sharedPref.getString(pref_key, "");
    }

    public static void removePref(Context context, String pref_key){
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferenceHoroscope", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(pref_key);
        editor.apply();
    }

    /**
     * Removes the single key exactly as removePref does; it does not clear the whole file.
     */
    public static void clearPref(Context context, String pref_key){
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferenceHoroscope", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(pref_key);
        editor.apply();
    }

    public static void putBooleanPref(Context context, String pref_key, boolean pref_value){
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferenceHoroscope", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(pref_key, pref_value);
        editor.apply();
    }

    public static void putStringPref(Context context, String pref_key, String pref_value){
        SharedPreferences sharedPref = context.getSharedPreferences("sharedPreferenceHoroscope", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(pref_key, pref_value);
        editor.apply();
    }
}
