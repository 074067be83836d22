package com.calnevo.horoscope;

/**
 * The settings in force, under the names MainActivity.loadSettings and SettingsActivity use; they
 * start at loadSettings' defaults.
 */
public class AppState {
    public static String cityName = "";
    public static String userEmail = "0";
    public static String birthPlace = "1";
    public static String selectedId = "0";
    public static String userName = "0";
    public static String birthTime = "2";
    public static String zodiacSign = "1";
    public static int birthMonth = 1;
    public static int birthDay = 0;
    public static int birthYear = 1;
    public static int hour = 0;
    public static int minute = 25;
    public static int second = 0;
    public static float longitude = 0f;
}
