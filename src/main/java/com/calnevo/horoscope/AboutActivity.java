/*
 * Shows the About screen, appending the current AppConstants.versionName below the layout's text,
 * and logs a screen-visit analytics event on every resume.
 */
package com.calnevo.horoscope;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;
import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.ReportUtils;

public class AboutActivity extends AppCompatActivity
{

	TextView versionText;

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{"none", "lsme_aboutusScreen_screen", ReportUtils.getUtmResource(this)});
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_life_sign);
		versionText = findViewById(R.id.txtAbout);
		// Appended rather than set, so the version follows the text the layout already holds.
		String text = "\n\nVersion: " + AppConstants.versionName + "\n\n";
		versionText.append(text);
	}
}
