/*
 * Robolectric tests for the secondary screens: about, policy pages, generated reports, quote,
 * payment, PDF viewer and the push service. Each test builds an activity and reads what its
 * WebView loaded through shadows. A test then drives the WebViewClient or JavaScript interface by
 * hand, or presses back. Started activities are checked through TestApp.nextStarted rather than
 * run, and setUp begins every test from a fresh-run state in English.
 */
package com.calnevo.horoscope;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Base64;

import es.voghdev.pdfviewpager.library.PDFViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About and web pages, generated reports, quote, payment page, PDF viewer, push service. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = TestApp.firstRun();
        AppState.defaultLanguage = "English";
    }

    /**
     * Relies on the generic findViewById to cast the view to WebView.
     */
    private static WebView web(android.app.Activity screen, int id) {
        return screen.findViewById(id);
    }

    @Test
    public void aboutShowsVersionAndWebPagesFallBackToNoData() throws Exception {
        // The version name is loaded from the package manager before the about screen is built, so
        // its text includes it.
        app.util.AppConstants.loadVersionName(application.getPackageManager());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.txtAbout)).getText().toString().contains("Version: 1.0.0.32"));

        WebView privacy = web(Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get(), R.id.wvPrivacyPolicy);
        WebView terms = web(Robolectric.buildActivity(TermsOfSeviceActivity.class).setup().get(), R.id.wvTermsofService);
        assertEquals("http://info.vendor-site.example/Privacy_Policy.html", shadowOf(privacy).getLastLoadedUrl());
        assertEquals("http://terms.horoscope.example/Terms_and_Services.html", shadowOf(terms).getLastLoadedUrl());
        for (WebView page : new WebView[]{privacy, terms}) {
            // -2 is WebViewClient.ERROR_HOST_LOOKUP; on a load error each page switches to the
            // local no-data asset.
            shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", shadowOf(page).getLastLoadedUrl());
            assertEquals("file:///android_asset/report/web/nodata.html", shadowOf(page).getLastLoadedUrl());
        }
    }

    @Test
    public void generatedHoroscopesNeedEmailAndStoragePermission() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without a stored contact email, the screen asks for one, and confirming leads to the
        // data-entry screen.
        home.ShowGeneratedHoroscopes(null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please configure with your mail id", shadowOf(prompt).getMessage().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(DataEntryActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

        TestApp.contacts("asha@example.com");
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        restarted.ShowGeneratedHoroscopes(null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(restarted).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 and a denial make the screen show a toast pointing to the system
        // settings.
        restarted.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Go to Settings and Grant the permission to use this feature.", ShadowToast.getTextOfLatestToast());

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once storage permission is granted, the list opens and loads a search URL built from the
        // contact email and a device id.
        restarted.ShowGeneratedHoroscopes(null);
        GeneratedHoroscopesActivity list = TestApp.open(TestApp.nextStarted());
        assertEquals("https://horoscope-reports.example/prg/search.php?dclno=asha@example.com&dvid=5f3c9a1e7b2d4c60",
                shadowOf(web(list, R.id.wvGeneratedReports)).getLastLoadedUrl());
    }

    @Test
    public void quotePageBuysThroughTheOffersAndBackWalksItsHistory() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        BuySoftwareActivity quote = Robolectric.buildActivity(BuySoftwareActivity.class).setup().get();
        WebView page = web(quote, R.id.wvBuySoftware);
        File laidOut = new File(application.getFilesDir(), "LSMEL/getquote.html");
        // The quote page is read from the files directory under LSMEL, where the written HTML
        // calls the "AndroidBS" interface.
        assertEquals("file:///" + laidOut.getAbsolutePath(), shadowOf(page).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(laidOut.toPath())).contains("AndroidBS.buySoftware()"));

        ((PurchaseBridge) shadowOf(page).getJavascriptInterface("AndroidBS")).buySoftware();
        Intent offers = TestApp.nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), offers.getComponent().getClassName());
        // The offers screen receives the name of the screen it came from in the "navigationFrom"
        // extra.
        assertEquals("BuySoftwareActivity", offers.getStringExtra("navigationFrom"));

        // Two history entries let the first back press go back in the WebView instead of closing
        // the screen. The second press finds no history left and finishes, and the go-back count
        // stays at 1.
        shadowOf(page).pushEntryToHistory(shadowOf(page).getLastLoadedUrl());
        shadowOf(page).pushEntryToHistory("file:///android_asset/report/web/nodata.html");
        quote.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(quote.isFinishing());
        quote.onBackPressed();
        TestApp.idle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(quote.isFinishing());
    }

    @Test
    public void paymentPageCarriesTheEncodedReportAndClosesAtHome() throws Exception {
        PaidReportActivity.reportData = "<DATA><NAME>Asha</NAME></DATA>";
        PaidReportActivity payment = Robolectric.buildActivity(PaidReportActivity.class).setup().get();
        // The data parameter is the Base64 form of reportData, URL-encoded because Base64 output
        // can contain '+', '/' and '='.
        String encoded = URLEncoder.encode(Base64.getEncoder().encodeToString(PaidReportActivity.reportData.getBytes()), "UTF-8");
        WebView page = web(payment, R.id.wvPaidReport);
        assertEquals("https://www.reports.example/py/app-payment.php?data=" + encoded + "&ptype=Q1Q5OTk=", shadowOf(page).getLastLoadedUrl());
        // Navigating to the payment site's root URL counts as the end of payment and finishes the
        // screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.reports.example/");
        assertTrue(payment.isFinishing());
    }

    @Test
    public void pdfReportShowsEachPageAndBackReturnsToGeneratedReports() throws Exception {
        File pdf = new File(application.getFilesDir(), "report.pdf");
        // A minimal PDF whose page tree has two pages, so the pager adapter must report a count of
        // 2.
        Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 >> endobj\n"
                + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n%%EOF\n").getBytes());
        Intent intent = new Intent(application, PdfActivity.class).putExtra("PDFREPORTPATH", pdf.getAbsolutePath());
        PdfActivity viewer = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
        assertEquals(2, ((PDFViewPager) viewer.findViewById(R.id.pdfView)).getAdapter().getCount());
        viewer.onBackPressed();
        assertEquals(GeneratedHoroscopesActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void pushServiceIsRegistered() {
        // The manifest must declare NotificationService for the messaging event action within this
        // package, or resolveService finds nothing.
        ResolveInfo service = application.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.getPackageName()), 0);
        assertEquals(NotificationService.class.getName(), service.serviceInfo.name);
    }
}
