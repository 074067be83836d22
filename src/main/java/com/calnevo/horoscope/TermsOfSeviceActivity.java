/*
 * Loads the terms-of-service page into a WebView, switches to a bundled "no data" page when
 * loading reports an error, and consumes long presses.
 */
package com.calnevo.horoscope;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class TermsOfSeviceActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_sevice);
        WebView myWebView = findViewById(R.id.wvTermsofService);
        myWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Loads the local asset in the same WebView, so the error page replaces the failed
                // page.
                view.loadUrl("file:///android_asset/report/web/nodata.html");
            }
        });
        myWebView.loadUrl("http://terms.horoscope.example/Terms_and_Services.html");
        myWebView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, does not run.
                return true;
            }
        });
    }
}
