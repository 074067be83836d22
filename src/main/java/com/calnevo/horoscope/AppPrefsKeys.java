package com.calnevo.horoscope;

/**
 * The last form's country, report type and place search text.
 */
public class AppPrefsKeys {
    public static String country = "";
    public static String placeSearch = "";
    public static String reportType = "";
}
