package com.calnevo.horoscope;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash, then the language choice on a first run and the main screen after it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = TestApp.firstRun();
    }

    private Intent splashThenNext() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Build Ver.: 1.0.0.32", ((TextView) splash.findViewById(R.id.txtSerial)).getText().toString());
        assertEquals(app.util.AppConstants.copyright, ((TextView) splash.findViewById(R.id.txtCopyright)).getText().toString());
        Intent[] next = new Intent[1];
        // The splash moves on asynchronously, so both the next start and its own finishing are
        // polled for.
        TestApp.await(() -> (next[0] = TestApp.nextStarted()) != null);
        TestApp.await(splash::isFinishing);
        return next[0];
    }

    @Test
    public void splashOpensLanguageChoiceOnFirstRunAndMainScreenAfter() throws Exception {
        assertEquals(SetLanguageActivity.class.getName(), splashThenNext().getComponent().getClassName());

        // Once a default language is saved, the run no longer counts as a first run.
        application.getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE).edit().putString("DefaultLang", "Hindi").commit();
        assertEquals(MainActivity.class.getName(), splashThenNext().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageIsSavedAndMainScreenOpens() throws Exception {
        SetLanguageActivity screen = Robolectric.buildActivity(SetLanguageActivity.class).setup().get();
        Spinner languages = screen.findViewById(R.id.spnLanguages);
        // Nine languages are offered; position 1 is Tamil, which is what gets saved.
        assertEquals(9, languages.getCount());
        languages.setSelection(1);
        // The OK handler is called directly with a null view, as the button's click would call it.
        screen.ButtonOKClick(null);

        assertEquals("Tamil", application.getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE).getString("DefaultLang", ""));
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
