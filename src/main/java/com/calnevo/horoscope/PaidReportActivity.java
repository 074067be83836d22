/*
 * Shows a paid report page in a WebView, passing the static reportData, which the caller sets
 * before starting this screen, as a Base64 then URL-encoded query parameter. Links load inside the
 * same WebView, and a link to the report site's root address also closes the screen.
 */
package com.calnevo.horoscope;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util.Base64Codec;

public class PaidReportActivity extends AppCompatActivity {
    public static String reportData;
    public static String encodedData;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_report);
        context = this;

        final WebView wvPaidReport = findViewById(R.id.wvPaidReport);
        wvPaidReport.getSettings().setJavaScriptEnabled(true);
        wvPaidReport.getSettings().setLoadsImagesAutomatically(true);
        wvPaidReport.setWebChromeClient(new WebChromeClient());
        wvPaidReport.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both forms of the root address, with and without a trailing slash, close the
                // activity; the URL is still loaded and true is returned so the WebView never
                // hands links to another app.
                if (url.equals("https://www.reports.example/") || (url.equals("https://www.reports.example") ) ){
                    ((Activity)context).finish();
                }
                view.loadUrl(url);
                return true;
            }
        });
        encodedData = Base64Codec.encodeString(reportData);
        try {
            // URL encoding is needed because Base64 output can contain +, / and =, which have
            // special meaning in a query string.
            encodedData = URLEncoder.encode(encodedData, "UTF-8");
        } catch (UnsupportedEncodingException ee) {
            encodedData = "";
        }
        // An empty result from the encoding step leaves the WebView blank instead of requesting
        // the page.
        if (!encodedData.equals("")) {
            wvPaidReport.loadUrl("https://www.reports.example/py/app-payment.php?data=" + encodedData + "&ptype=Q1Q5OTk=");
        }
    }
}
