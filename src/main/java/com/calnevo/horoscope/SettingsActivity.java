/*
 * Edits chart and calculation settings through spinners and a years field, loading the current
 * values from AppState in onCreate. On save it writes them back to AppState and to the
 * "LSMELiteAppSettings" preferences, then closes. Most settings are stored as spinner positions,
 * as strings or ints, and three are shifted to start at 1, so the order of each option array fixes
 * the meaning of the saved values. SetDefaultValues only moves the controls; nothing is stored
 * until SaveSettings runs, and each button handler logs an analytics click event first.
 */
package com.calnevo.horoscope;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppConstants;

import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.ReportUtils;

/**
 * Edits calculation settings; each spinner index is kept in the AppState field of that setting.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Saved values are positions in these arrays, so reordering one changes what stored settings
     * mean.
     */
    private static String[] ayanamsaOptions    = { "Chitrapaksha(Lahiri)", "Raman", "KrishnaMoorthy", "Thirukanitham" };
    private static String[] chartStyleOptions      = { "Kerala", "South Indian", "North Indian 1", "North Indian 2", "Bengali", "Sri Lanka" };
    private static String[] chartBorderStyleOptions    = { "Style 1", "Style 2", "Style 3" };
    private static String[] dasaSystemOptions     = { "365.25", "360" };
    private static String[] sunriseMethodOptions    = { "Upperlimb", "Middlelimb" };
    private static String[] bhavabalaMethodOptions     = { "Nature of Mercury determined by association", "Mercury Benefic, irrespective of Association" };
    private static String[] bhavaTypeOptions     = { "Equal Bhava", "Sripathy Bhava" };
    /**
     * Positions, not these numbers, are saved; choosing "45" stores 3.
     */
    public static String[] favourablePeriodsOptions = { "30", "35", "40", "45", "50", "55", "60" };

    public Spinner ayanamsaSpinner;
    public Spinner chartStyleSpinner;
    public Spinner chartBorderStyleSpinner;
    public Spinner dasaSystemSpinner;
    public Spinner sunriseMethodSpinner;
    public Spinner bhavabalaMethodSpinner;
    public Spinner bhavaTypeSpinner;
    public Spinner favourablePeriodsSpinner;
    public Spinner dasaStartingSpinner;
    public Spinner defaultLanguageSpinner;
    public EditText dasaYearsInput;

    /**
     * Opened in onCreate, before any button handler can use it.
     */
    private SharedPreferences prefs;

    /**
     * Called at the end of onCreate, after every adapter is set, so each position maps onto the
     * loaded options.
     */
    private void restoreSettings() {
        // Only ayanamsa falls back to position 0 when its stored value does not parse; the other
        // Integer.valueOf calls below let a bad value throw.
        try { ayanamsaSpinner.setSelection(Integer.valueOf(AppState.ayanamsa)); } catch (Exception ex) { ayanamsaSpinner.setSelection(0); }
        chartStyleSpinner.setSelection(Integer.valueOf(AppState.chartStyle));
        chartBorderStyleSpinner.setSelection(Integer.valueOf(AppState.chartBorderStyle));
        dasaSystemSpinner.setSelection(Integer.valueOf(AppState.dasaSystem));
        // sunriseMethod, bhavabalaMethod and bhavaType are stored starting at 1, so one is
        // subtracted; for example bhavaType "2" selects position 1, "Sripathy Bhava".
        sunriseMethodSpinner.setSelection(AppState.sunriseMethod - 1);
        bhavabalaMethodSpinner.setSelection(Integer.valueOf(AppState.bhavabalaMethod)-1);
        bhavaTypeSpinner.setSelection(Integer.valueOf(AppState.bhavaType)-1);
        // favourablePeriods and dasaStarting are already positions and are used as they are.
        favourablePeriodsSpinner.setSelection(AppState.favourablePeriods);
        dasaStartingSpinner.setSelection(AppState.dasaStarting);

        ArrayAdapter<String> adapter = (ArrayAdapter<String>) defaultLanguageSpinner.getAdapter();
        // The language is matched by name, not position; ArrayAdapter.getPosition returns -1 when
        // AppState.defaultLanguage is not in AppUtils.languages.
        int pos = adapter.getPosition(AppState.defaultLanguage);
        defaultLanguageSpinner.setSelection(pos);

        dasaYearsInput.setText(String.valueOf(AppState.dasaYears));
    }

    /**
     * Logs the click and shows a message only; no backup is made.
     */
    public void BackupAndRestore(View view) {

        String[] param = {"BackupAndRestore","SettingsScreen","none", ReportUtils.getUtmResource(SettingsActivity.this)};
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",param);
        AppUtils.showMessage(this, "This feature is available in full version software only.");
    }

    public void CloseButtonClick(View v) {
        String[] param = {"CloseSettings","SettingsScreen","none", ReportUtils.getUtmResource(SettingsActivity.this)};
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",param);
        finish();
    }

    public void SaveSettings(View v){
        String[] param = {"SaveSetting","SettingsScreen","none", ReportUtils.getUtmResource(SettingsActivity.this)};
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",param);
        // A blank or too large years field saves nothing and stays on this screen.
        int dasaYears;
        // Parsing comes first so the catch can return before any AppState field changes.
        try {
            dasaYears = Integer.valueOf(dasaYearsInput.getText().toString());
        } catch (NumberFormatException e) {
            AppUtils.showMessage(this, "Please enter the dasa years as a number.");
            return;
        }
        AppState.ayanamsa = String.valueOf(ayanamsaSpinner.getSelectedItemPosition());
        AppState.dasaSystem =String.valueOf(dasaSystemSpinner.getSelectedItemPosition());
        AppState.chartStyle = String.valueOf(chartStyleSpinner.getSelectedItemPosition());
        AppState.chartBorderStyle = String.valueOf(chartBorderStyleSpinner.getSelectedItemPosition());
        // Set to 1 on every save; no control on this screen edits it.
        AppState.gulikadiGroupCalc = 1;
        // Shifted to start at 1: "Middlelimb" at position 1 is saved as 2, and restoreSettings
        // subtracts 1 to select it again.
        AppState.sunriseMethod = sunriseMethodSpinner.getSelectedItemPosition() + 1;
        AppState.bhavaType = String.valueOf(bhavaTypeSpinner.getSelectedItemPosition() + 1);
        AppState.bhavabalaMethod = String.valueOf(bhavabalaMethodSpinner.getSelectedItemPosition() + 1);
        AppState.dasaStarting = dasaStartingSpinner.getSelectedItemPosition();
        AppState.dasaYears = dasaYears;
        // Integer.valueOf here only boxes the position; the saved value is the index into
        // favourablePeriodsOptions.
        AppState.favourablePeriods = Integer.valueOf(favourablePeriodsSpinner.getSelectedItemPosition());
        AppState.defaultLanguage = defaultLanguageSpinner.getSelectedItem().toString();

        // Several keys differ from the field names: dasaStarting goes to "PariyandharStartFrom",
        // dasaYears to "PariyandharReqInYears" and favourablePeriods to "FavPeriodMarriage".
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Ayanamsa", AppState.ayanamsa);
        editor.putString("DasaSystem", AppState.dasaSystem);
        editor.putString("Chart", AppState.chartStyle);
        editor.putString("ChartBorderStyle", AppState.chartBorderStyle);
        editor.putInt("GulikadiGroupCalc", AppState.gulikadiGroupCalc);
        editor.putInt("SunRise", AppState.sunriseMethod);
        editor.putString("BhavaType", AppState.bhavaType);
        editor.putString("BhavabalaMethod", AppState.bhavabalaMethod);
        editor.putInt("PariyandharStartFrom", AppState.dasaStarting);
        editor.putInt("PariyandharReqInYears", AppState.dasaYears);
        editor.putInt("FavPeriodMarriage", AppState.favourablePeriods);
        editor.putString("DefaultLang", AppState.defaultLanguage);
        // commit writes synchronously before finish, so the values are stored by the time the
        // screen closes.
        editor.commit();

        finish();
    }

    /**
     * Moves the controls to default positions and resets the years text; the default language
     * spinner is left as it is, and nothing reaches AppState or preferences until SaveSettings.
     */
    public void SetDefaultValues(View view) {
        String[] param = {"DefaultSetting","SettingsScreen","none", ReportUtils.getUtmResource(SettingsActivity.this)};
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",param);
        ayanamsaSpinner.setSelection(0);

        // the default chart style depends on the build's language
        if(AppConstants.folderPrefix.equals("LSMELMAL")){
            // Positions map to chartStyleOptions: 0 "Kerala", 1 "South Indian", 2 "North Indian
            // 1", 4 "Bengali"; any other prefix gets 1.
            chartStyleSpinner.setSelection(0);
        } else if(AppConstants.folderPrefix.equals("LSMELTAM") || AppConstants.folderPrefix.equals("LSMELTEL") || AppConstants.folderPrefix.equals("LSMELKAN")){
            chartStyleSpinner.setSelection(1);
        } else if(AppConstants.folderPrefix.equals("LSMELMAR") || AppConstants.folderPrefix.equals("LSMELHIN") || AppConstants.folderPrefix.equals("LSMELORI")) {
            chartStyleSpinner.setSelection(2);
        } else if(AppConstants.folderPrefix.equals("LSMELBEN")) {
            chartStyleSpinner.setSelection(4);
        } else{
            chartStyleSpinner.setSelection(1);
        }
        chartBorderStyleSpinner.setSelection(0);
        dasaSystemSpinner.setSelection(0);
        sunriseMethodSpinner.setSelection(0);
        bhavabalaMethodSpinner.setSelection(0);
        // Position 1 is "Sripathy Bhava", so saving these defaults stores bhavaType "2".
        bhavaTypeSpinner.setSelection(1);
        favourablePeriodsSpinner.setSelection(0);
        dasaStartingSpinner.setSelection(0);
        // Set as text because the field is only parsed when SaveSettings runs.
        dasaYearsInput.setText("25");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 1 with RESULT_OK is passed on, so this screen's caller also
        // sees it close with RESULT_OK.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The same preferences file that SetLanguageActivity writes "DefaultLang" to.
        prefs = getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE);

        ayanamsaSpinner = findViewById(R.id.spnAyanamsa);
        chartStyleSpinner = findViewById(R.id.spnChartStyle);
        chartBorderStyleSpinner = findViewById(R.id.spnChartBorderStyle);
        dasaSystemSpinner = findViewById(R.id.spnDasaSystem);
        sunriseMethodSpinner = findViewById(R.id.spnSunriseMethod);
        bhavabalaMethodSpinner = findViewById(R.id.spnBhavabalaMethod);
        bhavaTypeSpinner = findViewById(R.id.spnBhavaType);
        favourablePeriodsSpinner = findViewById(R.id.spnFavourablePeriodsMarriage);
        dasaStartingSpinner = findViewById(R.id.spnDasaStarting);
        defaultLanguageSpinner = findViewById(R.id.spnDefaultLanguage);
        dasaYearsInput = findViewById(R.id.edtDasaReqInYears);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ayanamsaOptions);
        ayanamsaSpinner.setAdapter(adapter);

        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chartStyleOptions);
        chartStyleSpinner.setAdapter(adapter2);

        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, chartBorderStyleOptions);
        chartBorderStyleSpinner.setAdapter(adapter3);

        ArrayAdapter<String> adapter5 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dasaSystemOptions);
        dasaSystemSpinner.setAdapter(adapter5);

        ArrayAdapter<String> adapter6 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, sunriseMethodOptions);
        sunriseMethodSpinner.setAdapter(adapter6);

        ArrayAdapter<String> adapter7 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, bhavabalaMethodOptions);
        bhavabalaMethodSpinner.setAdapter(adapter7);

        ArrayAdapter<String> adapter8 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, bhavaTypeOptions);
        bhavaTypeSpinner.setAdapter(adapter8);

        ArrayAdapter<String> adapter9 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, favourablePeriodsOptions);
        favourablePeriodsSpinner.setAdapter(adapter9);

        ArrayAdapter<String> adapter0 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, AppUtils.languages);
        defaultLanguageSpinner.setAdapter(adapter0);

        // Holds 81 labels for positions 0 to 80: 0 is "Present", 1 is "1 Year" and from 2 on "N
        // Years", so the saved dasaStarting equals the year count, for example 5 for "5 Years".
        String[] dasastartingoptions = new String[81];
        dasastartingoptions[0] = "Present";
        dasastartingoptions[1] = "1 Year";

        for (int i = 2; i <= 80; i++) {
            dasastartingoptions[i] = String.valueOf(i) + " Years";
        }

        ArrayAdapter<String> adapter10 = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dasastartingoptions);
        dasaStartingSpinner.setAdapter(adapter10);

        restoreSettings();

        ayanamsaSpinner.requestFocus();
    }
    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsLoggerKt.logLabelEvent(this, "lsme_visit", new String[]{"none", "lsme_settings_screen", ReportUtils.getUtmResource(this)});
    }

}
