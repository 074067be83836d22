/*
 * Holds shared static strings used across the app: preference and event keys, plan and product
 * identifiers, price strings and date formats. All fields are public and mutable.
 */
package com.calnevo.horoscope.network;

public class AppConstants {

    public static String liveKey = "live_key";
    public static String branchKey = "branch_key";
    /**
     * Mutable shared state rather than a constant: the analytics track methods add a userName
     * property only while this is non-empty.
     */
    public static String currentUserName = "";
    public static String defaultText = "";

    public static String newUserType = "NEW";
    public static String existingUserType = "EXIST";

    public static String purchaseTypeKey = "purchaseType";
    public static String subscriptionType = "subscription";
    public static String purchaseValue = "purchase";
    public static String oneMonthPlan = "1Month";
    public static String threeMonthPlan = "3Month";
    public static String singlePlan = "single";
    public static String priceTierHigh = "1999";
    public static String priceTierTop = "3999";
    public static String priceTierLow = "999";
    public static String threeMonthProductId = "full_horoscope_3month";
    public static String oneMonthProductId = "full_horoscope_1month";
    public static String fullHoroscopeProductId = "full_horoscope";

    public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
    public static String zeroDateTime = "0000-00-00 00:00:00";
}
