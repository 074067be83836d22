/*
 * Hosts the data-entry page in a WebView. onCreate copies bundled assets, including the css and js
 * folders, saves the navigation extras in static fields, then loads dataentry.html from the LSMEL
 * folder under the files directory (unless AssetCopier.dataEntryFile is already set) with
 * JavaScript and file access on and a ReportBridge exposed to scripts as Android. It also sets
 * MainActivity.reloadOnResume, and a granted result for permission request 1 makes the bridge
 * regenerate its report.
 */
package com.calnevo.horoscope;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.ReportUtils;

public class DataEntryActivity extends AppCompatActivity
{
	ReportBridge bridge;
	/**
	 * Static, so the values outlive this instance; a key missing from non-null extras leaves the
	 * value from an earlier launch, while no extras or an exception resets both to empty.
	 */
	public static String navigationFrom = "";
	public static String navigationData = "";
	WebView webView;

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{"none", "lsme_data_entry_screen", ReportUtils.getUtmResource(this)});
    }

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_data_entry);
        // Copying runs before loadUrl, which reads a file under the app's files directory.
        AssetCopier.copyAssets(this);
        AssetCopier.copyAssets(this, "css", "css");
        AssetCopier.copyAssets(this, "js", "js");
        SharedPreferences uPrefs = getSharedPreferences("CONTACT_DETAILS", this.MODE_PRIVATE);
        Bundle extras = getIntent().getExtras();
	    if(extras!=null)
	    {
		    try
		    {
			    if(extras.containsKey("navigationFrom"))
				    navigationFrom = extras.getString("navigationFrom", "");
			    if(extras.containsKey("navigationData"))
				    navigationData = extras.getString("navigationData", "");
		    }
		    catch(Exception e)
		    {
			    navigationFrom = "";
			    navigationData = "";
			    e.printStackTrace();
		    }
	    }
	    else
	    {
		    navigationFrom = "";
		    navigationData = "";
	    }
        webView = findViewById(R.id.wvDataEntry);
        webView.clearCache(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
	    webView.getSettings().setAllowContentAccess(true);
	    webView.getSettings().setAllowFileAccess(true);

	    webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

        bridge = new ReportBridge(this);
	    webView.addJavascriptInterface(bridge, "Android");
        if(AssetCopier.dataEntryFile == null) {
            String strIntrnlFilePath = getFilesDir().toString()+ File.separator + "LSMEL" + File.separator + "dataentry.html";
            AssetCopier.dataEntryFile = new File(strIntrnlFilePath);
        }
        webView.loadUrl("file://"+AssetCopier.dataEntryFile.getAbsolutePath());
	    // Set on every creation of this screen.
	    MainActivity.reloadOnResume = Boolean.TRUE;
	}

	@Override
	public void onRequestPermissionsResult(int nRequestCode, String[] strPermissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(nRequestCode, strPermissions, grantResults);

		switch (nRequestCode)
		{
			case 1:
				// An empty grantResults means the request was cancelled; only a grant regenerates
				// the report.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					bridge.regenerateReport();
				}
		}
	}
}
