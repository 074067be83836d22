/*
 * Shows a privacy policy page fetched over HTTP in a WebView, switches to a bundled page when
 * loading reports an error, and consumes long presses.
 */
package com.calnevo.horoscope;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        WebView wvPrivacyPolicy = findViewById(R.id.wvPrivacyPolicy);
        wvPrivacyPolicy.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The fallback is a local asset, so it can show without a network connection.
                view.loadUrl("file:///android_asset/report/web/nodata.html");
            }
        });
        wvPrivacyPolicy.loadUrl("http://info.vendor-site.example/Privacy_Policy.html");
        // Returning true marks the long press as handled, so the WebView's own long-press action,
        // such as text selection, does not start.
        wvPrivacyPolicy.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }
}
