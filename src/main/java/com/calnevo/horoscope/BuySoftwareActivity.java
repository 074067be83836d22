/*
 * Shows a local purchase page in a WebView with JavaScript on, exposing a PurchaseBridge to page
 * scripts under the name AndroidBS. The WebView stays hidden behind a loading label until the page
 * finishes, and back presses step through WebView history before leaving the screen. The page file
 * comes from AssetCopier.getQuoteFile, falling back to LSMEL/getquote.html under the app's files
 * directory.
 */
package com.calnevo.horoscope;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.ReportUtils;

public class BuySoftwareActivity extends AppCompatActivity
{
    WebView webView;
    PurchaseBridge bridge;

    @Override
    public void onBackPressed()
    {
        // Leaves the activity only when the WebView has no earlier page to return to.
        if(webView.canGoBack())
            webView.goBack();
        else
	        super.onBackPressed();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{"none", "lsme_buy_software_screen", ReportUtils.getUtmResource(this)});
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_software);
        final TextView loadingText = findViewById(R.id.tvLoading);
        webView = findViewById(R.id.wvBuySoftware);
        webView.clearCache(true);
	    webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        bridge = new PurchaseBridge(this);
        webView.addJavascriptInterface(bridge, "AndroidBS");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                loadingText.setVisibility(View.INVISIBLE);
                try{
                    // onPageFinished runs on the UI thread, so this 300 ms pause holds the screen
                    // on the hidden WebView before it is shown.
                    Thread.sleep(300);
                }catch (InterruptedException e)
                {
                }
                view.setVisibility(View.VISIBLE);
            }
        });
        // The fallback is stored in AssetCopier so later visits reuse it.
        if (AssetCopier.getQuoteFile == null) {
            String strIntrnlFilePath = getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "getquote.html";
            AssetCopier.getQuoteFile = new File(strIntrnlFilePath);
        }
	    webView.loadUrl("file:///" + AssetCopier.getQuoteFile.getAbsolutePath());
    }
}
