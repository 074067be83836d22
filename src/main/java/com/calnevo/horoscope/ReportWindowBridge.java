package com.calnevo.horoscope;

import android.app.Activity;

/**
 * Page interface IReportWindow of the report section view; html holds the PDF request of the report
 * last asked for.
 */
public class ReportWindowBridge {
    public static String html = "";
    Activity activity;

    public ReportWindowBridge(Activity activity) {
        this.activity = activity;
    }
}
