/*
 * Runs the home screen of the horoscope app. On creation it loads stored contact and language
 * settings, copies bundled assets and starts a background update check that may overwrite the
 * local HTML, JS and CSS pages. It also fills a list with the most recent birth-data records.
 * While the update check runs, the window ignores touches and a progress dialog is shown, and both
 * are released when the check completes. On each resume it sets the buy button from the stored
 * purchase flag and, when online, queries billing subscriptions again, confirming or revoking them
 * through server calls that update shared preferences.
 */
package com.calnevo.horoscope;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.Base64Codec;
import app.util.ZeroPadder;
import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.ApiClient;
import com.calnevo.horoscope.network.AppConstants;
import com.calnevo.horoscope.network.GreetingEntry;
import com.calnevo.horoscope.network.GreetingsDatabase;
import com.calnevo.horoscope.network.PreferenceStoreKt;
import com.calnevo.horoscope.network.ReportUtils;

/**
 * Registers itself as the listener for both the install-referrer connection and billing purchase
 * updates; only the referrer callback does any work.
 */
public class MainActivity extends AppCompatActivity implements InstallReferrerStateListener, PurchasesUpdatedListener {

    public Button buyButton;
    /**
     * Holds the CONTACT_DETAILS preferences; it is opened first in onCreate because several
     * methods read the stored LSL_email from it.
     */
    private SharedPreferences contactPrefs;
    InstallReferrerClient referrerClient;
    private FirebaseAnalytics analytics;
    private ListView birthDataList;
    private Context appContext;
    /**
     * Raw last lines of the recent-record files, kept in the same order as the rows added to
     * recentEntries, so a clicked list position indexes both; it stays empty when only the
     * placeholder row is shown.
     */
    private ArrayList<String> recentRecords = new ArrayList<String>();
    /**
     * Row maps with First and Second keys handed to ReportListAdapter; rebuilt by each call to
     * loadRecentEntries.
     */
    private ArrayList<HashMap> recentEntries;
    /**
     * Used for capitalize on the record field at index 9 when a recent entry is opened.
     */
    private ZeroPadder fieldCodec;
    private BillingClient billingClient;
    /**
     * Set by showProgress and closed by hideProgress, which skips the close while this is still
     * null.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Static flag read in onPostResume; when it is true the recent list is rebuilt once and the
     * flag is reset to false.
     */
    public static Boolean reloadOnResume = false;
    public static app.util.AppConstants appState;

    /**
     * Set to null when the telephony service lookup throws in initializeApp.
     */
    public static TelephonyManager telephonyManager;
    private SharedPreferences settingsPrefs;

    public MainActivity() {
        new Handler();
    }

    /**
     * Copies assets and starts the update check; called from onCreate and again from
     * onActivityResult for request code 1. The stored OLFVersion, which writeHtmlFiles saves, is
     * read before the check so the server is told which page version is on disk; with nothing
     * stored it sends 0.
     */
    private void initializeApp(){
        try{
            telephonyManager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        }
        catch(Exception ex)
        {
            // A null manager is still passed on to fetchAndroidId below.
            telephonyManager = null;
        }
        app.util.AppConstants.fetchAndroidId(telephonyManager,appContext);
        SharedPreferences appSettings = this.getSharedPreferences("TempSettings", MODE_PRIVATE);
        String appVersion = appSettings.getString("OLFVersion", "0");
        AssetCopier.copyAssets(appContext);
        AssetCopier.copyAssets(appContext,"images","images");
        // Fonts and the css and js folders are copied only while LSMEL is absent; writeHtmlFiles
        // creates that folder when it writes a page, so these copies are skipped on later starts.
        File lsmelDir = new File(appContext.getFilesDir().toString() + File.separator + "LSMEL");
        if (!lsmelDir.exists()) {
            AssetCopier.copyAssets(appContext,"fonts","fonts");
            AssetCopier.copyAssets(appContext,"webfonts1.0","webfonts1.0");
            // The stored purchase flag picks which asset folder pair feeds the css and js copies.
            if(!PreferenceStoreKt.getBooleanPref(this,"PURCHASESTATUS")){
                AssetCopier.copyAssets(appContext,"css","css");
                AssetCopier.copyAssets(appContext,"js","js");
            }
            else{
                AssetCopier.copyAssets(this,"css","unmaskcss");
                AssetCopier.copyAssets(this,"js","unmaskjs");
            }
        }

        // Block touches until the update check has finished
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // Executed before loadMainScreen, yet onPostExecute cannot run until this method returns
        // on the main thread, so showProgress has already set progressDialog by the time
        // hideProgress is called.
        new UpdateCheckTask().execute(appVersion);
        // The third label is the saved install-referrer value, which is stored by
        // onInstallReferrerSetupFinished.
        AnalyticsLoggerKt.logLabelEvent(this,"lsme_visit",new String[]{"none","lsme_homescreen", ReportUtils.getUtmResource(this)});
        loadMainScreen();
    }

