/*
 * Builds report-request XML from a stored profile, fetches the report on a background thread and
 * decodes it, then shows the report or returns the user to MainActivity. fetchReportAsync builds
 * the request with buildAppHtmlRequest and sends it as a GET query. It turns any reply or failure
 * into JSON with "status" and "message", decoding a successful message through decodeReport, and
 * passes the result to handleReportResponse on the main thread. The other methods store report and
 * UTM text in two SharedPreferences files, copy one key out of Firebase Remote Config and post
 * greeting details through ApiClient.
 */
package com.calnevo.horoscope.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calnevo.horoscope.AppState;
import com.calnevo.horoscope.MainActivity;
import com.calnevo.horoscope.ReportViewActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import lzma.sdk.lzma.Decoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {

    public static String reportPrefsName = "LSME_REPORTDETAILS";
    public static String utmPrefsName = "LSME_UTM_DETAILS";
    /**
     * Default for preference values that are missing. handleReportResponse also compares
     * hashPointer against it to spot a pointer that was never set.
     */
    public static String EMPTY_VALUE = "";

    public static String platform = "Android";

    /**
     * Expects JSON with "status" and "message". get throws JSONException if either key is missing,
     * before any navigation. Only status "1" opens a report. Any other status, such as the "0"
     * that fetchReportAsync produces on failure, restarts MainActivity and drops the message.
     */
    public static void handleReportResponse(Context context, String responseString) throws JSONException {
        JSONObject leadjsonObject = new JSONObject(responseString);
        String status = leadjsonObject.get("status").toString();
        String message = leadjsonObject.get("message").toString();

        if (!status.equals("1")) {
            Intent i = new Intent(context, MainActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity starts
            // as its only activity. NEW_TASK also lets a non-Activity context start it.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            AppState.reportTemplate = message;

            // A stored pointer is kept. "LSM005" is written only when none is stored, and
            // openReport then reads the value back from preferences.
            if (PreferenceStoreKt.getStringPref(context, "hashPointer").equals(EMPTY_VALUE)) {
                PreferenceStoreKt.putStringPref(context, "hashPointer", "LSM005");
            }

            ReportViewActivity.openReport(context, PreferenceStoreKt.getStringPref(context, "hashPointer"), true);
        }

    }

    /**
     * Returns null when the text is not Base64 or its compressed data can't be decoded.
     */
    public static String decodeReport(String responseString) {
        byte[] bytes = new byte[1];
        try {
            // Whitespace such as line breaks in the encoded text is skipped, and any decoding
            // exception makes the method return null.
            bytes = app.util.Base64Codec.decodeIgnoringWhitespace(responseString);
        } catch (Exception e) {
            return null;
        }

        // The decoded bytes form an LZMA stream: five property bytes followed directly by the
        // compressed data, with no length field.
        Decoder decoder = new Decoder();
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // the first five bytes are handed to the decoder before the payload
        byte[] properties = new byte[5];
        // The header read must come before decoder.setDecoderProperties, because the decoder then
        // reads the remainder of the same stream as payload.
        stream.read(properties, 0, 5);
        decoder.setDecoderProperties(properties);
        // Passing -1 as the output size makes the decoder run until the stream's end marker. A
        // false result means the data is corrupt or cut short and returns null, as an IOException
        // does.
        byte[] decodedBytes = new byte[1];
        try {
            // The result is built with the platform default charset.
            if (!decoder.code(stream, output, -1))
                return null;
            decodedBytes = output.toByteArray();
        } catch (IOException ex) {
            return null;
        }

        return new String(decodedBytes);
    }

    /**
     * Returns what saveReportDetails stored under "reportpagedetails", or EMPTY_VALUE if nothing
     * has been saved.
     */
    public static String getReportDetails(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(reportPrefsName, Context.MODE_PRIVATE);
        String restoredText = prefs.getString("reportpagedetails", EMPTY_VALUE);
        return restoredText;
    }

    /**
     * Turns the stored profile XML into a PDF report request string, without reading context.
     * buildAppHtmlRequest repeats these steps and differs only in the RTYPE value it writes.
     */
    public static String buildPdfRequest(Context context, String str, String dclNoS) {
        String pdfString = str;
        // PAID is first changed to FREE, and then every FREE becomes PDF, so both input types end
        // up as <RTYPE>PDF</RTYPE>.
        if (pdfString.contains("<RTYPE>PAID</RTYPE>")) {
            pdfString = pdfString.replace("<RTYPE>PAID</RTYPE>", "<RTYPE>FREE</RTYPE>");
        }

        // The pattern starts after the first tag's '<', so removing it leaves a lone '<' behind.
        // The later "<</RPARAMS>" replacement drops such a '<' where it sits just before a closing
        // RPARAMS tag.
        final String replaceStr = "REPLACEAD001></REPLACEAD001><REPLACEAD002></REPLACEAD002><REPLACEAD003></REPLACEAD003><REPLACEAD004></REPLACEAD004><REPLACEAD005></REPLACEAD005><REPLACEAD006></REPLACEAD006><REPLACEAD007></REPLACEAD007><REPLACEAD008></REPLACEAD008><REPLACEAD009></REPLACEAD009><REPLACEAD010></REPLACEAD010>";
        pdfString = pdfString.replace(replaceStr, EMPTY_VALUE);

        final String rTypeRep = "<RTYPE>FREE</RTYPE>";
        pdfString = pdfString.replace(rTypeRep, "<RTYPE>PDF</RTYPE>");

        final String dclNo = dclNoS;
        final String hstopTag = "</HSETTINGS>";
        final String dStarTag = "<DVID>";
        final String dStopTag = "</DATA>";
        // Each cut uses the first match of its tags. If </HSETTINGS>, <DVID>, </DATA>, <EMAIL> or
        // </EMAIL> is missing, indexOf returns -1 and substring throws
        // StringIndexOutOfBoundsException. The data part runs from <DVID> up to, but not
        // including, </DATA>.
        final String hedStr = pdfString.substring(0, pdfString.indexOf(hstopTag));
        final String datarStr = pdfString.substring(pdfString.indexOf(dStarTag), pdfString.indexOf(dStopTag));
        final String htmlData = hedStr + hstopTag;

        final String emailTag = "<EMAIL>";
        final String eStopTag = "</EMAIL>";
        final String emailD = pdfString.substring(pdfString.indexOf(emailTag), pdfString.indexOf(eStopTag));

        // Only the header, the EMAIL element and the <DVID> data are kept, and all other text is
        // dropped. For example, with dclNo "42" the data is preceded by
        // "</OPTIONS><RPARAMS><DCLNO>42</DCLNO>".
        final String  promOParams = htmlData + emailD + eStopTag + "</OPTIONS><RPARAMS><DCLNO>" + dclNo + "</DCLNO>" + datarStr + "</DATA>";

        String reportType = "<REPTYPE>LS-TST2</REPTYPE>";
        String reportTypeStr = "<REPTYPE>LS-TST1</REPTYPE>";

        String client = "<CLNTID>LSMELITE</CLNTID>";
        String clientStr = "<CLNTID>LSMELITEAP</CLNTID>";

        // Report type LS-TST2 becomes LS-TST1, and client LSMELITE becomes LSMELITEAP. The client
        // match needs the closing tag right after LSMELITE, so a value already ending in AP is
        // left unchanged.
        String paramsStr = promOParams.replace(reportType, reportTypeStr);
        paramsStr = paramsStr.replace(client, clientStr);
        paramsStr = paramsStr.replace("<</RPARAMS>", "</RPARAMS>");

        return paramsStr;
    }

    public static void sendGreetings(Context context, Activity activity, List<GreetingEntry> pcCustomerList, String email, String subType) {
        // An empty list sends nothing. Otherwise only the first entry's name, address and contact
        // are sent, together with email and subType.
        if (pcCustomerList.size() > 0) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("greeting_name", pcCustomerList.get(0).getName());
            params.put("greeting_address", pcCustomerList.get(0).getAddress());
            params.put("greeting_contact", pcCustomerList.get(0).getContact());
            params.put("email", email);
            params.put("sub_type", subType);
            // Both listener methods are empty, so the result of the greeting request is ignored.
            new ApiClient(new ApiClient.ResultListener() {
                @Override
                public void onSuccess(String responseString) {
                }

                @Override
                public void onError(Exception error) {
                }
            }, activity).requestGreetings(context, params);
        }
    }

    /**
     * Reads whatever values Remote Config currently holds and does not fetch new ones. When
     * "branch_config" parses as JSON with the live key, its value is stored under the branch key
     * preference. Text that cannot be parsed, or a missing key, leaves that preference unchanged,
     * and errors are only printed.
     */
    public static void loadBranchConfig(Context context) {
        try {
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            String configStr = firebaseRemoteConfig.getString("branch_config");

            try {
                JSONObject jsonObject = new JSONObject(configStr);
                if (jsonObject.has(AppConstants.liveKey)) {
                    String branchKey = jsonObject.getString(AppConstants.liveKey);
                    PreferenceStoreKt.putStringPref(context, AppConstants.branchKey, branchKey);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * getReportDetails sees the new text straight away.
     */
    public static void saveReportDetails(Context context, String text) {
        SharedPreferences.Editor editor = context.getSharedPreferences(reportPrefsName, context.MODE_PRIVATE).edit();
        editor.putString("reportpagedetails", text);
        editor.apply();
    }

    /**
     * doInBackground runs the network call on a worker thread and always returns a JSON string
     * with "status" and "message". onPostExecute then passes that string to handleReportResponse
     * on the main thread. Each call starts a new task.
     */
    public static void fetchReportAsync(final Context context, final String dclNo) {
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... strings) {
                String responseStr;
                HttpURLConnection connection = null;

                try {
                    // Building the XML happens inside the try, so a ProfileData string that lacks
                    // a required tag ends as the "Server communication error." response.
                    String requestXml = buildAppHtmlRequest(context, PreferenceStoreKt.getStringPref(context, "ProfileData"), dclNo);
                    // The XML is URL-encoded as the xml query value, while sub_type is appended
                    // without encoding.
                    URL url = new URL("https://reports.service-two.example/prg/lsme.php?xml=" + URLEncoder.encode(requestXml, "UTF-8") + "&sub_type=" + PreferenceStoreKt.getStringPref(context, "PURCHASE_SUBS_TYPE"));
                    connection = (HttpURLConnection)url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "text/plain");
                    connection.setRequestProperty("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64;rv:12.0) Gecko/20100101 Firefox/12.0");
                    // A connect that takes over 15 s, or a read that stalls for over 60 s, raises
                    // SocketTimeoutException and produces the timed-out response. An HTTP error
                    // status makes getInputStream throw and produces the communication-error
                    // response.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(60000);

                    InputStream in = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder responseBuilder = new StringBuilder();
                    String outputString = "";

                    while ((outputString = reader.readLine()) != null) {
                        responseBuilder.append(outputString);
                    }
                    reader.close();

                    responseStr = responseBuilder.toString();

                } catch(SocketTimeoutException se) {
                    responseStr = "{\"status\" : \"0\", \"msg\" : \" Server request timed out. Please try again.\" }";
                } catch (Exception e) {
                    responseStr = "{\"status\" : \"0\", \"msg\" : \" Server communication error.\" }";
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                // error responses are parsed the same way, so they end up with status "0"
                String status = "0";
                // Any JSONException, whether from a non-JSON body or a missing "status" or "msg",
                // leaves this default message in place and forces status to "0".
                String message = "Report generation failed. Please try again.";
                try {
                    JSONObject leadjsonObject = new JSONObject(responseStr);

                    status = leadjsonObject.getString("status");
                    message = leadjsonObject.getString("msg");
                } catch (JSONException e) {
                    status = "0";
                }

                if (status.equals("1")) {
                    // A successful message is compressed, encoded data that is decoded first and
                    // then URL-decoded; one that can't be decoded is a failure. A URL-decoding
                    // failure keeps the decoded text unchanged.
                    message = decodeReport(message);
                    if (message == null) {
                        status = "0";
                        message = "Report generation failed. Please try again.";
                    }
                    try {
                        message = URLDecoder.decode(message, "UTF-8");
                    }
                    catch (Exception e) {

                    }
                }

                // The result renames "msg" to "message", the key that handleReportResponse reads.
                // For a successful reply it holds the decoded report text.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("status", status);
                    jsonObject.put("message", message);
                } catch (JSONException ex) {

                }

                return jsonObject.toString();
            }

            @Override
            protected void onPostExecute(String responseString) {
                super.onPostExecute(responseString);
                try {
                    // A failure status makes handleReportResponse restart MainActivity, so the
                    // timeout and error texts built above are never shown on this path.
                    handleReportResponse(context, responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }

    /**
     * Stored in its own preferences file, apart from the report details, under the key
     * "utm_resource".
     */
    public static void saveUtmResource(Context context, String text) {
        SharedPreferences.Editor editor = context.getSharedPreferences(utmPrefsName, context.MODE_PRIVATE).edit();
        editor.putString("utm_resource", text);
        editor.apply();
    }

    public static String getUtmResource(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(utmPrefsName, Context.MODE_PRIVATE);
        String restoredText = prefs.getString("utm_resource", EMPTY_VALUE);

        return restoredText;
    }

    /**
     * Follows the same steps and fails in the same cases as buildPdfRequest, but a FREE or PAID
     * report type becomes APPHTML instead of PDF. This is the form that fetchReportAsync sends.
     */
    public static String buildAppHtmlRequest(Context context, String str, String dclNoS) {

        String pdfString = str;
        if (pdfString.contains("<RTYPE>PAID</RTYPE>")) {
            pdfString = pdfString.replace("<RTYPE>PAID</RTYPE>", "<RTYPE>FREE</RTYPE>");
        }

        final String replaceStr = "REPLACEAD001></REPLACEAD001><REPLACEAD002></REPLACEAD002><REPLACEAD003></REPLACEAD003><REPLACEAD004></REPLACEAD004><REPLACEAD005></REPLACEAD005><REPLACEAD006></REPLACEAD006><REPLACEAD007></REPLACEAD007><REPLACEAD008></REPLACEAD008><REPLACEAD009></REPLACEAD009><REPLACEAD010></REPLACEAD010>";
        pdfString = pdfString.replace(replaceStr, EMPTY_VALUE);

        final String rTypeRep = "<RTYPE>FREE</RTYPE>";
        pdfString = pdfString.replace(rTypeRep, "<RTYPE>APPHTML</RTYPE>");

        final String dclNo = dclNoS;
        final String hstopTag = "</HSETTINGS>";
        final String dStarTag = "<DVID>";
        final String dStopTag = "</DATA>";
        final String hedStr = pdfString.substring(0, pdfString.indexOf(hstopTag));
        final String datarStr = pdfString.substring(pdfString.indexOf(dStarTag), pdfString.indexOf(dStopTag));
        final String htmlData = hedStr + hstopTag;

        final String emailTag = "<EMAIL>";
        final String eStopTag = "</EMAIL>";
        final String emailD = pdfString.substring(pdfString.indexOf(emailTag), pdfString.indexOf(eStopTag));

        final String  promOParams = htmlData + emailD + eStopTag + "</OPTIONS><RPARAMS><DCLNO>" + dclNo + "</DCLNO>" + datarStr + "</DATA>";

        String reportType = "<REPTYPE>LS-TST2</REPTYPE>";
        String reportTypeStr = "<REPTYPE>LS-TST1</REPTYPE>";

        String client = "<CLNTID>LSMELITE</CLNTID>";
        String clientStr = "<CLNTID>LSMELITEAP</CLNTID>";

        String paramsStr = promOParams.replace(reportType, reportTypeStr);
        paramsStr = paramsStr.replace(client, clientStr);
        paramsStr = paramsStr.replace("<</RPARAMS>", "</RPARAMS>");

        return paramsStr;
    }
}
