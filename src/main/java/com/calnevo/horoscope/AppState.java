package com.calnevo.horoscope;

/**
 * The settings in force, as MainActivity.loadSettings reads them and SettingsActivity saves them;
 * they start at loadSettings' defaults.
 */
public class AppState {
    public static String defaultLanguage = "";
    public static String ayanamsa = "0";
    public static String chartStyle = "1";
    public static String chartBorderStyle = "0";
    public static String dasaSystem = "0";
    public static String bhavaType = "2";
    public static String bhavabalaMethod = "1";
    public static int sunriseMethod = 1;
    public static int ayanamsaYear = 0;
    public static int gulikadiGroupCalc = 1;
    public static int dasaStarting = 0;
    public static int dasaYears = 25;
    public static int favourablePeriods = 0;
    public static float ayanamsaPrecession = 0f;

    /*
     * The report being shown: the decoded template, the page made from it for one section, and how
     * the page is loaded.
     */
    public static String reportTemplate = "";
    public static String reportHtml = "";
    public static String language = "";
    public static String mimeType = "text/html";
    public static String encoding = "";
}
