package com.calnevo.horoscope;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;

/**
 * Shows the generated reports page in a WebView, keyed by the dealer number and device id held in
 * AppConstants.
 */
public class GeneratedHoroscopesActivity extends AppCompatActivity {
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generated_horoscopes);
        webView = findViewById(R.id.wvGeneratedReports);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        try {
            // Both values are appended without URL encoding, so any characters in them reach the
            // query string as they are.
            webView.loadUrl("https://horoscope-reports.example/prg/search.php?dclno="+ AppConstants.contactEmail + "&dvid=" + AppConstants.androidId);
        } catch (Exception e) {

        }
    }
}
