package com.calnevo.horoscope;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * Page interface ILSReport of the report menu: a section link opens that section.
 */
public class JavaScriptBridge {
    Activity activity;

    public JavaScriptBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void openReport(String reportKey) {
        ReportViewActivity.openReport(activity, reportKey, false);
    }
}
