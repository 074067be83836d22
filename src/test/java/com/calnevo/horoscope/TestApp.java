package com.calnevo.horoscope;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubs.Host;
import stubs.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the stand-in servers, a fresh first run, the main looper and started screens. */
class TestApp {
    static StubServer server;

    /** A first run: the servers routed and holding no records, and the app's static state as a new process has it. */
    static Application firstRun() throws Exception {
        server = Host.servers();
        server.purchases.clear();
        server.cancellations.clear();
        server.greetings.clear();
        AppState.defaultLanguage = "";
        AppState.reportTemplate = "";
        AppState.language = "";
        ReportBridge.pageData = "";
        DataEntryActivity.navigationFrom = "";
        DataEntryActivity.navigationData = "";
        AssetCopier.dataEntryFile = null;
        AssetCopier.getQuoteFile = null;
        ReportViewActivity.shouldFinish = false;
        app.util.AppConstants.contactEmail = "";
        app.util.AppConstants.contactPhone = "";
        app.util.AppConstants.androidId = "";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application application = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4c60");
        return application;
    }

    /** The contact details a person gave once, as the contact popup stores them. */
    static void contacts(String email) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CONTACT_DETAILS", 0).edit()
                .putBoolean("contacts", true).putString("LSL_email", email).commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int waited = 0; !condition.getAsBoolean(); waited += 20) {
            assertTrue("timed out", waited < 10000);
            Thread.sleep(20);
            idle();
        }
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen that the intent names, as the system would. */
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