    /**
     * Copies the stored calculation and display settings into static AppState fields, each with
     * its own default when missing. It runs at the end of setupViews, after onCreate has set
     * AppState.defaultLanguage, which the chart default depends on.
     */
    private void loadSettings(){
        settingsPrefs = this.getSharedPreferences("LSMELiteAppSettings", MODE_PRIVATE);
        AppState.ayanamsa = settingsPrefs.getString("Ayanamsa", "0");
        AppState.ayanamsaYear = settingsPrefs.getInt("AyanamsaBYear", 0);
        AppState.ayanamsaPrecession = settingsPrefs.getFloat("AyanamsaPrec", 0f);
        AppState.sunriseMethod = settingsPrefs.getInt("SunRise", 1);
        AppState.bhavaType = settingsPrefs.getString("BhavaType", "2");
        AppState.bhavabalaMethod = settingsPrefs.getString("BhavabalaMethod", "1");
        AppState.dasaSystem = settingsPrefs.getString("DasaSystem", "0");
        // A missing chart value, or the literal text null, means no style has been chosen yet. A
        // default is derived from the current language and saved: Bengali gives 4, Malayalam 0,
        // English, Tamil, Telugu or Kannada 1, and any other language, such as Hindi, 2.
        String chart = settingsPrefs.getString("Chart", ReportUtils.EMPTY_VALUE);
        if(chart.equals(ReportUtils.EMPTY_VALUE) || chart.equals("null")){
            SharedPreferences.Editor editor = settingsPrefs.edit();
            if(AppState.defaultLanguage.trim().equals("Bengali")) {
                AppState.chartStyle = "4";
            }else if(AppState.defaultLanguage.trim().equals("Malayalam")) {
                AppState.chartStyle = "0";
            }
            else if(AppState.defaultLanguage.trim().equals("English") || AppState.defaultLanguage.trim().equals("Tamil") || AppState.defaultLanguage.trim().equals("Telugu") || AppState.defaultLanguage.trim().equals("Kannada")){
                AppState.chartStyle = "1";
            }
            else
            {
                AppState.chartStyle = "2";
            }
            editor.putString("Chart", AppState.chartStyle);
            editor.commit();
            editor.apply();
        }
        // Read back from storage, so a saved choice always wins over the derived default.
        AppState.chartStyle = settingsPrefs.getString("Chart", "1");
        AppState.chartBorderStyle = settingsPrefs.getString("ChartBorderStyle", "0");
        AppState.gulikadiGroupCalc = settingsPrefs.getInt("GulikadiGroupCalc", 1);
        AppState.dasaStarting = settingsPrefs.getInt("PariyandharStartFrom", 0);
        AppState.dasaYears = settingsPrefs.getInt("PariyandharReqInYears", 25);
        AppState.favourablePeriods = settingsPrefs.getInt("FavPeriodMarriage", 0);
        // Overwrites the language set in onCreate. When DefaultLang is not stored it becomes
        // empty, and the blank check in onCreate then reads it again with English as the default.
        AppState.defaultLanguage = settingsPrefs.getString("DefaultLang", "");
    }
    // Progress dialog
    private void showProgress(final Context context){
        // The dialog cannot be cancelled, so it stays up until hideProgress runs after the update
        // check.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    /**
     * Inflates the layout, starts the install-referrer lookup, binds the views and the recent
     * list, then loads settings and shows the progress dialog. It runs from initializeApp and
     * again from onActivityResult for request code 0, each time rebuilding the list and opening a
     * new referrer connection.
     */
    private void setupViews(){
        setContentView(R.layout.activity_main);
        ReportUtils.loadBranchConfig(this);
        try {
            // Any failure while building or connecting the referrer client is ignored, and the
            // referrer is then not saved.
            referrerClient = InstallReferrerClient.newBuilder(this).build();
            referrerClient.startConnection(this);
        }
        catch (Exception ex)
        {

        }
        analytics = FirebaseAnalytics.getInstance(this);
        analytics.setCurrentScreen(this,this.getPackageName(),null);
        buyButton = findViewById(R.id.btnBuyFullSoftware);
        birthDataList = findViewById(R.id.lvBirthData);
        birthDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (!AppUtils.isNetworkAvailable(appContext)) {
                    AppUtils.showToast(appContext, "Please turn on the Internet and try again.");
                    return;
                }
                // The list is empty when only the No Data Found placeholder is shown, so tapping
                // that row does nothing.
                if(recentRecords.size() == 0)
                {
                    return;
                }
                // Turns a stored record of key=value fields joined by | into a |-joined list of
                // values. For example, a=1|b=2 becomes 1|2, and the field at index 9 is passed
                // through capitalize. A field without = is kept whole, because indexOf gives -1
                // and the substring starts at 0.
                String recent = recentRecords.get(position);
                String[] recents = recent.split("\\|");
                String pageData = "";
                for(int i=0; i<recents.length; i++)
                {
                    String value = recents[i].substring(recents[i].indexOf("=") + 1);
                    if(i==9)
                        value = fieldCodec.capitalize(value);
                    pageData += ((i>0)?"|":"") + value;
                }
                ReportBridge.pageData = pageData;
                // Sets the shared defaultText to the existing-user value before DataEntryActivity
                // starts; the new-entry buttons set the new-user value instead.
                AppConstants.defaultText = AppConstants.existingUserType;
                Intent newIntent = new Intent(MainActivity.this, DataEntryActivity.class);
                MainActivity.this.startActivity(newIntent);
                AnalyticsLoggerKt.logProductEvent(MainActivity.this,"lsme_click",new String[]{"RecentUserList","Home_screen",
                        "none", ReportUtils.getUtmResource(MainActivity.this)});
            }
        });
        // Entries must be loaded before the adapter is built, because the adapter receives the
        // recentEntries list itself.
        loadRecentEntries();
        ReportListAdapter adp = new ReportListAdapter(this, recentEntries);
        birthDataList.setAdapter(adp);
        app.util.AppConstants.assets = getAssets();
        loadSettings();
        // appContext is this activity, so the dialog belongs to this screen.
        showProgress(appContext);
    }
    private void loadMainScreen() {
        setupViews();
    }
    /**
     * Writes each downloaded [name, content] pair as UTF-8 into LSMEL/css, replacing any existing
     * file. Names that resolve outside that folder are skipped. An IOException ends the loop
     * without a message, so the later files in the list are not written.
     */
    private void writeCssFiles(ArrayList<String[]> cssFiles){
        try{
            if(cssFiles!=null && cssFiles.size() > 0){
                for(int i=0; i<cssFiles.size(); i++){
                    String[] cssData = cssFiles.get(i);
                    File cssDir = new File(getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "css");
                    File css = new File(cssDir, cssData[0]);
                    if(!isInsideDir(cssDir, css)){
                        continue;
                    }
                    String content = cssData[1];
                    FileOutputStream outputStream = new FileOutputStream(css, false);
                    outputStream.write(content.getBytes("UTF-8"));
                    outputStream.close();
                }
            }
        }
        catch(IOException ioEx){
        }
    }
    /**
     * Takes the [version, data-entry html, quote html] array from parseJson. A page is written
     * only when its text is not blank, and the version is stored as OLFVersion only when it is
     * above 0, so the next update check reports it. The shared AssetCopier file references are set
     * whether or not a page is written.
     */
    private void writeHtmlFiles(String[] contents){
        try {
            File dataEntry = AssetCopier.dataEntryFile = new File(getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "dataentry.html");
            if(!contents[1].trim().equals("")){
                // LSMEL is created only here. When the data-entry text is blank, the quote page is
                // written only if the folder already exists; otherwise FileOutputStream throws,
                // and the catch ends the method before the version is saved.
                if (!new File(getFilesDir().toString() + File.separator + "LSMEL").exists()) {
                    // Create the folder.
                    File lsmelDir = new File(getFilesDir().toString() + File.separator + "LSMEL");
                    lsmelDir.mkdir();
                }
                String content = contents[1];
                FileOutputStream outputStream = new FileOutputStream(dataEntry, false);
                outputStream.write(content.getBytes("UTF-8"));
                outputStream.close();
            }
            File getQuote = AssetCopier.getQuoteFile = new File(getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "getquote.html");
            if(!contents[2].trim().equals("")){
                String content = contents[2];
                FileOutputStream outputStream = new FileOutputStream(getQuote, false);
                outputStream.write(content.getBytes("UTF-8"));
                outputStream.close();
            }
            // contents[0] always comes from parseJson as a formatted integer, so parsing it here
            // cannot fail.
            if(Integer.valueOf(contents[0]).intValue() > 0){
                SharedPreferences settings = getSharedPreferences("TempSettings", MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("OLFVersion", contents[0]);
                editor.commit();
            }
        }
        catch (IOException ioEx){
        }
    }
    /**
     * Works like writeCssFiles but targets LSMEL/js: a name outside the folder is skipped, and an
     * IOException stops the remaining writes.
     */
    private void writeJsFiles(ArrayList<String[]> jsFiles){
        try{
            if(jsFiles!=null && jsFiles.size() > 0){
                for(int i=0; i<jsFiles.size(); i++){
                    String[] jsData = jsFiles.get(i);
                    File jsDir = new File(getFilesDir().toString() + File.separator + "LSMEL" + File.separator + "js");
                    File js = new File(jsDir, jsData[0]);
                    if(!isInsideDir(jsDir, js)){
                        continue;
                    }
                    String content = jsData[1];
                    FileOutputStream outputStream = new FileOutputStream(js, false);
                    outputStream.write(content.getBytes("UTF-8"));
                    outputStream.close();
                }
            }
        }
        catch(IOException ioEx){
        }
    }
    /**
     * Resolves both paths canonically, so .. segments and symbolic links are followed, then
     * requires the file path to begin with the folder path plus a separator. For the folder
     * /f/LSMEL/css, a.css resolves to /f/LSMEL/css/a.css and passes, while ../x.css resolves to
     * /f/LSMEL/x.css and fails. The added separator also stops a sibling such as /f/LSMEL/cssold
     * from matching.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
    /**
     * Sends the stored version to the update service and decodes the answer off the main thread,
     * then writes the files on the main thread. The js and css lists are fields because
     * doInBackground fills them and onPostExecute reads them, and AsyncTask runs those two steps
     * in that order.
     */
    private class UpdateCheckTask extends AsyncTask<String, Void, String[]> {

        private ArrayList<String[]> jsFiles;
        private ArrayList<String[]> cssFiles;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected String[] doInBackground(String... jsonData) {
                String uri = "https://www.update-service.example/avonline/lsme_lite/chkupdate.php";
                String encodedData = null;
                // The stored version is wrapped as a small JSON object, so 3 becomes
                // {"version":"3"}, and is then URL-encoded into the data query parameter.
                jsonData[0] = "{\"version\":\"" + jsonData[0] + "\"}";
                try {
                    encodedData = URLEncoder.encode(jsonData[0], "UTF-8");
                    uri =  uri + "?data=" + encodedData;
                } catch (UnsupportedEncodingException e) {
                    // The fallback answer has version 0 and empty lists, so no new version is
                    // saved and no pages are decoded.
                    return this.parseJson("{\"version\" : \"0\", \"dataentry_content\" : \"\", \"getquotecontent\" : \"\",\"js_names\" : [], \"css_names\" : [], \"js_content\" : [], \"css_content\" : []}");
                }
                HttpURLConnection connection = null;
                String response;
                try {
                    URL url = new URL(uri);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "text/plain");
                    connection.setRequestProperty("User-Agent",
                            "Mozilla/5.0 (Windows NT 6.1; WOW64;rv:12.0) Gecko/20100101 Firefox/12.0");
                    // Connecting and reading each have a ten-second limit; a timeout reaches the
                    // catch below and is handled like any other failure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);

                    String line = "";
                    StringBuilder responseOutput = new StringBuilder();
                    InputStream is = connection.getInputStream();

                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    while ((line = br.readLine()) != null) {
                        // Lines are joined without separators because readLine drops the line
                        // breaks; the JSON parse does not need them.
                        responseOutput.append(line);
                    }
                    br.close();

                    response = responseOutput.toString();
                }
                catch (Exception ex){
                    // Any network or read failure is replaced by the same version-0 answer used
                    // for an encoding failure.
                    response = "{\"version\" : \"0\", \"dataentry_content\" : \"\", \"getquotecontent\" : \"\",\"js_names\" : [], \"css_names\" : [], \"js_content\" : [], \"css_content\" : []}";
                }
                finally {
                    if(connection != null) {
                        connection.disconnect();
                    }
                }
                return this.parseJson(response);
        }

        /**
         * Returns [version, data-entry html, quote html] and fills jsFiles and cssFiles. The
         * version is rebuilt through Integer.valueOf, so "07" becomes "7", and a non-number throws
         * NumberFormatException, which is an IllegalArgumentException and is caught below.
         */
        private String[] parseJson(String jsonData){
            String outputVersion = "0";
            String outputDataEntry = "";
            String outputGetQuote = "";
            try {
                JSONObject jsonResponse = new JSONObject(jsonData);
                outputVersion = String.valueOf(Integer.valueOf(jsonResponse.getString("version")));
                JSONArray jsNames = jsonResponse.getJSONArray("js_names");
                JSONArray cssNames = jsonResponse.getJSONArray("css_names");
                JSONArray jsFilesArray = jsonResponse.getJSONArray("js_content");
                JSONArray cssFilesArray = jsonResponse.getJSONArray("css_content");
                String decodedData;
                // Names and contents are paired by index, and each content is URL-decoded and then
                // Base64-decoded with whitespace ignored. A content array shorter than its names
                // array makes get throw JSONException.
                jsFiles = new ArrayList<String[]>();
                for(int i=0; i<jsNames.length(); i++){
                    decodedData = jsFilesArray.get(i).toString();
                    decodedData = URLDecoder.decode(
                            decodedData, "UTF-8");
                    // The decoded bytes become a String using the platform default charset.
                    decodedData = new String(Base64Codec.decodeIgnoringWhitespace(decodedData));
                    jsFiles.add(new String[]{jsNames.get(i).toString(), decodedData});
                }
                // A list filled before a later step throws is kept, and onPostExecute writes both
                // lists even when the version is reset to 0.
                cssFiles = new ArrayList<String[]>();
                for(int i=0; i<cssNames.length(); i++){
                    decodedData = cssFilesArray.get(i).toString();
                    decodedData = URLDecoder.decode(
                            decodedData, "UTF-8");
                    decodedData = new String(Base64Codec.decodeIgnoringWhitespace(decodedData));
                    cssFiles.add(new String[]{cssNames.get(i).toString(), decodedData});
                }

                String dataEntry = jsonResponse.getString("dataentry_content");
                outputGetQuote = jsonResponse.getString("getquote_content");
                // The data entry page is only taken when the quote page was read as well
                outputDataEntry = dataEntry;
            } catch (UnsupportedEncodingException e) {

            } catch (JSONException | IllegalArgumentException e) {
                // an incomplete or malformed answer is not taken, so the update is tried again
                // next time
                outputVersion = "0";
            }

            // The page texts are URL- and Base64-decoded only when the version is positive.
            if(Integer.valueOf(outputVersion).intValue() > 0){

                try {
                    outputDataEntry = URLDecoder.decode(
                            outputDataEntry, "UTF-8");
                    outputDataEntry = new String(Base64Codec.decodeIgnoringWhitespace(outputDataEntry));
                }
                catch(Exception ex){
                    // If the data-entry text fails to decode, the quote text is returned
                    // undecoded.
                    return new String[]{outputVersion,outputDataEntry,outputGetQuote};
                }

                try {
                    outputGetQuote = URLDecoder.decode(
                            outputGetQuote, "UTF-8");
                    outputGetQuote = new String(Base64Codec.decodeIgnoringWhitespace(outputGetQuote));
                } catch (Exception e) {

                }
            }
            return new String[]{outputVersion,outputDataEntry,outputGetQuote};
        }

        @Override
        protected void onPostExecute(String[] outputData) {
            super.onPostExecute(outputData);

            writeHtmlFiles(outputData);
            writeJsFiles(jsFiles);
            writeCssFiles(cssFiles);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            hideProgress();
        }
    }


    /**
     * Started from onResume when online. The background step only starts the billing connection,
     * which answers on its own callback, and the returned string is not used.
     */
    private class PurchaseCheckTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            queryPurchases(MainActivity.this);
            return "success";
        }
    }

    /**
     * Runs only when the local purchase flag is off while an email and a subscription type are
     * still stored. It posts a cancel action with those values. A response whose status equals the
     * expected string removes the flag and the type, while any other parseable response sets the
     * flag back to true. Errors and parse failures change nothing.
     */
    private void checkCancelledSubscription(){
        if(!PreferenceStoreKt.getBooleanPref(this,"PURCHASESTATUS") && !contactPrefs.getString("LSL_email","").equals("")
                && !PreferenceStoreKt.getStringPref(this,"PURCHASE_SUBS_TYPE").equals("")) {
            HashMap<String, String> postParams = new HashMap<>();
            postParams.put("action", "cancel");
            postParams.put("email", contactPrefs.getString("LSL_email",""));
            postParams.put("sub_type", PreferenceStoreKt.getStringPref(this,"PURCHASE_SUBS_TYPE"));
            ApiClient apiClient = new ApiClient(new ApiClient.ResultListener() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject receivedJson = new JSONObject(data);
                        if (receivedJson.has("status") && receivedJson.getString("status").equals("SHQTY")) {
                            PreferenceStoreKt.removePref(MainActivity.this,"PURCHASESTATUS");
                            PreferenceStoreKt.clearPref(MainActivity.this,"PURCHASE_SUBS_TYPE");
                        } else {
                            PreferenceStoreKt.putBooleanPref(MainActivity.this, "PURCHASESTATUS", true);
                        }
                    } catch (Exception ex) {

                    }
                }
                @Override
                public void onError(Exception error) {

                }
            }, this);

            apiClient.requestSubscription(this,postParams);
        }
    }

    /**
     * Builds a new billing client with this activity as purchase listener and, once setup
     * finishes, queries the stored subscriptions. An auto-renewing subscription goes to
     * verifyPurchase, while a non-renewing one clears the purchase flag and calls
     * checkCancelledSubscription. An empty list also clears the flag, and a response code other
     * than 0 changes nothing.
     */
    void queryPurchases(final Context context){

        BillingClient.Builder builder = BillingClient.newBuilder(context);
                builder.setListener(this);
                builder.enablePendingPurchases();
                billingClient = builder.build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                try{

                    // Runs on the billing callback, not the UI thread, so every button change
                    // below goes through runOnUiThread.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("subs");

                    if (purchasesResult.getResponseCode() == 0) {
                        if(purchasesResult.getPurchasesList().size() > 0){
                            for(int i=0; i<purchasesResult.getPurchasesList().size(); i++){
                                String purchaseJson = purchasesResult.getPurchasesList().get(i).getOriginalJson();
                                try {
                                    final JSONObject purchase = new JSONObject(purchaseJson);
                                    try {
                                        if (purchase.getBoolean("autoRenewing")) {
                                            verifyPurchase(context, purchaseJson);
                                        } else {
                                            PreferenceStoreKt.removePref(context, "PURCHASESTATUS");
                                            checkCancelledSubscription();
                                        }
                                        // The button shows the flag as it is at this moment; the
                                        // server answer to verifyPurchase arrives later, and only
                                        // its rejecting branch updates the button again.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            if (PreferenceStoreKt.getBooleanPref(MainActivity.this, "PURCHASESTATUS")) {
                                                        buyButton.setVisibility(View.GONE);
                                                    } else
                                                        buyButton.setVisibility(View.VISIBLE);
                                                }
                                            });
                                    }catch (Exception ex){
                                    }
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        }
                        else
                        {
                            PreferenceStoreKt.removePref(context,"PURCHASESTATUS");
                            checkCancelledSubscription();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                if(PreferenceStoreKt.getBooleanPref(MainActivity.this,"PURCHASESTATUS"))
                                                buyButton.setVisibility(View.GONE);
                                            else
                                                buyButton.setVisibility(View.VISIBLE);
                                        }
                                    });
                        }
                    }
                }catch(Exception ex){}
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Posts the raw purchase JSON for a server check. On the expected status the purchase flag is
     * set and PURCHASE_SUBS_TYPE is chosen from productId: the one-month id stores the one-month
     * plan and the three-month id the three-month plan. Any other id returns with the flag set and
     * the type left unchanged. Any other status clears both, refreshes the button and calls
     * checkCancelledSubscription.
     */
    private void verifyPurchase(final Context context, String purchaseJson){
        HashMap<String,String> parameters = new HashMap<>();
        try {
            final JSONObject purchase = new JSONObject(purchaseJson);
            parameters.put("purchaseData",purchaseJson);
            ApiClient apiClient = new ApiClient(new ApiClient.ResultListener() {
                @Override
                public void onSuccess(String data) {
                    try{
                        JSONObject receicedJson = new JSONObject(data);
                        if (receicedJson.has("status") && receicedJson.getString("status").equals("SHQTY")) {
                            PreferenceStoreKt.putBooleanPref(context, "PURCHASESTATUS", true);
                            if(purchase.getString("productId").equals(AppConstants.oneMonthProductId))
                                PreferenceStoreKt.putStringPref(MainActivity.this,"PURCHASE_SUBS_TYPE",AppConstants.oneMonthPlan);
                            else if(purchase.getString("productId").equals(AppConstants.threeMonthProductId))
                                PreferenceStoreKt.putStringPref(MainActivity.this,"PURCHASE_SUBS_TYPE",AppConstants.threeMonthPlan);
                            else{
                                return;
                            }
                        }
                        else{
                            PreferenceStoreKt.removePref(MainActivity.this, "PURCHASESTATUS");
                            PreferenceStoreKt.clearPref(MainActivity.this, "PURCHASE_SUBS_TYPE");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (PreferenceStoreKt.getBooleanPref(MainActivity.this, "PURCHASESTATUS")) {
                                        buyButton.setVisibility(View.GONE);
                                    } else
                                        buyButton.setVisibility(View.VISIBLE);
                                }
                            });
                            checkCancelledSubscription();
                        }
                    } catch (Exception ex) {
                    }
                }
                @Override
                public void onError(Exception error) {
                }
            }, this);
            apiClient.checkStatus(this,parameters);
        }
        catch(Exception ex){
        }
    }

    /**
     * Rebuilds recentEntries and recentRecords from the private LSMEL_PERSON_DATA_RECENT folder,
     * reading at most the last two names in the listing, last first; with five files that is index
     * 4, then 3. An empty folder yields only the placeholder row, because the loop does not run.
     */
    private void loadRecentEntries(){
        recentEntries = new ArrayList<HashMap>();
        // getDir creates the folder when it is missing before it is listed.
        File lsmelDir = getDir("LSMEL_PERSON_DATA_RECENT", MODE_PRIVATE);
        String[] files = lsmelDir.list();
        String file = "";
        if(files.length == 0){
            HashMap <String,String> item = new HashMap <String,String>();
            item.put( "First", "No Data Found");
            item.put( "Second", "");
            recentEntries.add( item );
        }
        recentRecords.clear();
        for(int i=files.length; i>0 && i>files.length-2; i--)
        {
            File logFile = new File(lsmelDir, files[i-1]);
            //Read text from file
            try {
                InputStreamReader reader = new InputStreamReader(new FileInputStream(logFile));
                // Reads until readLine returns null, so file ends up holding the last line; if a
                // read fails it keeps its previous value.
                while(true){
                    String line = ZeroPadder.readLine(reader);
                    if(line==null)
                        break;
                    file = line;
                }
                reader.close();
            }
            catch(IOException fnfEx){

            }
            // From the record's fields, the name is the first field after five characters, the
            // date the second after four, and the time characters 4 to 8 of the third. For
            // example, a four-character prefix followed by 10:30:00 gives 10:30.
            String[] keys = file.split("\\|");
            recentRecords.add(file);
            String name = keys[0].substring(5);
            String date = keys[1].substring(4);
            String time = keys[2].substring(4,9);
            HashMap <String,String> item = new HashMap <String,String>();
            item.put( "First", name);
            item.put( "Second", date+"  "+time);
            recentEntries.add( item );
        }
    }
    /**
     * Sends only the first stored greeting together with the saved email. On success it rewrites
     * that entry with sent set to TRUE, so onCreate does not send it again. The list must not be
     * empty.
     */
    private void sendGreeting(final List<GreetingEntry> greetings){
        HashMap<String,String> requestParams = new HashMap<String, String>();
        requestParams.put("greeting_name",greetings.get(0).getName());
        requestParams.put("greeting_address",greetings.get(0).getAddress());
        requestParams.put("greeting_contact",greetings.get(0).getContact());
        requestParams.put("email",contactPrefs.getString("LSL_email",""));
        requestParams.put("sub_type",greetings.get(0).getSubType());
        ApiClient apiClient = new ApiClient(new ApiClient.ResultListener() {
            @Override
            public void onSuccess(String data) {
                GreetingsDatabase db = new GreetingsDatabase((MainActivity.this));
                db.updateGreeting(new GreetingEntry(greetings.get(0).getName(),greetings.get(0).getAddress(),greetings.get(0).getContact(),"TRUE",greetings.get(0).getSubType()));
            }
            @Override
            public void onError(Exception error) {
            }
        },this);
        apiClient.requestGreetings(this,requestParams);
    }
    /**
     * Purchase results are not handled here; the purchase state is refreshed through
     * queryPurchases on each resume.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {

    }

    @Override
    public void onInstallReferrerSetupFinished(int responseCode) {
        if(responseCode == InstallReferrerClient.InstallReferrerResponse.OK){
            try{
                ReferrerDetails response = referrerClient.getInstallReferrer();
                String url = response.getInstallReferrer();
                url = "http://localhost/?" + url;
                Uri uri = Uri.parse(url);
                ReportUtils.saveUtmResource(this,response.getInstallReferrer());
                referrerClient.endConnection();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInstallReferrerServiceDisconnected() {

    }

    /**
     * Sends the purchase details stored under PURCHASEDATA again as a subscription request. Every
     * listed key must be present, because getString throws JSONException and then nothing is sent;
     * profile_data is read and sent only for the single plan. The stored data is cleared only when
     * the response status equals the expected string, so any other outcome leaves it to be sent
     * again on the next onCreate.
     */
    public void restorePurchase(){
        if(!PreferenceStoreKt.getStringPref(this,"PURCHASEDATA").equals("")){
            try{
                JSONObject purchaseData = new JSONObject(PreferenceStoreKt.getStringPref(this,"PURCHASEDATA"));
                HashMap<String,String> postParams = new HashMap<>();
                postParams.put("action",purchaseData.getString("action"));
                postParams.put("name",purchaseData.getString("name"));
                postParams.put("email",purchaseData.getString("email"));
                postParams.put("address",purchaseData.getString("address"));
                postParams.put("sub_type",purchaseData.getString("sub_type"));
                postParams.put("expiry_date",purchaseData.getString("expiry_date"));
                postParams.put("amount",purchaseData.getString("amount"));
                postParams.put("transactionid",purchaseData.getString("transactionid"));
                postParams.put("purchaseData",purchaseData.getString("purchaseData"));
                postParams.put("versionCode",purchaseData.getString("versionCode"));
                postParams.put("version",purchaseData.getString("version"));
                if(purchaseData.getString("sub_type").equals(AppConstants.singlePlan))
                    postParams.put("profile_data",purchaseData.getString("profile_data"));
                ApiClient apiClient = new ApiClient(new ApiClient.ResultListener() {
                    @Override
                    public void onSuccess(String data) {
                        try{
                            JSONObject responseJson = new JSONObject(data);
                            if(responseJson.has("status") && responseJson.get("status").equals("SHQTY")){
                                PreferenceStoreKt.clearPref(MainActivity.this,"PURCHASEDATA");
                            }
                        }
                        catch(Exception ex){

                        }
                    }
                    @Override
                    public void onError(Exception error) {
                    }
                },this);
                apiClient.requestSubscription(this,postParams);
            }
            catch(Exception e){
            }
        }
    }

    /**
     * Logs the click before the network check, so it is counted even when offline. It then clears
     * the shared page data and opens the subscription screen marked as coming from the home
     * screen.
     */
    public void BuyFullSoftware(View view){
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",new String[]
                {"BuyFullVersionSoftware","Home_screen","none", ReportUtils.getUtmResource(this)});
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showToast(appContext, "Please turn on the Internet and try again.");
            return;
        }
        ReportBridge.pageData = "";
        AppConstants.defaultText = AppConstants.newUserType;
        Intent newIntent = new Intent(this, SubscriptionActivity.class);
        newIntent.putExtra("navigationFrom","HomeScreen");
        startActivity(newIntent);
    }
    /**
     * Clears the shared page data and sets the new-user value before opening DataEntryActivity,
     * unlike a recent-list tap, which fills pageData.
     */
    public void NewDataButtonClick(View view) {
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",new String[]{"create_user","Home_screen",
                "none", ReportUtils.getUtmResource(this)});
        if (!AppUtils.isNetworkAvailable(appContext)) {
            AppUtils.showToast(appContext, "Please turn on the Internet and try again.");
            return;
        }
        ReportBridge.pageData = "";
        AppConstants.defaultText = AppConstants.newUserType;
        Intent newIntent = new Intent(this, DataEntryActivity.class);
        startActivity(newIntent);
    }
    /**
     * Unlike the other entry points, this one opens without a network check.
     */
    public void OpenDataButtonClick(View view) {
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",new String[]{"saved_profile_list","Home_screen",
                "none", ReportUtils.getUtmResource(this)});
        Intent newIntent = new Intent(this, OpenDataActivity.class);
        startActivity(newIntent);
    }
    /**
     * Does nothing while no dialog has been created.
     */
    public void hideProgress(){
        if(progressDialog!=null){
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }
    /**
     * Yes finishes the activity, and No only closes the dialog.
     */
    public void confirmExit(){
        try{
            new android.app.AlertDialog.Builder(this)
                    .setMessage("Are you sure you want to exit?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
        catch(Exception ex){

        }
    }
    /**
     * Without a configured email, OK sends the user to the data-entry screen. With an email and a
     * network, the generated list opens if WRITE_EXTERNAL_STORAGE is granted; otherwise the
     * permission is requested with code 1, and onRequestPermissionsResult opens the list once it
     * is granted.
     */
    public void ShowGeneratedHoroscopes(View view){
        AnalyticsLoggerKt.logProductEvent(this,"lsme_click",new String[]{"ViewGeneratedSoftware","Home_screen",
                "none", ReportUtils.getUtmResource(this)});
        // The stored email is compared with ReportUtils.EMPTY_VALUE, not with an empty string.
        if(this.contactPrefs.getString("LSL_email","").equals(ReportUtils.EMPTY_VALUE)){
            new android.app.AlertDialog.Builder(this)
                    .setMessage("Please configure with your mail id")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (!AppUtils.isNetworkAvailable(appContext)) {
                                AppUtils.showToast(appContext, "Please turn on the Internet and try again.");
                                return;
                            }
                            ReportBridge.pageData = "";
                            AppConstants.defaultText = AppConstants.newUserType;
                            Intent newIntent = new Intent(appContext, DataEntryActivity.class);
                            MainActivity.this.startActivity(newIntent);
                        }
                    })
                    .show();
        }
        else{
            if (!AppUtils.isNetworkAvailable(appContext)) {
                AppUtils.showToast(appContext, "Please turn on the Internet and try again.");
                return;
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The runtime request is made only from API 23 on; below that a permission that is
                // not granted leaves the tap with no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }
                    }
                }
            } else {
                startActivity(new Intent(appContext, GeneratedHoroscopesActivity.class));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        switch(requestCode){
            case 0: {
                if (responseCode == RESULT_OK) {
                    setupViews();
                    break;
                }
                this.finish();
                break;
            }
            case 1: {
                if (responseCode == RESULT_OK) {
                    initializeApp();
                    break;
                }
                this.finish();
                break;
            }
            case 2: {
                if (responseCode == RESULT_OK) {
                    this.finish();
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        if(app.util.AppConstants.exitOnBack) {
            this.finish();
        }
        else
            this.confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactPrefs = this.getSharedPreferences("CONTACT_DETAILS",MODE_PRIVATE);
        app.util.AppConstants.contactEmail = contactPrefs.getString("LSL_email","");
        // A blank language falls back to the stored DefaultLang, or to English when none is
        // stored.
        if(AppState.defaultLanguage==null || AppState.defaultLanguage.trim().equals("")) {
            settingsPrefs = this.getSharedPreferences("LSMELiteAppSettings", MODE_PRIVATE);
            AppState.defaultLanguage = settingsPrefs.getString("DefaultLang", "English");
        }
        // The prefix adds the first three letters of the language in upper case, so English gives
        // LSMELENG; the language must therefore be at least three characters long.
        app.util.AppConstants.folderPrefix = "LSMEL" + AppState.defaultLanguage.substring(0,3).toUpperCase();
        appContext = this;
        fieldCodec = new ZeroPadder();
        appState = new app.util.AppConstants();
        initializeApp();
        restorePurchase();
        // Only the first stored greeting is checked, and it is sent only while its sent flag reads
        // FALSE.
        GreetingsDatabase db = new GreetingsDatabase(this);
        if(db.getAllGreetings().size() > 0){
            final List<GreetingEntry> greetings = db.getAllGreetings();
            if(greetings.get(0).getSent().equals("FALSE")){
                sendGreeting(greetings);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }


    @Override
    protected void onDestroy()
    {
        // Clears the shared running flag before the superclass teardown.
        app.util.AppConstants.running = false;
        super.onDestroy();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent newIntent;
        switch (item.getItemId())
        {
            case R.id.settings:
                newIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(newIntent,2);
                return true;

            case R.id.about:
                newIntent = new Intent(this, AboutActivity.class);
                this.startActivity(newIntent);
                return true;

            case R.id.privacypolicy:
                newIntent = new Intent(this, PrivacyPolicyActivity.class);
                this.startActivity(newIntent);
                return true;

            case R.id.termsofservice:
                newIntent = new Intent(this, TermsOfSeviceActivity.class);
                this.startActivity(newIntent);
                return true;

            default:
                return true;
        }
    }
    @Override
    protected void onPostResume(){
        super.onPostResume();
        if(MainActivity.reloadOnResume){
            loadRecentEntries();
            ReportListAdapter adp = new ReportListAdapter(MainActivity.this, recentEntries);
            birthDataList.setAdapter(adp);
            MainActivity.reloadOnResume = false;
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(appContext, GeneratedHoroscopesActivity.class));
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if(!shouldShowRequestPermissionRationale(permissions[0])){
                            Toast.makeText(this, "Go to Settings and Grant the permission to use this feature.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        if(PreferenceStoreKt.getBooleanPref(this,"PURCHASESTATUS")) {
            buyButton.setVisibility(View.GONE);
        }
        else
            buyButton.setVisibility(View.VISIBLE);
        if(AppUtils.isNetworkAvailable(this)){
            new PurchaseCheckTask().execute();
        }
        else
            Toast.makeText(this,"Please check your internet connection",Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("MainActive", true);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
}
