/*
 * Displays the page prepared by ReportViewActivity.openReport in a WebView kept hidden until
 * loading finishes. onCreate reads the saved page name as reportKey and the optional "from" extra.
 * It then loads the BEN report file or AppState.reportHtml, or, with no language set, closes
 * itself and flags ReportViewActivity to close too. Links to the vendor site open
 * SubscriptionActivity, AdsBridge lets page script log campaign clicks, and Back returns to
 * ReportViewActivity or MainActivity depending on "from".
 */
package com.calnevo.horoscope;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.horoscope.network.AnalyticsEventsKt;
import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.ReportUtils;

public class ReportViewFinalActivity extends AppCompatActivity {

    private WebView webView;
    Context appContext;
    /**
     * Stays null unless the saved report details hold a value other than EMPTY_VALUE; it is sent
     * with the analytics events.
     */
    private String reportKey;
    /**
     * Stays EMPTY_VALUE when the intent has no extras, as with the clearTask launch in openReport,
     * which adds only flags.
     */
    String fromScreen = ReportUtils.EMPTY_VALUE;
    @Override
    public void onBackPressed() {
        Intent intent;
        // EMPTY_VALUE means no "from" extra was read, so Back goes to MainActivity; the "report"
        // value set by openReport makes it reopen ReportViewActivity.
        if(fromScreen.equals(ReportUtils.EMPTY_VALUE))
          intent = new Intent(ReportViewFinalActivity.this, MainActivity.class);
        else
        {
            intent = new Intent(ReportViewFinalActivity.this, ReportViewActivity.class);
        }
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view_final);

        if(!ReportUtils.getReportDetails(this).equals(ReportUtils.EMPTY_VALUE))
        {
            reportKey = ReportUtils.getReportDetails(this);
        }

        Bundle extras =  getIntent().getExtras();
        if(extras != null) {
            try {
                // getString with a default gives "" when extras exist without a "from" key.
                fromScreen = extras.getString("from","");
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        AnalyticsEventsKt.trackViewItem(this, "ReportScreen", reportKey, AppState.defaultLanguage);
        final TextView loadingView = findViewById(R.id.tvLoading);
        appContext = this;
        webView = findViewById(R.id.wvFinalReport);
        // Kept invisible so the page is revealed only from onPageFinished.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new AdsBridge(this), ReportUtils.platform);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient(){

        });
        ReportWindowBridge webViewBridge = new ReportWindowBridge(this);
        webView.addJavascriptInterface(webViewBridge, "IReportWindow");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.INVISIBLE);
                try
                {
                    // The sleep runs on the UI thread and delays the reveal by 300 ms after the
                    // loading text is hidden.
                    Thread.sleep(300);
                } catch (InterruptedException ex) {}
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // links to the vendor's site open the in-app subscription screen instead
                if(url.contains("vendor-site.example")){
                    String[] params = {"PaymentClick", "ReportViewFinalScreen", reportKey, ReportUtils.getUtmResource(ReportViewFinalActivity.this)};
                    AnalyticsLoggerKt.logProductEvent(ReportViewFinalActivity.this,"lsme_click",params);
                    Intent intent = new Intent(appContext, SubscriptionActivity.class);
                    intent.putExtra("navigationFrom", "ReportViewFinalActivity");
                    startActivity(intent);
                    // Returning true stops the WebView from loading the link; returning false lets
                    // every other URL load inside the WebView.
                    return true;
                }
                return false;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // With no language, both report screens close: shouldFinish makes ReportViewActivity
        // finish on its next onResume.
        if(AppState.language == null || AppState.language.trim().equals(""))
        {
            ReportViewActivity.shouldFinish =true;
            finish();
        }
        else if(AppState.language.equals("BEN") && ReportViewActivity.reportFile != null){
            // BEN is loaded from the file written by openReport; while no write has succeeded it is
            // shown from memory like the others.
            String url = "file:///"+ ReportViewActivity.reportFile.getAbsolutePath();
            webView.loadUrl(url);
        }
        else {
            // The base URL makes relative paths in the HTML, such as "css/style.css" or
            // "unmaskcss/style.css", resolve under the bundled report/web asset folder.
            webView.loadDataWithBaseURL("file:///android_asset/report/web/",AppState.reportHtml, AppState.mimeType, AppState.encoding, "");
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Logged on each resume with reportKey, which is null when no report details were saved.
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{"lsme_reportviewfinalscreen", reportKey, ReportUtils.getUtmResource(this)});
    }

    public class AdsBridge {
        Activity activity;
        public AdsBridge(Activity mActivity) {
            activity = mActivity;
        }
        @JavascriptInterface
        public void getAdsDetails(String adId) {
            // Logs the ad id passed by the page together with the current reportKey.
            String[] params = {"PaymentScreen",reportKey,adId,ReportUtils.getUtmResource(ReportViewFinalActivity.this)};
            AnalyticsLoggerKt.logCampaignEvent(activity,"lsme_campaign_click",params);
        }

        @JavascriptInterface
        public String sendPackageInfo() {
            // Returns "ENG" on every call, whatever language the report uses.
            return "ENG";
        }
    }
}
