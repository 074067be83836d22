package com.calnevo.horoscope;

/**
 * The report being shown: the decoded template, the page made from it for one section, and how the
 * page is loaded.
 */
public class AppState2 {
    public static String reportTemplate = "";
    public static String reportHtml = "";
    public static String language = "";
    public static String mimeType = "text/html";
    public static String encoding = "";
}
