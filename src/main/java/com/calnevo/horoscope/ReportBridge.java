/*
 * Connects a WebView birth-details form to native report generation. Each entry point called from
 * JavaScript moves itself to the main thread and parses the raw string array into a PersonData. It
 * mirrors the values into the static pageData and may save profile files. It then goes through a
 * one-time contact dialog to one of two paths. The free path builds request XML and fetches it
 * with ReportFetchTask, whose Base64 and LZMA-decoded answer handleResponse stores in AppState
 * before opening a viewer or billing screen. The paid path hands the XML to billing or
 * subscription screens. State travels through formFields, reportData and static fields on
 * AppState, AppPrefsKeys and both AppConstants classes, so parseFormData must run before any XML
 * is built.
 */
package com.calnevo.horoscope;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.calnevo.horoscope.network.AnalyticsEventsKt;
import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.AppConstants;
import com.calnevo.horoscope.network.PreferenceStoreKt;
import com.calnevo.horoscope.network.ReportUtils;

import app.holder.ReportRequest;
import app.util.Base64Codec;
import app.util.ZeroPadder;
import data.PersonData;
import lzma.sdk.lzma.Decoder;

/**
 * An instance is bound to one Context, which must be an Activity: runOnUiThread, finish, dialogs
 * and permission requests all cast or attach to it, and any other Context type throws
 * ClassCastException at those casts.
 */
public class ReportBridge {

    /**
     * Holds the most recently started fetch; the progress dialog's dismiss listener cancels
     * whichever task this field points to at that moment.
     */
    ReportFetchTask reportTask;
    /**
     * Stays null until showProgress first runs, which is why dismissProgress checks it before use.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Static, so every instance and the page share one value; it is the pipe-separated snapshot
     * written by buildPageData and handed back by onPageLoad.
     */
    public static String pageData = "";

    private Context context;
    private ZeroPadder padder;
    private ReportRequest reportData;
    private SharedPreferences prefs;
    /**
     * Raw array from the latest JavaScript call. The contact dialog callback and regenerateReport
     * parse it again later, so it must be set before promptContactsThenRun runs.
     */
    String[] formFields;
    /**
     * Turns the ayanamsa setting index 0..3 into a PersonData code; buildReportXml then maps that
     * code again, e.g. setting "3" gives code 5 here and "5" in the XML, while setting "1" gives 1
     * here and "2" in the XML.
     */
    int[] ayanamsaMap = {0, 1, 2, 5};

    ReportBridge(Context con) {
        this.context = con;
        padder = new ZeroPadder();
        // This preferences file keeps the "contacts" flag plus the LSL_email and LSL_phone values
        // that the contact dialog fills in.
        prefs = con.getSharedPreferences("CONTACT_DETAILS", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public String getAppLanguages() {
        // Joins AppUtils.languages with commas, e.g. {"ENG","HIN"} gives "ENG,HIN"; an empty array
        // leaves the result as "".
        StringBuilder comma = new StringBuilder();
        String languageStr = "";
        for (int i = 0; i < AppUtils.languages.length; i++) {
            if (i > 0) {
                comma.append(",");
                languageStr = comma.toString();
            }
            comma.append(AppUtils.languages[i]);
            languageStr = comma.toString();
        }
        return languageStr;
    }

    @JavascriptInterface
    public String getDefaultLanguage() {
        return AppState.defaultLanguage;
    }

    @JavascriptInterface
    public void generateReport(String[] data) {
        // The page calls in on the WebView's bridge thread; dialogs and the report task need the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) this.context).runOnUiThread(() -> this.generateReport(data));
            // Returning here stops the bridge-thread call; the re-posted call repeats the whole
            // method on the main thread with the same array.
            return;
        }
        // The same label feeds the click event and the registration event below.
        String btnName = "GenerateFreeHoroscope";

        // Event parameters go in the order button, screen, "none", UTM resource; the other entry
        // points use the same layout.
        String[] paramsDataEvent = new String[]{btnName, "DataEntryScreen", "none", ReportUtils.getUtmResource(this.context)};
        AnalyticsLoggerKt.logProductEvent(this.context, "lsme_click", paramsDataEvent);

        // Read straight from the array before parsing, so data[0] must exist even if parsing later
        // throws.
        AppConstants.currentUserName = data[0];

        // Registration is tracked only when the static defaultText equals newUserType.
        if (AppConstants.defaultText.equals(AppConstants.newUserType))
            AnalyticsEventsKt.trackRegistration(this.context, "Add New User", btnName, AppState.defaultLanguage, data[0]);

        // Stored before the network check so the deferred report path can parse the same array
        // again.
        this.formFields = data;
        PersonData personData = this.parseFormData(data);

        // pageData is rebuilt even when the network check below fails, so the page can still read
        // back the entered values.
        this.buildPageData(personData);

        if (!AppUtils.isNetworkAvailable(this.context)) {
            AppUtils.showMessage(this.context, "Please turn on the Internet and try again.");
            return;
        }

        // Only the "LSMELBEN" folder prefix asks for storage permission; the result is ignored and
        // the report flow goes on without waiting for the user's answer.
        if (app.util.AppConstants.folderPrefix.equals("LSMELBEN")) {
            this.checkStoragePermission();
        }

        // true selects the free path, which fetches the report over the network instead of opening
        // billing.
        this.promptContactsThenRun(true);
    }

    @JavascriptInterface
    public boolean isSubmitButtonActive() {
        // Gives true only for the "HomeScreen" origin; an empty or any other origin gives false.
        if (DataEntryActivity.navigationFrom.equals("")) {
            return false;
        } else if (DataEntryActivity.navigationFrom.equals("HomeScreen")) {
            return true;
        }

        return false;
    }

    @JavascriptInterface
    public boolean isSubscriptionActive() {
        return PreferenceStoreKt.getBooleanPref(context, "PURCHASESTATUS");
    }

    @JavascriptInterface
    public void closeForm() {
        ((Activity) this.context).finish();
    }

    @JavascriptInterface
    public String onPageLoad() {
        // Returns whatever buildPageData stored last, or "" if no form has been submitted since
        // the class loaded.
        return pageData;
    }

    @JavascriptInterface
    public void saveAndGenerateReport(String[] data) {
        // Same thread hop as generateReport, since the duplicate-name dialog needs the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) this.context).runOnUiThread(() -> this.saveAndGenerateReport(data));
            return;
        }
        this.formFields = data;
        final PersonData person = this.parseFormData(data);

        this.buildPageData(person);

        if (!AppUtils.isNetworkAvailable(this.context)) {
            AppUtils.showMessage(this.context, "Please turn on the Internet and try again.");
            return;
        }

        // The parsed, trimmed name is what personExists compares and what savePerson uses as the
        // file name.
        String name = person.name;

        // Used only when the name is already taken; on "Yes" it overwrites the profile, records it
        // as recent and continues on the free path, but it logs no click event and leaves
        // currentUserName unchanged.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    savePerson(person);
                    this.saveRecentPerson(person);
                    this.promptContactsThenRun(true);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        // The match ignores case and surrounding spaces, so "ram" and "Ram " count as the same
        // person.
        if (this.personExists(name)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            // "No" has a null listener, so the dialog just closes and nothing is saved or
            // generated.
            builder.setMessage("Name already exists. Do you want to replace?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", null).show();
        } else {
            // A new name is written to both the saved-profile and recent-profile folders before
            // the report starts.
            this.savePerson(person);
            this.saveRecentPerson(person);

            String btnName = "Save&GenerateHoroscope";
            String[] paramsDataEvent = new String[]{btnName, "DataEntryScreen", "none", ReportUtils.getUtmResource(this.context)};
            AnalyticsLoggerKt.logProductEvent(this.context, "lsme_click", paramsDataEvent);

            AppConstants.currentUserName = data[0];
            if (AppConstants.defaultText.equals(AppConstants.newUserType))
                AnalyticsEventsKt.trackRegistration(this.context, "Add New User", btnName, AppState.defaultLanguage, data[0]);

            this.promptContactsThenRun(true);
        }
    }

