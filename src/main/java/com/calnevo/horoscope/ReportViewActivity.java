/*
 * Prepares a report page and opens ReportViewFinalActivity to show it; the activity itself shows a
 * bundled icons page in a WebView with JavaScriptBridge registered as ILSReport. openReport fills
 * the HTML template with the report key, copies asset folders, writes the page to
 * LSMEL/LSMEReport.html under the files directory and saves a page name through ReportUtils. The
 * viewer then reads AppState.reportHtml, the static reportFile and that saved name. The static
 * shouldFinish flag lets the viewer close this screen when it next resumes.
 */
package com.calnevo.horoscope;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.PreferenceStoreKt;
import com.calnevo.horoscope.network.ReportUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ReportViewActivity extends AppCompatActivity {
    /**
     * Assigned by openReport only after the HTML has been written and closed;
     * ReportViewFinalActivity loads this file for BEN and falls back to AppState.reportHtml while
     * it is null.
     */
    public static File reportFile;
    /**
     * Set to true by ReportViewFinalActivity when no language is set; onResume then finishes this
     * activity.
     */
    public static boolean shouldFinish;
    public static WebView reportWebView;

    /**
     * An IOException inside the try block is only printed; the page name is still saved, the
     * viewer still starts, and reportFile keeps its earlier value.
     */
    public static void openReport(Context context, String reportKey, boolean clearTask) {
        String pageName = "";
        // String.replace substitutes every occurrence of the placeholder, and the result
        // overwrites AppState.reportHtml, the copy the viewer renders from memory.
        AppState.reportHtml = AppState.reportTemplate.replace("[WINDOW_LOCATION]", reportKey);
        try {
            File reportFolder = new File(context.getFilesDir().toString() + "/LSMEL");
            reportFolder.delete();
            reportFolder.mkdir();
            AssetCopier.copyAssets(context, "fonts", "fonts");
            AssetCopier.copyAssets(context, "images", "images");
            AssetCopier.copyAssets(context, "webfonts1.0", "webfonts1.0");
            // The two branches differ only in the last folder name passed for css and js, chosen
            // by the "PURCHASESTATUS" flag.
            if (!PreferenceStoreKt.getBooleanPref(context, "PURCHASESTATUS")) {
                AssetCopier.copyAssets(context, "css", "css");
                AssetCopier.copyAssets(context, "js", "js");
            } else {
                AssetCopier.copyAssets(context, "css", "unmaskcss");
                AssetCopier.copyAssets(context, "js", "unmaskjs");
            }
            String dest_file_path = context.getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "LSMEReport.html";
            // This local shadows the static field of the same name; the static is assigned only
            // after the write succeeds.
            File reportFile = new File(dest_file_path);
            FileOutputStream fout = new FileOutputStream(reportFile);
            // purchased reports point at the unmasked stylesheets and scripts
            if ((PreferenceStoreKt.getBooleanPref(context, "PURCHASESTATUS"))) {
                // For BEN the rewrites are skipped, so its page keeps the css/ and js/ paths even
                // when purchased.
                if (!AppState.language.equals("BEN")) {
                    // Each replace rewrites one relative path, for example "css/style.css" becomes
                    // "unmaskcss/style.css"; because AppState.reportHtml is reassigned, the
                    // in-memory copy the viewer shows carries the same paths as the file.
                    AppState.reportHtml = AppState.reportHtml.replace("js/avDrawChart.js", "unmaskjs/avDrawChart.js");
                    AppState.reportHtml = AppState.reportHtml.replace("css/style.css", "unmaskcss/style.css");
                    AppState.reportHtml = AppState.reportHtml.replace("css/nav_bar.css", "unmaskcss/nav_bar.css");
                    AppState.reportHtml = AppState.reportHtml.replace("js/jquery-3.3.1.min.js", "unmaskjs/jquery-3.3.1.min.js");
                    AppState.reportHtml = AppState.reportHtml.replace("js/main.js", "unmaskjs/main.js");
                    AppState.reportHtml = AppState.reportHtml.replace("css/font-awesome.css", "unmaskcss/font-awesome.css");
                }
            }
            // Written as ISO-8859-1 bytes. The rewrites above run after the stream opens, so when
            // opening throws, AppState.reportHtml keeps the css/ and js/ paths.
            fout.write(AppState.reportHtml.getBytes("ISO-8859-1"));
            fout.close();
            ReportViewActivity.reportFile = reportFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Maps the key to the page name saved for the viewer; for example "LSM010" gives
        // "DasaDetails", and a key with no case, such as "LSM003", leaves pageName as "".
        switch (reportKey){
            case "LSM004":
                pageName = "PanchangaPrediction";
                break;
            case "LSM005":
                pageName = "BasicAstrologyDetails";
                break;
            case "LSM006":
                pageName = "BasicAstrologyCalculations";
                break;
            case "LSM007":
                pageName = "JaminiSystem";
                break;
            case "LSM008":
                pageName = "ShodasaVarga";
                break;
            case "LSM009":
                pageName = "AshtaVarga";
                break;
            case "LSM010":
                pageName = "DasaDetails";
                break;
            case "LSM011":
                pageName = "AnalysisDetails";
                break;
            case "LSM012":
                pageName = "YogaDetails";
                break;
            case "LSM013":
                pageName = "BhavaPrediction";
                break;
            case "LSM014":
                pageName = "DasaPrediction";
                break;
            case "LSM015":
                pageName = "GrahaDosham";
                break;
            case "LSM016":
                pageName = "VariousRemedies";
                break;
            case "LSM017":
                pageName = "TransitForecast";
                break;
            case "LSM018":
                pageName = "FavourablePeriods";
                break;
            case "LSM019":
                pageName = "AshtavargaPrediction";
                break;
        }

        Intent intent = new Intent(context, ReportViewFinalActivity.class);
        // Saved before startActivity so the viewer's onCreate finds it through
        // ReportUtils.getReportDetails and uses it as its reportKey.
        ReportUtils.saveReportDetails(context, pageName);
        // clearTask clears the task, so Back in the viewer goes to MainActivity; otherwise "from"
        // makes Back return here.
        if(clearTask){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }else {
            intent.putExtra("from", "report");
        }
        context.startActivity(intent);
    }
    @Override
    public void onBackPressed() {
        // Back always opens MainActivity and closes this screen instead of returning to whatever
        // was below it.
        Intent intent = new Intent(ReportViewActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view);

        // Resets the saved details to EMPTY_VALUE, so a viewer opened without openReport keeps a
        // null reportKey instead of the previous report's.
        ReportUtils.saveReportDetails(this, ReportUtils.EMPTY_VALUE);

        try {
            reportWebView = findViewById(R.id.wvReport);
            reportWebView.getSettings().setJavaScriptEnabled(true);
            reportWebView.getSettings().setLoadsImagesAutomatically(true);
            reportWebView.getSettings().setAllowContentAccess(true);
            reportWebView.getSettings().setAllowFileAccess(true);
            reportWebView.setWebViewClient(new WebViewClient());
            reportWebView.setWebChromeClient(new WebChromeClient());
            JavaScriptBridge javaScriptBridge = new JavaScriptBridge(this);
            reportWebView.addJavascriptInterface(javaScriptBridge, "ILSReport");
            // The purchase flag picks between two bundled icons pages, matching the choice
            // openReport makes for assets.
            if (!PreferenceStoreKt.getBooleanPref(ReportViewActivity.this, "PURCHASESTATUS")) {
                reportWebView.loadUrl("file:///android_asset/report/web/icons.html");
            } else {
                reportWebView.loadUrl("file:///android_asset/report/web/icons_unmask.html");
            }
        }
        catch (Exception ex) { }
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{"none", "lsme_list_reportview", ReportUtils.getUtmResource(this)});
        // Checked on every resume because the viewer sets the flag while this activity sits behind
        // it.
        if(shouldFinish){
            finish();
        }
    }

}
