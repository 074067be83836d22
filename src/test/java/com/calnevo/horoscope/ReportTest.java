/*
 * Robolectric tests of the report flow that call the JavaScript bridge objects directly, the way
 * the page's script would, and then check what the activities started, stored or loaded. openForm
 * builds DataEntryActivity, keeps it in formScreen and returns its "Android" interface. form
 * supplies the positional values the page sends, and each test overwrites single indexes to vary
 * one field. Report generation finishes asynchronously, so tests wait for the next started
 * activity with awaitStarted. Most tests store a contact email first through TestApp.contacts,
 * which skips the email popup that the free report shows otherwise.
 */
package com.calnevo.horoscope;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.calnevo.horoscope.network.PreferenceStoreKt;
import com.calnevo.horoscope.network.ReportUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import stubs.Host;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data-entry page, the free report, save and generate, the report after a purchase. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        // AppState and AppConstants fields are static and outlive a single test, so each test sets
        // the language and folder prefix again after the fresh-run setup.
        application = TestApp.firstRun();
        AppState.defaultLanguage = "English";
        app.util.AppConstants.folderPrefix = "LSMELENG";
    }

    /**
     * Indexes the tests depend on: 2, 3 and 4 are day, month and year (setting 2 and 1 yields
     * "2/1/1990"). 5, 6 and 7 are hour, minute and second, and 8 is AM or PM. 11 to 16 are
     * longitude and latitude parts, 17 is the zone, 18 the report language and 21 the report type.
     */
    static String[] form(String name) {
        return new String[]{name, "Female", "15", "8", "1990", "2", "30", "0", "PM", "Standard Time", "Chennai, Tamil Nadu",
                "80", "17", "E", "13", "5", "N", "05:30:E", "ENG", "IST", "India", "FREE", "Chennai"};
    }

    /**
     * Static so a later step in a test can use the most recently built form screen as a Context.
     */
    static DataEntryActivity formScreen;

    static ReportBridge openForm() {
        // Each call builds a new activity and replaces formScreen; the bridge is looked up under
        // the name "Android" that the page script uses.
        formScreen = Robolectric.buildActivity(DataEntryActivity.class).setup().get();
        return (ReportBridge) shadowOf(formScreen.webView).getJavascriptInterface("Android");
    }

    /** Runs a call of the page's script on a thread of its own, as the WebView's bridge thread does. */
    private static void fromPage(Runnable call) throws Exception {
        // A lambda cannot assign a local variable, so a one-element array carries the failure out
        // of the thread.
        Throwable[] failure = new Throwable[1];
        Thread page = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable t) {
                failure[0] = t;
            }
        });
        page.start();
        // join makes the call finish before the test goes on; the failure is then rethrown on the
        // test thread, because an exception on the other thread alone would not fail the test.
        page.join();
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        // Work the bridge posted to the main looper, such as showing a dialog, runs only after
        // idling.
        TestApp.idle();
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // Polls until an activity start is recorded; the array captures the intent that the lambda
        // read.
        TestApp.await(() -> (next[0] = TestApp.nextStarted()) != null);
        return next[0];
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no dialog exists, so string comparisons never meet null.
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void dataEntryPageIsLaidOutAndBridged() throws Exception {
        // Pipe-separated data that onPageLoad hands back to the page; index 2 is the time and
        // index 4 the zone, which later tests read.
        ReportBridge.pageData = "Asha|15/08/1990|14:30:00|Chennai|05:30:E|IST|0|80:17:E|13:5:N|Eng|F|India|Chennai";
        ReportBridge bridge = openForm();

        // The page is laid out into the files directory under LSMEL and loaded from there, not
        // from assets.
        File page = new File(application.getFilesDir(), "LSMEL/dataentry.html");
        assertEquals("file://" + page.getAbsolutePath(), shadowOf(formScreen.webView).getLastLoadedUrl());
        String html = new String(Files.readAllBytes(page.toPath()));
        // Each bridge call must appear in the written HTML, or the page could not reach the
        // bridge.
        for (String call : new String[]{"generateReport(values('FREE'))", "isSubmitButtonActive()", "isSubscriptionActive()"}) {
            assertTrue(call, html.contains("Android." + call));
        }
        assertEquals("English,Tamil,Telugu,Kannada,Malayalam,Bengali,Hindi,Marathi,Oriya", bridge.getAppLanguages());
        assertEquals("English", bridge.getDefaultLanguage());
        assertTrue(bridge.onPageLoad().startsWith("Asha|15/08/1990"));
    }

    @Test
    public void freeReportAsksForContactsThenShowsSections() throws Exception {
        // No contact email is stored, so generating asks for one in a popup.
        openForm().generateReport(form("Asha Devi"));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) popup.findViewById(R.id.edtPopupEmail)).setText("asha.example.com");
        popup.findViewById(R.id.btnOKPopup).performClick();
        // An address without '@' is rejected with a message, and the popup stays open for a second
        // try.
        assertEquals("Please provide a valid email address.", latestMessage());

        ((EditText) popup.findViewById(R.id.edtPopupEmail)).setText("asha@example.com");
        popup.findViewById(R.id.btnOKPopup).performClick();
        ReportViewActivity menu = TestApp.open(awaitStarted());
        // The report menu loads the icon page from assets.
        assertEquals("file:///android_asset/report/web/icons.html", shadowOf(ReportViewActivity.reportWebView).getLastLoadedUrl());

        ((JavaScriptBridge) shadowOf(ReportViewActivity.reportWebView).getJavascriptInterface("ILSReport")).openReport("LSM006");
        ReportViewFinalActivity section = TestApp.open(TestApp.nextStarted());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((android.webkit.WebView) section.findViewById(R.id.wvFinalReport)).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("Horoscope of Asha Devi"));
        assertTrue(page.data.contains("Section LSM006"));
        // Going back from a section restarts the report menu.
        section.onBackPressed();
        assertEquals(ReportViewActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

        String[] other = form("Ravi Kumar");
        other[2] = "2";
        other[3] = "1";
        // Index 18 is the report language, set here to Bengali.
        other[18] = "BEN";
        openForm().generateReport(other);
        TestApp.open(awaitStarted());
        // A Bengali report whose page file could not be written, in a new process, is shown from memory.
        ReportViewActivity.reportFile = null;
        File pageFile = new File(application.getFilesDir(), "LSMEL/LSMEReport.html");
        // Turning the page file's path into a directory makes any read or write of it as a file
        // fail; both delete and mkdirs must succeed for the setup to hold.
        assertTrue(pageFile.delete() && pageFile.mkdirs());
        ((JavaScriptBridge) shadowOf(ReportViewActivity.reportWebView).getJavascriptInterface("ILSReport")).openReport("LSM010");
        String otherPage = shadowOf((android.webkit.WebView) TestApp.open(TestApp.nextStarted()).findViewById(R.id.wvFinalReport))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(otherPage.contains("Horoscope of Ravi Kumar") && otherPage.contains("2/1/1990") && otherPage.contains("Section LSM010"));
    }

    @Test
    public void saveAndGenerateStoresProfileAndAsksBeforeReplacing() throws Exception {
        TestApp.contacts("asha@example.com");
        ReportBridge bridge = openForm();
        bridge.saveAndGenerateReport(form("Ravi"));
        // The profile is written to a file named after the person; the comma in "Chennai, Tamil
        // Nadu" becomes a space, giving "Chennai  Tamil Nadu".
        String saved = new String(Files.readAllBytes(new File(application.getDir("LSMEL_PERSON_DATA", 0), "Ravi").toPath()));
        assertTrue(saved.startsWith("Name=Ravi|DOB=15/08/1990|TOB=14:30:00|Place=Chennai  Tamil Nadu|TZone=05:30:E|"));
        // A copy also goes into the recent-profiles directory.
        assertTrue(new File(application.getDir("LSMEL_PERSON_DATA_RECENT", 0), "Ravi").exists());
        awaitStarted();

        // "RAVI" differs from the saved "Ravi" only in case, yet still triggers the replace
        // prompt, so names are compared without regard to case.
        bridge.saveAndGenerateReport(form("RAVI"));
        assertEquals("Name already exists. Do you want to replace?", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        // Confirming writes the profile under the new spelling and then goes on to generate the
        // report.
        assertTrue(new File(application.getDir("LSMEL_PERSON_DATA", 0), "RAVI").exists());
        assertEquals(ReportViewActivity.class.getName(), awaitStarted().getComponent().getClassName());
    }

    @Test
    public void pageCallsOnTheBridgeThreadShowTheirDialogsAndFetchTheReport() throws Exception {
        ReportBridge bridge = openForm();
        // Calling from another thread checks that the popup is still shown on screen.
        fromPage(() -> bridge.generateReport(form("Asha")));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtPopupEmail).isShown());

        TestApp.contacts("asha@example.com");
        fromPage(() -> bridge.saveAndGenerateReport(form("Ravi")));
        assertEquals(ReportViewActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // A second save under an existing name asks before replacing, even from the bridge thread.
        fromPage(() -> bridge.saveAndGenerateReport(form("Ravi")));
        assertEquals("Name already exists. Do you want to replace?", latestMessage());
    }

    @Test
    public void reportAfterPurchaseOpensItsSectionOrRestartsHome() throws Exception {
        TestApp.contacts("asha@example.com");
        ReportBridge bridge = openForm();
        bridge.generateReport(form("Asha & Ravi"));
        awaitStarted();

        Context screen = formScreen;
        // With ProfileData stored by the earlier generation, fetching opens the section view in a
        // cleared task and sets the report details and HTML.
        ReportUtils.fetchReportAsync(screen, "asha@example.com");
        Intent section = awaitStarted();
        assertEquals(ReportViewFinalActivity.class.getName(), section.getComponent().getClassName());
        assertTrue((section.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("BasicAstrologyDetails", ReportUtils.getReportDetails(application));
        assertTrue(AppState.reportHtml.contains("Section LSM005"));

        // Without the stored request, the fetch falls back to restarting the main screen in a new,
        // cleared task.
        PreferenceStoreKt.removePref(application, "ProfileData");
        ReportUtils.fetchReportAsync(screen, "asha@example.com");
        Intent home = awaitStarted();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void formTimesAreReadAsTwelveHourClockWithZone() throws Exception {
        TestApp.contacts("asha@example.com");
        ReportBridge bridge = openForm();
        // Each row holds the hour, AM or PM, the zone, the expected 24-hour time and the expected
        // zone. For example, 12 AM with minute 30 becomes "00:30:00", 12 PM stays "12:30:00" and 1
        // PM becomes "13:30:00".
        String[][] cases = {{"12", "AM", "05:30:E", "00:30:00", "05:30:E"}, {"12", "PM", "10:00:W", "12:30:00", "10:00:W"},
                {"1", "PM", "05:45:E", "13:30:00", "05:45:E"}, {"11", "AM", "03:00:W", "11:30:00", "03:00:W"}};
        for (String[] c : cases) {
            String[] data = form("Asha");
            data[5] = c[0];
            data[8] = c[1];
            data[17] = c[2];
            bridge.generateReport(data);
            // generateReport refreshes the static pageData, so splitting it shows how the form's
            // time was read.
            String[] page = ReportBridge.pageData.split("\\|");
            assertEquals(c[3], page[2]);
            assertEquals(c[4], page[4]);
            awaitStarted();
        }
    }

    @Test
    public void requestCarriesTheSettingsMappings() throws Exception {
        TestApp.contacts("asha@example.com");
        ReportBridge bridge = openForm();
        // chart style index, ayanamsa index, year length index -> CHARTSTYLE, AYANAMSA, DASASYSTEM
        String[][] cases = {{"1", "0", "0", "1", "1", "1"}, {"3", "3", "1", "5", "5", "0"}, {"4", "1", "0", "3", "2", "1"}};
        for (String[] c : cases) {
            // The settings are read from AppState when the request is built, so they must be set
            // before generateReport.
            AppState.chartStyle = c[0];
            AppState.ayanamsa = c[1];
            AppState.dasaSystem = c[2];
            String[] data = form("Asha");
            data[21] = "PAID";
            bridge.generateReport(data);
            String xml = PreferenceStoreKt.getStringPref(application, "ProfileData");
            assertTrue(xml, xml.contains("<CHARTSTYLE>" + c[3] + "</CHARTSTYLE>"));
            assertTrue(xml, xml.contains("<AYANAMSA>" + c[4] + "</AYANAMSA>"));
            assertTrue(xml, xml.contains("<DASASYSTEM>" + c[5] + "</DASASYSTEM>"));
            // Degree and minute parts are padded: longitude 80 and 17 become "080.17" and latitude
            // 13 and 5 become "13.05".
            assertTrue(xml, xml.contains("<CORR>1</CORR><PLACE>Chennai</PLACE><LONG>080.17</LONG><LAT>13.05</LAT>"));
            assertTrue(xml, xml.contains("<EMAIL>asha@example.com</EMAIL>") && xml.contains("<RTYPE>FREE</RTYPE>") && xml.contains("<LANG>ENG</LANG>"));
            awaitStarted();
        }
    }

    @Test
    public void unreadableRequestShowsTheServersMessage() throws Exception {
        TestApp.contacts("asha@example.com");
        // A blank name gives a request the server cannot read; the test waits until the progress
        // message is replaced by the server's reply, and no screen is started.
        openForm().generateReport(form(" "));
        TestApp.await(() -> !latestMessage().equals("Please wait..."));
        assertEquals("The request holds no readable birth data.", latestMessage());
        assertEquals(null, TestApp.nextStarted());
    }

    @Test
    public void updateCheckWritesPagesOnlyFromANewerVersion() throws Exception {
        File page = new File(application.getFilesDir(), "LSMEL/dataentry.html");
        // Stored version "2" leaves the old page in place; stored version "0" makes the main
        // screen rewrite it. In both cases the stored version ends up as "2".
        for (String version : new String[]{"2", "0"}) {
            page.getParentFile().mkdirs();
            Files.write(page.toPath(), "old page".getBytes());
            application.getSharedPreferences("TempSettings", Context.MODE_PRIVATE).edit().putString("OLFVersion", version).commit();
            AppState.defaultLanguage = "English";
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The main screen blocks touches while the update check runs; clearing the flag marks
            // that the check has finished.
            TestApp.await(() -> (home.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0);
            String written = new String(Files.readAllBytes(page.toPath()));
            assertEquals(version.equals("0"), written.contains("Android.generateReport"));
            assertEquals("2", application.getSharedPreferences("TempSettings", Context.MODE_PRIVATE).getString("OLFVersion", ""));
        }
        // Host records each requested URL, which shows that the update service was contacted.
        assertTrue(Host.requested.stream().anyMatch(url -> url.startsWith("https://www.update-service.example/")));
    }
}