    @JavascriptInterface
    public void buyPaidReport(String[] data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ((Activity) this.context).runOnUiThread(() -> this.buyPaidReport(data));
            return;
        }
        String[] paramsDataEvent = new String[]{"GeneratePremiumHoroscope", "DataEntryScreen", "none", ReportUtils.getUtmResource(this.context)};
        AnalyticsLoggerKt.logProductEvent(this.context, "lsme_click", paramsDataEvent);

        AppConstants.currentUserName = data[0];

        if (AppConstants.defaultText.equals(AppConstants.newUserType))
            AnalyticsEventsKt.trackRegistration(this.context, "Add New User", "GeneratePremiumHoroscope", AppState.defaultLanguage, data[0]);

        this.formFields = data;
        PersonData personData = this.parseFormData(data);

        // The paid path also refreshes pageData, so the form can show the same values after
        // returning from billing.
        this.buildPageData(personData);

        if (!AppUtils.isNetworkAvailable(this.context)) {
            AppUtils.showMessage(this.context, "Please turn on the Internet and try again.");
            return;
        }

        // false selects the paid path, which builds the XML locally and opens billing or
        // subscription screens rather than fetching.
        this.promptContactsThenRun(false);
    }

    /**
     * Field order is
     * name|dd/mm/year|hh:mm:ss|place|tzh:tzm:dir|tzName|corr|longDeg:longMin:dir|latDeg:latMin:dir|language|gender|country|placeSearch.
     * The last two come from statics that parseFormData sets, so it must run first. Pipes inside
     * the values are not escaped.
     */
    private void buildPageData(PersonData personData) {
        pageData = personData.name + '|' + padder.pad(String.valueOf(personData.day), 2, '0', true) + '/' +
                padder.pad(String.valueOf(personData.month), 2, '0', true) + '/' +
                padder.pad(String.valueOf(personData.year), 2, '0', true) + '|' +
                padder.pad(String.valueOf(personData.hour24), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.minute), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.second), 2, '0', true) + '|' +
                personData.place + '|' +
                padder.pad(String.valueOf(personData.tzHour), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.tzMinute), 2, '0', true) + ':' +
                personData.tzDirection + '|' +
                personData.tzName + '|' +
                String.valueOf(personData.corr) + '|' +
                personData.longDeg + ':' + personData.longMin + ':' + personData.longDir + '|' +
                personData.latDeg + ':' + personData.latMin + ':' + personData.latDir + '|' +
                padder.capitalize(personData.language) + '|' +
                personData.gender + '|' +
                AppPrefsKeys.country + '|' +
                AppPrefsKeys.placeSearch;
    }

    /**
     * Asks for email and phone only until the "contacts" flag is saved; after that it runs the
     * chosen path at once. The stored values are loaded into the static fields first so the XML
     * carries them even when no dialog is shown.
     */
    public void promptContactsThenRun(boolean isFree) {
        final boolean showPopUp = !this.prefs.getBoolean("contacts", false);

        app.util.AppConstants.contactEmail = this.prefs.getString("LSL_email", "");
        app.util.AppConstants.contactPhone = this.prefs.getString("LSL_phone", "");

        if (showPopUp) {
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle("");
            // With cancel disabled, only the two buttons can close the dialog.
            alert.setCancelable(false);

            LayoutInflater inflater = LayoutInflater.from(context);
            final View dialogLayout = inflater.inflate(R.layout.popupinputdialogview, null);
            alert.setView(dialogLayout);

            final AlertDialog dialog = alert.create();
            // The dialog is shown before any lookups because dialog.findViewById in the OK handler
            // only finds views once show() has installed the content.
            dialog.show();

            Button btnPopupCancel = dialogLayout.findViewById(R.id.btnCancelPopup);
            btnPopupCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String btnName = "CancelGenerateHoroscope";
                    String[] paramsDataEvent = new String[]{btnName, "DataEntryScreen", "none", ReportUtils.getUtmResource(context)};
                    AnalyticsLoggerKt.logProductEvent(context, "lsme_click", paramsDataEvent);

                    // Cancelling starts no report and leaves the "contacts" flag false, so the
                    // dialog appears again on the next attempt.
                    dialog.cancel();
                }
            });

            Button btnPopupOk = dialogLayout.findViewById(R.id.btnOKPopup);
            btnPopupOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    EditText edtPopupEmail = dialog.findViewById(R.id.edtPopupEmail);
                    app.util.AppConstants.contactEmail = edtPopupEmail.getText().toString();

                    // An invalid email keeps the dialog open; the phone number is taken as typed
                    // without any check.
                    if (!AppUtils.isValidEmail(app.util.AppConstants.contactEmail)) {
                        AppUtils.showMessage(context, "Please provide a valid email address.");
                        return;
                    }

                    EditText edtPopupPhoneNo = dialog.findViewById(R.id.edtPopupPhoneNo);
                    app.util.AppConstants.contactPhone = edtPopupPhoneNo.getText().toString();

                    dialog.cancel();

                    // isFree is the captured method argument, so the button follows the same
                    // branch the caller chose.
                    if (isFree) {
                        ReportBridge.this.regenerateReport();
                    } else {
                        PersonData personData = ReportBridge.this.parseFormData(formFields);
                        ReportBridge.this.saveRecentPerson(personData);
                        ReportBridge.this.openReport(personData);
                    }

                    // The flag and both contact fields are saved only after a valid email has been
                    // accepted and the report path has started; commit writes synchronously.
                    SharedPreferences.Editor edit = ReportBridge.this.prefs.edit();
                    edit.putBoolean("contacts", true);
                    edit.putString("LSL_email", app.util.AppConstants.contactEmail);
                    edit.putString("LSL_phone", app.util.AppConstants.contactPhone);
                    edit.commit();

                }
            });

        } else {
            // The contacts were given before, so the chosen path runs straight away with the
            // values loaded above.
            if (isFree) {
                this.regenerateReport();
            } else {
                PersonData personData = this.parseFormData(formFields);
                this.saveRecentPerson(personData);
                this.openReport(personData);
            }
        }
    }

    /**
     * Parses formFields again, so one of the JavaScript entry points must have set it; it then
     * refreshes pageData, records the recent profile and sends the request.
     */
    public void regenerateReport() {
        PersonData personData = this.parseFormData(formFields);
        this.buildPageData(personData);

        this.saveRecentPerson(personData);
        this.sendReport(personData);
    }

    private void sendReport(PersonData personData) {
        this.requestPdfReport(personData);
    }

    /**
     * Values up to 3 pass through, 4 becomes 6 and higher values drop by one. Combined with the +1
     * in parseFormData and the -1 in buildReportXml, setting "0" sends 0, "3" sends 5 and "4"
     * sends 3.
     */
    private int remapChartStyle(int chartStyle) {
        if (chartStyle > 3) {
            if (chartStyle == 4) {
                chartStyle = 6;
            } else {
                chartStyle--;
            }

        }

        return chartStyle;
    }

    /**
     * Expects at least 23 entries: 0 name, 1 gender, 2-4 day/month/year, 5-8
     * hour/minute/second/AM-PM, 9 correction label, 10 place, 11-16 longitude and latitude, 17
     * zone offset, 18 language, 19 zone name, 20 country, 21 report type, 22 place search.
     * Non-numeric number fields throw NumberFormatException, which is not caught here.
     */
    private PersonData parseFormData(String[] data) {
        PersonData personData = new PersonData();

        personData.name = data[0].trim();
        personData.alias = "";
        // Any value other than "MALE", ignoring case, becomes "F".
        personData.gender = data[1].trim().toUpperCase().equals("MALE") ? "M" : "F";

        personData.day = Integer.valueOf(data[2].trim());
        personData.month = Integer.valueOf(data[3].trim());
        personData.year = Integer.valueOf(data[4].trim());

        // Converts from 12-hour to 24-hour time: 12 PM stays 12, 3 PM becomes 15, 12 AM becomes 0
        // and 7 AM stays 7. Any marker other than exactly "PM" is handled as AM.
        if (data[8].trim().equals("PM")) {
            if (Integer.valueOf(data[5].trim()) == 12) {
                personData.hour24 = 12;
            } else {
                personData.hour24 = Integer.valueOf(data[5].trim()) + 12;
            }
        } else {
            if (Integer.valueOf(data[5].trim()) == 12) {
                personData.hour24 = 0;
            } else {
                personData.hour24 = Integer.valueOf(data[5].trim());
            }
        }

        personData.minute = Integer.valueOf(data[6].trim());
        personData.second = Integer.valueOf(data[7].trim());
        // The degree and minute strings go through padder.pad before parsing; Integer.valueOf
        // accepts leading zeros, so the stored numbers are plain integers.
        personData.longDeg = Integer.valueOf(padder.pad(data[11].trim(), 2, '0', true));
        personData.longMin = Integer.valueOf(padder.pad(data[12].trim(), 2, '0', true));
        personData.longDir = data[13].trim().toUpperCase();
        personData.latDeg = Integer.valueOf(padder.pad(data[14].trim(), 2, '0', true));
        personData.latMin = Integer.valueOf(padder.pad(data[15].trim(), 2, '0', true));
        personData.latDir = data[16].trim().toUpperCase();
        // "Standard Time" maps to 0 and any other label maps to 1; buildReportXml later sends this
        // plus one.
        personData.corr = data[9].trim().equals("Standard Time") ? 0 : 1;
        // Commas in the place are replaced with spaces, so "Pune, MH" is stored as "Pune  MH".
        personData.place = data[10].trim().replace(',', ' ');

        // Characters 0-1 hold the hours and 3-4 the minutes, and a direction may follow. For
        // "05:30 E" (length 7) the direction starts at index 6, for "05:30E" (length 6) at index
        // 5. Any other length leaves tzDirection as PersonData sets it, and a string shorter than
        // five characters throws.
        String tzone = data[17].trim();
        int tzHour = Integer.valueOf(tzone.substring(0, 2).trim());
        personData.tzHour = tzHour;
        int tzMinute = Integer.valueOf(tzone.substring(3, 5).trim());
        personData.tzMinute = tzMinute;
        String direction;

        if (tzone.length() == 7) {
            direction = tzone.substring(6);
            personData.tzDirection = direction.trim();
        } else if (tzone.length() == 6) {
            direction = tzone.substring(5);
            personData.tzDirection = direction.trim();
        }

        personData.tzName = data[19].trim();
        try {
            // The catch covers both a non-numeric setting and an index outside 0..3, and both fall
            // back to code "0".
            personData.ayanamsa = String.valueOf(ayanamsaMap[ Integer.valueOf(AppState.ayanamsa) ]);
        } catch ( Exception e ) {
            personData.ayanamsa = "0";
        }

        personData.ayanamsaYear = AppState.ayanamsaYear;
        personData.ayanamsaPrecession = AppState.ayanamsaPrecession;
        personData.sunriseMethod = AppState.sunriseMethod;

        try {
            // A non-numeric bhava type falls back to 2, and the balance method below falls back to
            // 1.
            personData.bhavaType = Integer.valueOf(AppState.bhavaType);
        } catch ( Exception e ) {
            personData.bhavaType = 2;
        }

        try {
            personData.bhavabalaMethod = Integer.valueOf(AppState.bhavabalaMethod);
        } catch ( Exception e ) {
            personData.bhavabalaMethod = 1;
        }

        // Setting "0" gives 365.25 and anything else 360. buildReportXml turns 360 into DASASYSTEM
        // "0" and 365.25 into "1".
        personData.yearLength = AppState.dasaSystem.equals("0") ? 365.25 : 360;
        // Stored one higher than the setting; unlike the fields above, a non-numeric value throws
        // here.
        personData.chartStyle = (Integer.valueOf(AppState.chartStyle) + 1);
        personData.gulikadiGroupCalc = AppState.gulikadiGroupCalc;

        personData.hourFormat = "24";
        // Defaults to the current time; it is moved only when a dasa starting offset is set.
        personData.calendar = Calendar.getInstance();

        personData.language = data[18].trim().toUpperCase();
        // These three form fields go into statics rather than PersonData, and buildPageData,
        // savePerson and buildReportXml read them later.
        AppPrefsKeys.country = data[20].trim();
        AppPrefsKeys.reportType = data[21].trim();
        AppPrefsKeys.placeSearch = data[22].trim();

        // With a positive offset, the calendar is set from the birth fields and moved forward by
        // that many years. buildReportXml then derives PARYANTHARSTART from the gap between birth
        // and this calendar.
        if (AppState.dasaStarting > 0) {
            personData.calendar.set(personData.year, personData.month, personData.day, personData.hour24, personData.minute, personData.second);
            personData.calendar.add(Calendar.YEAR, AppState.dasaStarting);
        }

        personData.paryantharEnd = AppState.dasaYears;
        // The setting is an index into the options array, and the chosen entry is parsed as a
        // number; an index outside the array throws.
        personData.favourablePeriods = Integer.valueOf(SettingsActivity.favourablePeriodsOptions[AppState.favourablePeriods]);

        personData.format = "JSON";
        personData.chartBorderStyle = AppState.chartBorderStyle;

        return personData;
    }

    /**
     * Writes key=value pairs joined by pipes into a file named after the person in the private
     * "LSMEL_PERSON_DATA" folder, overwriting any earlier file. A write failure shows a toast and
     * the caller continues as if the profile had been saved.
     */
    private void savePerson(PersonData personData) {
        String Name = "Name=" + personData.name;
        String DOB = "DOB=" + padder.pad(String.valueOf(personData.day), 2, '0', true) + '/' +
                padder.pad(String.valueOf(personData.month), 2, '0', true) + '/' +
                padder.pad(String.valueOf(personData.year), 2, '0', true);
        String TOB = "TOB=" + padder.pad(String.valueOf(personData.hour24), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.minute), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.second), 2, '0', true);
        String Place = "Place=" + personData.place;
        String TZone = "TZone=" + padder.pad(String.valueOf(personData.tzHour), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.tzMinute), 2, '0', true) + ':' +
                personData.tzDirection;
        String TZoneName = "TZoneName=" + personData.tzName;
        String TCorr = "TCorr=" + String.valueOf(personData.corr);
        String Long = "Long=" + personData.longDeg + ':' + personData.longMin + ':' + personData.longDir;
        String Lat = "Lat=" + personData.latDeg + ':' + personData.latMin + ':' + personData.latDir;
        String Language = "Language=" + personData.language;
        String Gender = "Gender=" + personData.gender;
        String HCountry = "HCountry=" + AppPrefsKeys.country;
        String HTxtPlaceSearch = "HTxtPlaceSearch=" + AppPrefsKeys.placeSearch;

        String data = Name + '|' + DOB + '|' + TOB + '|' + Place + '|' + TZone + '|' + TZoneName + '|' + TCorr + '|'
                + Long + '|' + Lat + '|' + Language + '|' + Gender + '|' + HCountry + '|' + HTxtPlaceSearch;

        File saveDir = this.context.getDir("LSMEL_PERSON_DATA", Context.MODE_PRIVATE);

        File personFile = new File(saveDir, personData.name);

        try {
            FileOutputStream out = new FileOutputStream(personFile, false);
            try {
                out.write(data.getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppUtils.showToast(this.context, "The profile could not be saved.");
        }
    }

    /**
     * Uses the same format as savePerson but a separate "LSMEL_PERSON_DATA_RECENT" folder. The old
     * file is deleted first, and a failure only shows a toast.
     */
    private void saveRecentPerson(PersonData personData) {
        String Name = "Name=" + personData.name;
        String DOB = "DOB=" + padder.pad(String.valueOf(personData.day), 2, '0', true) + '/' +
                padder.pad(String.valueOf(personData.month), 2, '0', true) + '/' +
                padder.pad(String.valueOf(personData.year), 2, '0', true);
        String TOB = "TOB=" + padder.pad(String.valueOf(personData.hour24), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.minute), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.second), 2, '0', true);
        String Place = "Place=" + personData.place;
        String TZone = "TZone=" + padder.pad(String.valueOf(personData.tzHour), 2, '0', true) + ':' +
                padder.pad(String.valueOf(personData.tzMinute), 2, '0', true) + ':' +
                personData.tzDirection;
        String TZoneName = "TZoneName=" + personData.tzName;
        String TCorr = "TCorr=" + String.valueOf(personData.corr);
        String Long = "Long=" + personData.longDeg + ':' + personData.longMin + ':' + personData.longDir;
        String Lat = "Lat=" + personData.latDeg + ':' + personData.latMin + ':' + personData.latDir;
        String Language = "Language=" + personData.language;
        String Gender = "Gender=" + personData.gender;
        String HCountry = "HCountry=" + AppPrefsKeys.country;
        String HTxtPlaceSearch = "HTxtPlaceSearch=" + AppPrefsKeys.placeSearch;

        String data = Name + '|' + DOB + '|' + TOB + '|' + Place + '|' + TZone + '|' + TZoneName + '|' + TCorr + '|'
                + Long + '|' + Lat + '|' + Language + '|' + Gender + '|' + HCountry + '|' + HTxtPlaceSearch;

        File saveDir = this.context.getDir("LSMEL_PERSON_DATA_RECENT", Context.MODE_PRIVATE);
        File personFile = new File(saveDir, personData.name);
        personFile.delete();

        try {
            FileOutputStream out = new FileOutputStream(personFile, false);
            try {
                out.write(data.getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            AppUtils.showToast(this.context, "The recent profile could not be saved.");
        }
    }

    /**
     * Copies the person into reportData because handleResponse reads its language, name and place
     * once the task finishes. It builds the XML, keeps a PDF variant for ReportWindowBridge and
     * starts a new fetch with the original XML.
     */
    private void requestPdfReport(PersonData personData) {
        reportData = new ReportRequest();
        reportData.person.ayanamsa = personData.ayanamsa;
        reportData.person.ayanamsaYear = personData.ayanamsaYear;
        reportData.person.ayanamsaPrecession = personData.ayanamsaPrecession;
        reportData.person.extra = personData.extra;
        reportData.person.day = personData.day;
        reportData.person.month = personData.month;
        reportData.person.year = personData.year;
        reportData.person.hour24 = personData.hour24;
        reportData.person.minute = personData.minute;
        reportData.person.second = personData.second;
        reportData.person.latDeg = personData.latDeg;
        reportData.person.latMin = personData.latMin;
        reportData.person.latDir = personData.latDir;
        reportData.person.longDeg = personData.longDeg;
        reportData.person.longMin = personData.longMin;
        reportData.person.longDir = personData.longDir;
        reportData.person.place = personData.place;
        reportData.person.corr = personData.corr;
        reportData.person.tzHour = personData.tzHour;
        reportData.person.tzMinute = personData.tzMinute;
        reportData.person.tzDirection = personData.tzDirection;
        reportData.person.sunriseMethod = personData.sunriseMethod;
        reportData.person.bhavaType = personData.bhavaType;
        reportData.person.bhavabalaMethod = personData.bhavabalaMethod;
        reportData.person.yearLength = personData.yearLength;
        reportData.person.gender = personData.gender;
        reportData.person.alias = personData.alias;
        reportData.person.name = personData.name;
        reportData.person.language = personData.language;
        reportData.person.format = personData.format;
        reportData.person.chartStyle = personData.chartStyle;
        reportData.person.chartBorderStyle = personData.chartBorderStyle;
        reportData.person.gulikadiGroupCalc = personData.gulikadiGroupCalc;
        reportData.person.hourFormat = personData.hourFormat;
        reportData.person.calendar = personData.calendar;
        reportData.person.paryantharEnd = personData.paryantharEnd;
        reportData.person.favourablePeriods = personData.favourablePeriods;
        reportData.person.format = personData.format;

        String data = buildReportXml(reportData.person);

        // Only an exact "<RTYPE>APPHTML</RTYPE>" is swapped; any other report type leaves the
        // stored copy the same as the request.
        String newPdfData = data.replace("<RTYPE>APPHTML</RTYPE>", "<RTYPE>PDF</RTYPE>");
        ReportWindowBridge.html = newPdfData;

        reportTask = new ReportFetchTask();
        reportTask.execute(data);
    }

    /**
     * Produces the request document from a PersonData plus the statics for place search, report
     * type, contact details, device id and folder prefix. Only name, place search, email and phone
     * go through htmlEncode; every other value is inserted as is.
     */
    private String buildReportXml(PersonData personData) {
        ZeroPadder padder = new ZeroPadder();

        // Time, longitude, latitude and zone are joined with dots. Longitude degrees use
        // padder.pad width 3 and the other parts width 2.
        String Time = padder.pad("" + personData.hour24, 2, '0', true) + '.';
        Time += padder.pad("" + personData.minute, 2, '0', true) + '.';
        Time += padder.pad("" + personData.second, 2, '0', true);
        String Longitude = padder.pad("" + personData.longDeg, 3, '0', true) + '.';
        Longitude += padder.pad("" + personData.longMin, 2, '0', true);
        String Latitude = padder.pad("" + personData.latDeg, 2, '0', true) + '.';
        Latitude += padder.pad("" + personData.latMin, 2, '0', true);
        String Tzone = padder.pad("" + personData.tzHour, 2, '0', true) + '.';
        Tzone += padder.pad("" + personData.tzMinute, 2, '0', true);

        // Maps the PersonData code to the value sent. Codes 0, 1, 2 and 5 come from ayanamsaMap,
        // and a code of 3 or more than 5 would throw here.
        String mapping[] = {"1", "2", "3", "0", "4", "5"};
        String ayanamsa = mapping[Integer.parseInt(personData.ayanamsa)];
        String dasaSystem = personData.yearLength == 360 ? "0" : "1";

        // Gulikadi group option 2 forces DASASYSTEM to "0" whatever the year length.
        if (personData.gulikadiGroupCalc == 2) {
            dasaSystem = "0";
        }

        String paryantharStart = "0";

        // Compared by year only, so when no offset was applied the calendar is in the current year
        // and PARYANTHARSTART stays "0".
        if (Calendar.getInstance().get(Calendar.YEAR) != personData.calendar.get(Calendar.YEAR)) {
            Calendar startTime = Calendar.getInstance();
            startTime.set(personData.year, personData.month - 1, personData.day, personData.hour24, personData.minute, personData.second);

            // milliseconds in a year of 365.25 days
            int years = (int) (((personData.calendar.getTimeInMillis() - startTime.getTimeInMillis()) / 3.15576E10));

            // The millisecond gap is divided by a 365.25-day year and truncated, so an offset of
            // 40 years gives about 40.
            paryantharStart = "" + years;
        }

        String bhava = "1";

        // Balance method 2 sends "0" and every other value sends "1".
        if (personData.bhavabalaMethod == 2) {
            bhava = "0";
        }

        String sex = personData.gender.equals("M") ? "Male" : "Female";
        String SUNRISEMETHOD = "" + personData.sunriseMethod;
        String CLNTID = "YOUR_CLIENT_ID";
        String ORDID = "YOUR_ORDER_ID";
        String ADVANCEDOPTION1 = "0";
        String ADVANCEDOPTION2 = "0";
        String ADVANCEDOPTION3 = "0";
        String ADVANCEDOPTION4 = "0";
        String FAVS = "" + personData.favourablePeriods;
        String rep_version = AppUtils.getAppVersion(this.context);

        String dataPart1 = "<DATA><BIRTHDATA><SEX>" + sex + "</SEX><NAME>" + TextUtils.htmlEncode(personData.name) + "</NAME><DAY>" + personData.day + "</DAY><MONTH>" + personData.month;
        // CORR is sent one higher, so standard time (0) becomes 1 and the other choice becomes 2.
        dataPart1 += "</MONTH><YEAR>" + personData.year + "</YEAR><TIME24HR>" + Time + "</TIME24HR><CORR>" + (personData.corr + 1);
        dataPart1 += "</CORR><PLACE>" + TextUtils.htmlEncode(AppPrefsKeys.placeSearch) + "</PLACE><LONG>" + Longitude + "</LONG><LAT>" + Latitude + "</LAT><LONGDIR>" + personData.longDir;
        dataPart1 += "</LONGDIR><LATDIR>" + personData.latDir + "</LATDIR><TZONE>" + Tzone + "</TZONE><TZONEDIR>" + personData.tzDirection + "</TZONEDIR>";
        dataPart1 += "</BIRTHDATA><OPTIONS><CHARTSTYLE>" + (remapChartStyle(personData.chartStyle) - 1) + "</CHARTSTYLE>";
        dataPart1 += "<CHARTBORDERSTYLE>" + personData.chartBorderStyle + "</CHARTBORDERSTYLE><LANGUAGE>" + personData.language + "</LANGUAGE><REPTYPE>LS-TST2</REPTYPE>";
        dataPart1 += "<REPFORMAT>JSON</REPFORMAT><CLNTID>" + CLNTID + "</CLNTID><ORDID>" + ORDID + "</ORDID><HSETTINGS><AYANAMSA>" + ayanamsa + "</AYANAMSA>";
        dataPart1 += "<DASASYSTEM>" + dasaSystem + "</DASASYSTEM><GULIKATYPE>1</GULIKATYPE><PARYANTHARSTART>" + paryantharStart + "</PARYANTHARSTART>";
        dataPart1 += "<PARYANTHAREND>" + personData.paryantharEnd + "</PARYANTHAREND><FAVMARPERIOD>" + FAVS + "</FAVMARPERIOD>";
        dataPart1 += "<BHAVABALAMETHOD>" + bhava + "</BHAVABALAMETHOD><SUNRISEMETHOD>" + SUNRISEMETHOD + "</SUNRISEMETHOD>";
        dataPart1 += "<BHAVATYPE>" + personData.bhavaType + "</BHAVATYPE><ADVANCEDOPTION1>" + ADVANCEDOPTION1 + "</ADVANCEDOPTION1><ADVANCEDOPTION2>";
        dataPart1 += ADVANCEDOPTION2 + "</ADVANCEDOPTION2><ADVANCEDOPTION3>" + ADVANCEDOPTION3 + "</ADVANCEDOPTION3><ADVANCEDOPTION4>" + ADVANCEDOPTION4 + "";
        dataPart1 += "</ADVANCEDOPTION4></HSETTINGS></OPTIONS><RPARAMS><EMAIL>" + TextUtils.htmlEncode(app.util.AppConstants.contactEmail) + "</EMAIL><PHONENO>" + TextUtils.htmlEncode(app.util.AppConstants.contactPhone) + "";
        // The LANG tag takes the folder prefix from index 5 on, e.g. "LSMELBEN" gives "BEN"; a
        // prefix shorter than five characters throws.
        dataPart1 += "</PHONENO><DVID>" + app.util.AppConstants.androidId + "</DVID><RTYPE>" + AppPrefsKeys.reportType + "</RTYPE><VER>" + rep_version + "</VER><LANG>" + app.util.AppConstants.folderPrefix.substring(5) + "</LANG>";
        dataPart1 += "<REPLACEAD001></REPLACEAD001><REPLACEAD002></REPLACEAD002><REPLACEAD003></REPLACEAD003><REPLACEAD004></REPLACEAD004>";
        dataPart1 += "<REPLACEAD005></REPLACEAD005><REPLACEAD006></REPLACEAD006><REPLACEAD007></REPLACEAD007><REPLACEAD008></REPLACEAD008>";
        dataPart1 += "<REPLACEAD009></REPLACEAD009><REPLACEAD010></REPLACEAD010></RPARAMS></DATA>";

        String finalReportXML;

        // A PAID report type is always rewritten to FREE before the XML is stored or returned;
        // other types pass unchanged.
        if (dataPart1.contains("<RTYPE>PAID</RTYPE>")) {
            finalReportXML = dataPart1.replace("<RTYPE>PAID</RTYPE>", "<RTYPE>FREE</RTYPE>");
        } else {
            finalReportXML = dataPart1;
        }

        // Every build overwrites the "ProfileData" preference with the latest XML.
        PreferenceStoreKt.putStringPref(this.context, "ProfileData", finalReportXML);
        return finalReportXML;
    }

    /**
     * Requests permission only when it is missing and no rationale needs to be shown. The answer
     * goes to the activity's permission callback with request code 1, and the method returns false
     * until permission is granted.
     */
    private boolean checkStoragePermission() {
        int permission = ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions((Activity) this.context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1 );
            }
            return false;
        }
        return true;
    }

    /**
     * Starts the paid path. It stores the XML for PaidReportActivity and its PDF variant for
     * ReportWindowBridge, and saves language, name and place, then picks a screen. Subscribed
     * users only get a message.
     */
    private void openReport(PersonData person) {
        String rptData = this.buildReportXml(person);
        PaidReportActivity.reportData = rptData;

        ReportWindowBridge.html = rptData.replace("<RTYPE>APPHTML</RTYPE>", "<RTYPE>PDF</RTYPE>");

        AppState.language = person.language;
        PreferenceStoreKt.putStringPref(this.context, "REPORTLANGUAGE", AppState.language);
        PreferenceStoreKt.putStringPref(this.context, "REPORTNAME", person.name);
        PreferenceStoreKt.putStringPref(this.context, "REPORTADDRESS", person.place);

        if (PreferenceStoreKt.getBooleanPref(this.context, "PURCHASESTATUS")) {
            AppUtils.showMessage(this.context, "You have already purchased subscription");
            return;
        }

        // From the home screen the purchase details come from navigationData JSON. A missing key
        // or bad JSON throws, the exception is swallowed and no screen opens.
        if (DataEntryActivity.navigationFrom.equals("HomeScreen")) {
            try {
                JSONObject jsonObject = new JSONObject(DataEntryActivity.navigationData);

                Intent intent = new Intent(this.context, InAppBilling.class);

                intent.putExtra("name", PreferenceStoreKt.getStringPref(this.context, "REPORTNAME"));
                intent.putExtra("address", PreferenceStoreKt.getStringPref(this.context, "REPORTADDRESS"));
                intent.putExtra("sku", jsonObject.getString("sku"));
                intent.putExtra("rptLang", getReportLanguage());
                intent.putExtra("sub_type", jsonObject.getString("sub_type"));
                intent.putExtra("action", jsonObject.getString("action"));
                intent.putExtra("amount", jsonObject.getString("amount"));
                intent.putExtra("expiry_date", jsonObject.getString("expiry_date"));
                intent.putExtra(AppConstants.purchaseTypeKey, jsonObject.getString(AppConstants.purchaseTypeKey));
                intent.putExtra("navigationFrom", "HomeScreen");
                this.context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            Intent intent = new Intent(this.context, SubscriptionActivity.class);
            intent.putExtra("navigationFrom", "ReportViewFinalActivity");
            this.context.startActivity(intent);
        }
    }

    /**
     * From the home screen the default language is upper-cased. Otherwise a stored three-letter
     * code is expanded, e.g. "KAN" gives "KANNADA", and an unknown code gives "". With no code
     * stored, a usable default language wins over "ENGLISH".
     */
    private String getReportLanguage() {
        String reportLanguage = "ENGLISH";

        if (DataEntryActivity.navigationFrom.equals("HomeScreen")) {
            reportLanguage = AppState.defaultLanguage.toUpperCase(Locale.ENGLISH);
        } else {
            if (!PreferenceStoreKt.getStringPref(this.context, "REPORTLANGUAGE").equals("")) {
                switch (PreferenceStoreKt.getStringPref(this.context, "REPORTLANGUAGE")) {
                    case "ENG":
                        reportLanguage = "ENGLISH";
                        break;
                    case "KAN":
                        reportLanguage = "KANNADA";
                        break;
                    case "MAR":
                        reportLanguage = "MARATHI";
                        break;
                    case "BEN":
                        reportLanguage = "BENGALI";
                        break;
                    case "HIN":
                        reportLanguage = "HINDI";
                        break;
                    case "ORI":
                        reportLanguage = "ORIYA";
                        break;
                    case "TEL":
                        reportLanguage = "TELUGU";
                        break;
                    case "MAL":
                        reportLanguage = "MALAYALAM";
                        break;
                    case "TAM":
                        reportLanguage = "TAMIL";
                        break;
                    default:
                        reportLanguage = "";
                        break;
                }
            } else {
                // Null, "", "NULL" and "null" all count as no default language, leaving "ENGLISH".
                if (AppState.defaultLanguage != null && !AppState.defaultLanguage.equals("NULL") && !AppState.defaultLanguage.equals("") && !AppState.defaultLanguage.equals("null")) {
                    reportLanguage = AppState.defaultLanguage.toUpperCase(Locale.ENGLISH);
                }
            }
        }

        return reportLanguage;
    }

    /**
     * Scans every saved profile file name, trimmed and upper-cased, for a match; the loop runs to
     * the end even after a hit.
     */
    private boolean personExists(String person) {
        File dir = this.context.getDir("LSMEL_PERSON_DATA", Context.MODE_PRIVATE);
        String names[] = dir.list();
        boolean found = false;

        for (int i = 0; i < names.length; i++) {
            if (names[i].trim().toUpperCase().equals(person.trim().toUpperCase())) {
                found = true;
            }
        }

        return found;
    }

    /**
     * The dialog can be cancelled. Dismissing it cancels the current task, and AsyncTask then
     * skips onPostExecute, so handleResponse does not run for that request.
     */
    private void showProgress(Context con) {
        mProgressDialog = new ProgressDialog(con);
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                reportTask.cancel(true);
            }
        });

        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    // Called from the async task callback
    public void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
            mProgressDialog.dismiss();
        }
    }

    // Server response handler
    public void handleResponse(String res) throws JSONException {
        String status;
        String msg;
        JSONObject jsonObject = new JSONObject(res);
        status = jsonObject.get("status").toString();
        msg = jsonObject.get("message").toString();

        if (status.equals("1")) {
            // The decoded report body is kept in AppState for the activity opened below to read.
            AppState.reportTemplate = msg;

            AppState.language = reportData.person.language;
            AppState.mimeType = "text/html";
            AppState.encoding = "";
            ReportViewActivity.shouldFinish = false;

            PreferenceStoreKt.putStringPref(this.context, "REPORTLANGUAGE", AppState.language);
            PreferenceStoreKt.putStringPref(this.context, "REPORTNAME", reportData.person.name);
            PreferenceStoreKt.putStringPref(this.context, "REPORTADDRESS", reportData.person.place);

            if (DataEntryActivity.navigationFrom.equals("HomeScreen")) {
                try {
                    // Same billing hand-off as openReport; malformed navigation data is swallowed
                    // and nothing opens.
                    JSONObject jsonObject2 = new JSONObject(DataEntryActivity.navigationData);

                    Intent intent = new Intent(this.context, InAppBilling.class);

                    intent.putExtra("name", PreferenceStoreKt.getStringPref(this.context, "REPORTNAME"));
                    intent.putExtra("address", PreferenceStoreKt.getStringPref(this.context, "REPORTADDRESS"));
                    intent.putExtra("sku", jsonObject2.getString("sku"));
                    intent.putExtra("rptLang", getReportLanguage());
                    intent.putExtra("sub_type", jsonObject2.getString("sub_type"));
                    intent.putExtra("action", jsonObject2.getString("action"));
                    intent.putExtra("amount", jsonObject2.getString("amount"));
                    intent.putExtra("expiry_date", jsonObject2.getString("expiry_date"));
                    intent.putExtra(AppConstants.purchaseTypeKey, jsonObject2.getString(AppConstants.purchaseTypeKey));
                    intent.putExtra("navigationFrom", "HomeScreen");
                    this.context.startActivity(intent);
                } catch (Exception e) {
                }
            } else {
                Intent intent = new Intent(this.context, ReportViewActivity.class);
                this.context.startActivity(intent);
            }
        } else if (this.context != null) {
            if (msg != null && !msg.equals("NULL") && !msg.equals("") && !msg.equals("null")) {
                showAlert(this.context, msg);
            }
        }
    }

    // Shows a message with a single OK button
    public void showAlert(Context con, String msg) {
        try {
            new AlertDialog.Builder(con)
                    .setMessage(msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } catch (Exception e) { }
    }

    /**
     * Inner class, so it reads the outer context, prefs and purchase state. doInBackground turns
     * every outcome into a {"status","message"} JSON string for handleResponse.
     */
    public class ReportFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the request, so the dialog is up before any network
            // work starts.
            showProgress(context);
        }

        @Override
        protected String doInBackground(String... params) {
            String reqData = params[0];
            HttpURLConnection conn = null;
            String res = "";
            String reportStatus = "0";

            try {
                URL url = null;
                String urlParams = URLEncoder.encode(reqData, "UTF-8");
                boolean pstatus = PreferenceStoreKt.getBooleanPref(context, "PURCHASESTATUS");

                // A purchased subscription sends a request rebuilt by ReportUtils, carrying the
                // saved email, plus the subscription type; otherwise the raw XML goes out. In both
                // cases it travels URL-encoded in a GET query string.
                if (pstatus) {
                    String purchase_xml_data = ReportUtils.buildAppHtmlRequest(context, params[0], prefs.getString("LSL_email", ""));

                    url = new URL("https://reports.example/prg/lsme.php?xml=" + URLEncoder.encode(purchase_xml_data, "UTF-8") +
                            "&sub_type=" + PreferenceStoreKt.getStringPref(context, "PURCHASE_SUBS_TYPE"));
                } else {
                    url = new URL("https://reports.example/prg/lsmelite.php?xml=" + urlParams);
                }

                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "text/plain");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64;rv:12.0) Gecko/20100101 Firefox/12.0");
                // Both the 15-second connect and 60-second read limits raise
                // SocketTimeoutException, which the first catch turns into a timeout message.
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(60000);

                // An HTTP error status makes getInputStream throw an IOException, which ends in
                // the generic communication error below.
                InputStream inputStream = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String line;

                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, which is harmless for a JSON body.
                    res += line;
                }

                br.close();
            } catch (SocketTimeoutException e) {
                // The fallback uses the "msg" key, the same key the parse below reads, so this
                // text reaches the user.
                res = "{\"status\" : \"0\", \"msg\" : \" Server request timed out. Please try again.\" }";
            } catch (Exception e) {
                res = "{\"status\" : \"0\", \"msg\" : \" Server communication error.\" }";
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Kept when the body is not JSON or lacks "msg".
            String resMessage = "Report generation failed. Please try again.";

            try {
                JSONObject jsonObject = new JSONObject(res);

                reportStatus = jsonObject.getString("status");
                resMessage = jsonObject.getString("msg");
            } catch (JSONException e) {
                // If "status" parsed but "msg" was missing, the status is forced back to "0" and
                // the default message stays.
                reportStatus = "0";
            }

            if (reportStatus.equals("1")) {
                // Only a successful status has its message Base64- and LZMA-decoded, and a failed
                // decode becomes a normal failure.
                resMessage = decodeResponse(resMessage);
                if (resMessage == null) {
                    reportStatus = "0";
                    resMessage = "Report generation failed. Please try again.";
                }

                try {
                    // The decompressed text is URL-decoded as well; if that fails the decompressed
                    // text is used as is.
                    resMessage = URLDecoder.decode(resMessage, "UTF-8");
                } catch (Exception e) { }
            } else if (reportStatus.equals("2")) resMessage = "An error occurred. Please try again later";

            // Rewraps the result under "message" rather than "msg", which is the key
            // handleResponse reads.
            JSONObject responseObject = new JSONObject();

            try {
                responseObject.put("status", reportStatus);
                responseObject.put("message", resMessage);
            } catch (JSONException e) { }

            return responseObject.toString();
        }

        /**
         * Returns null on bad Base64 or a failed decode. The first five bytes are read as decoder
         * properties and the rest goes straight to the decoder, with no size field read. An output
         * size of -1 makes it decode up to the stream's end marker.
         */
        public String decodeResponse(String res) {
            byte[] data = new byte[1];
            String output = "";

            try {
                data = Base64Codec.decodeIgnoringWhitespace(res);
            } catch (Exception e) {
                return null;
            }

            Decoder decoder = new Decoder();
            ByteArrayInputStream in = new ByteArrayInputStream(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            // the first five bytes carry the decoder properties
            byte[] properties = new byte[5];
            in.read(properties, 0, 5);

            decoder.setDecoderProperties(properties);
            byte[] decompressedData = new byte[1];

            try {
                // code() returns false on corrupt input; that becomes null too, like a Base64
                // failure.
                if (!decoder.code(in, out, -1L))
                    return null;
                decompressedData = out.toByteArray();
            } catch (IOException e) {
                return null;
            }

            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            output = new String(decompressedData);

            return output;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so handleResponse can start activities and show dialogs.
            // The progress dialog is dismissed only after it returns.
            super.onPostExecute(result);

            try {
                handleResponse(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dismissProgress();
        }
    }
}
