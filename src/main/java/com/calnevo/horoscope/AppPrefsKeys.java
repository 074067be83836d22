package com.calnevo.horoscope;

/**
 * The last form's country (emailKey), report type (phoneKey) and place search text (nameKey).
 */
public class AppPrefsKeys {
    public static String emailKey = "";
    public static String nameKey = "";
    public static String phoneKey = "";
}
