/*
 * Robolectric tests for stored profiles, settings, and backup and restore. Profiles are written as
 * '|'-separated key=value text into app folders and are checked through the main screen's recent
 * list and the open-data list: clicking a row must put the profile's values into
 * ReportBridge.pageData and start DataEntryActivity. The settings tests check validation and
 * persistence in the LSMELiteAppSettings preferences, and the per-language defaults. The backup
 * tests drive permission, confirmation and file choice by hand. They then check a byte-exact
 * restore, the rejection of a changed body and the rejection of names outside the data folder.
 */
package com.calnevo.horoscope;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profiles, settings, backup and restore; the main screen's lists, menu and exit. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        // Every test starts from the application TestApp.firstRun returns, with English as the
        // default language.
        application = TestApp.firstRun();
        AppState.defaultLanguage = "English";
    }

    private static String profile(String name) {
        // This exact text is what a restore must reproduce byte for byte, as checked in
        // backupOfProfilesRestoresIntoAnEmptyDataFolder.
        return "Name=" + name + "|DOB=15/08/1990|TOB=14:30:00|Place=Chennai|TZone=05:30:E|TZoneName=IST|TCorr=0"
                + "|Long=80:17:E|Lat=13:5:N|Language=TAM|Gender=F|HCountry=India|HTxtPlaceSearch=Chennai";
    }

    private void save(String folder, String... names) throws Exception {
        for (String name : names) {
            // getDir creates the folder if needed, and the profile name becomes the file name.
            Files.write(new File(application.getDir(folder, 0), name).toPath(), profile(name).getBytes());
        }
    }

    private static String expectedPage(String name) {
        // pageData carries the values in key order without their keys. The language code TAM
        // appears as "Tam", so for Asha the page is "Asha|15/08/1990|...|Tam|F|India|Chennai".
        return name + "|15/08/1990|14:30:00|Chennai|05:30:E|IST|0|80:17:E|13:5:N|Tam|F|India|Chennai";
    }

    private static String row(ListView list, int position) {
        // Each row is a HashMap whose "First" entry is the profile name that ReportListAdapter
        // shows.
        return (String) ((HashMap) list.getAdapter().getItem(position)).get("First");
    }

    @Test
    public void mainScreenListsTwoRecentProfilesAndOpensMenuScreens() throws Exception {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no saved profiles, the list holds one placeholder row.
        assertEquals("No Data Found", row(empty.findViewById(R.id.lvBirthData), 0));

        save("LSMEL_PERSON_DATA_RECENT", "Asha", "Ravi", "Mala");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView recent = home.findViewById(R.id.lvBirthData);
        // Three profiles are saved but only two are listed. The assertion does not fix which two,
        // so the name is read back from the row itself.
        assertEquals(2, recent.getAdapter().getCount());
        // The second line shows the date and the time without seconds, separated by two spaces.
        assertEquals("15/08/1990  14:30", ((HashMap) recent.getAdapter().getItem(1)).get("Second"));
        String name = row(recent, 1);
        // The click passes a null view with position 1 and id 1.
        recent.performItemClick(null, 1, 1);
        assertEquals(expectedPage(name), ReportBridge.pageData);
        assertEquals(DataEntryActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());

        // Each menu item is paired by index with the screen it should start.
        int[] items = {R.id.settings, R.id.about, R.id.privacypolicy, R.id.termsofservice};
        Class<?>[] screens = {SettingsActivity.class, AboutActivity.class, PrivacyPolicyActivity.class, TermsOfSeviceActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), TestApp.nextStarted().getComponent().getClassName());
        }

        // Back asks for confirmation first; the activity finishes only after the positive button
        // is pressed and posted work has run.
        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(exit).getMessage().toString());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void savedProfilesAreListedAndOpenTheFilledForm() throws Exception {
        save("LSMEL_PERSON_DATA", "Asha", "Ravi");
        OpenDataActivity screen = Robolectric.buildActivity(OpenDataActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lvDataList);
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            String name = row(list, i);
            list.performItemClick(null, i, i);
            assertEquals(expectedPage(name), ReportBridge.pageData);
            assertEquals(DataEntryActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void settingsAreSavedAndReadBackAfterARestart() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // An empty dasa years field must show this message, keep the screen open and save nothing,
        // which is why no "Ayanamsa" key may exist yet.
        settings.dasaYearsInput.setText("");
        settings.SaveSettings(null);
        assertEquals("Please enter the dasa years as a number.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(settings.isFinishing());
        assertFalse(application.getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE).contains("Ayanamsa"));

        settings.ayanamsaSpinner.setSelection(2);
        settings.chartStyleSpinner.setSelection(5);
        settings.sunriseMethodSpinner.setSelection(1);
        settings.bhavaTypeSpinner.setSelection(0);
        settings.dasaYearsInput.setText("40");
        settings.defaultLanguageSpinner.setSelection(6);
        settings.SaveSettings(null);
        assertTrue(settings.isFinishing());
        SharedPreferences saved = application.getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE);
        // The saved values differ from the spinner positions: sunrise position 1 is stored as 2,
        // and bhava position 0 is stored as the string "1".
        assertEquals(2, saved.getInt("SunRise", 0));
        assertEquals("1", saved.getString("BhavaType", ""));

        // Resetting AppState and starting MainActivity again makes its settings load from the
        // saved preferences, so the new SettingsActivity must show the saved positions rather than
        // leftover state.
        AppState.ayanamsa = "0";
        AppState.chartStyle = "1";
        AppState.defaultLanguage = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(2, again.ayanamsaSpinner.getSelectedItemPosition());
        assertEquals(5, again.chartStyleSpinner.getSelectedItemPosition());
        assertEquals(1, again.sunriseMethodSpinner.getSelectedItemPosition());
        assertEquals(0, again.bhavaTypeSpinner.getSelectedItemPosition());
        assertEquals("40", again.dasaYearsInput.getText().toString());
        // Position 6, chosen before saving, must read back as Hindi.
        assertEquals("Hindi", again.defaultLanguageSpinner.getSelectedItem());

        again.BackupAndRestore(null);
        // Backup from the settings screen only shows the full-version message.
        assertEquals("This feature is available in full version software only.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        again.CloseButtonClick(null);
        assertTrue(again.isFinishing());
    }

    @Test
    public void defaultChartStyleFollowsTheLanguage() throws Exception {
        // Each pair holds a default language and the chart style saved for it on a clean start:
        // Malayalam 0, Tamil and English 1, Hindi 2, Bengali 4.
        String[][] cases = {{"Malayalam", "0"}, {"Tamil", "1"}, {"English", "1"}, {"Hindi", "2"}, {"Bengali", "4"}};
        for (String[] c : cases) {
            // Preferences are cleared so that MainActivity writes its defaults again for each
            // language.
            application.getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE).edit().clear().commit();
            AppState.defaultLanguage = c[0];
            Robolectric.buildActivity(MainActivity.class).setup();
            // The folder prefix is LSMEL plus the first three letters of the language in upper
            // case, so Malayalam gives LSMELMAL. Passing c[0] as the message names the failing
            // case.
            assertEquals(c[0], "LSMEL" + c[0].substring(0, 3).toUpperCase(), app.util.AppConstants.folderPrefix);
            assertEquals(c[0], c[1], application.getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE).getString("Chart", ""));
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.chartStyleSpinner.setSelection(3);
            // Defaults must move the chart spinner from position 3 back to the language's style,
            // and reset bhava to position 1 and dasa years to 25.
            settings.SetDefaultValues(null);
            assertEquals(c[0], Integer.parseInt(c[1]), settings.chartStyleSpinner.getSelectedItemPosition());
            assertEquals(1, settings.bhavaTypeSpinner.getSelectedItemPosition());
            assertEquals("25", settings.dasaYearsInput.getText().toString());
        }
    }

    /**
     * Runs a backup through the same steps a user takes: start the backup, answer the storage
     * permission request with a grant, pass the OK result back to the backup screen, confirm the
     * dialog and let the posted work run.
     */
    private void backUpThroughThePicker() throws Exception {
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        screen.BackupData(null);
        Intent ask = TestApp.nextStarted();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        PermissionActivity permission = TestApp.open(ask);
        // The grant is delivered with request code 11 and must end the permission screen with
        // RESULT_OK.
        permission.onRequestPermissionsResult(11, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(permission).getResultCode());
        shadowOf(screen).receiveResult(ask, Activity.RESULT_OK, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    @Test
    public void backupOfProfilesRestoresIntoAnEmptyDataFolder() throws Exception {
        // Only read access is granted here; backUpThroughThePicker asserts that the backup starts
        // with a PermissionActivity request.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        save("LSMEL_PERSON_DATA", "Asha", "Ravi");
        // The zero-length profile must come back still empty.
        new File(application.getDir("LSMEL_PERSON_DATA", 0), "Empty").createNewFile();
        backUpThroughThePicker();
        // The backup is expected under this name at the root of external storage.
        File backup = new File(Environment.getExternalStorageDirectory(), "LSMELITE_DATA_BACKUP.dat");
        assertTrue(backup.exists());
        // Emptying the data folder makes every restored file come from the backup.
        for (File file : application.getDir("LSMEL_PERSON_DATA", 0).listFiles()) {
            file.delete();
        }

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        screen.RestoreData(null);
        Intent choose = TestApp.nextStarted();
        FileChooser chooser = TestApp.open(choose);
        // The backup row is found by name and clicked; the chooser must then finish with
        // RESULT_OK.
        for (int i = 0; i < chooser.getListAdapter().getCount(); i++) {
            if (((FileItem) chooser.getListAdapter().getItem(i)).getName().equals(backup.getName())) {
                shadowOf(chooser.getListView()).performItemClick(i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        shadowOf(screen).receiveResult(choose, Activity.RESULT_OK, null);
        for (String name : new String[]{"Asha", "Ravi"}) {
            // Each restored profile must equal the text that was saved.
            assertEquals(profile(name), new String(Files.readAllBytes(new File(application.getDir("LSMEL_PERSON_DATA", 0), name).toPath())));
        }
        assertEquals(0, new File(application.getDir("LSMEL_PERSON_DATA", 0), "Empty").length());
        assertEquals("Data Restored Successfully", ShadowToast.getTextOfLatestToast());

        // Browsing upward ends at the root, which has no parent row.
        FileChooser up = TestApp.open(choose);
        // Tapping row 0 while it is ".." climbs one folder at a time; the loop stops at the root,
        // which shows no ".." row, and currentDir then has no parent.
        while (((FileItem) up.getListAdapter().getItem(0)).getName().equals("..")) {
            shadowOf(up.getListView()).performItemClick(0);
        }
        assertEquals(null, FileChooser.currentDir.getParent());

        // A backup that can't be written, as on full storage, is a failed backup.
        backup.delete();
        // Writes to /dev/full fail with no space left, so linking the backup path there makes the
        // write fail; this step needs a host that has /dev/full.
        Files.createSymbolicLink(backup.toPath(), new File("/dev/full").toPath());
        Robolectric.buildActivity(BackupRestoreActivity.class).setup().get().BackupData(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals("Backup Failed !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreRefusesACorruptedFileAndNamesOutsideTheDataFolder() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File backup = new File(Environment.getExternalStorageDirectory(), "LSMELITE_DATA_BACKUP.dat");
        BackupRestoreActivity screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();

        // The body holds two '#'-separated entries. The second entry's name, "../Outside", would
        // place a file beside the data folder rather than in it.
        String body = "Asha|" + profile("Asha") + "#../Outside|" + profile("Outside");
        // The file has the "checksum#body" layout that verifyChecksum accepts.
        Files.write(backup.toPath(), (AppUtils.computeChecksum(body) + "#" + body).getBytes());
        screen.RestoreData(null);
        // The restore is fed the backup's folder through the static currentDir, so the chooser
        // screen is never driven.
        FileChooser.currentDir = backup.getParentFile();
        shadowOf(screen).receiveResult(TestApp.nextStarted(), Activity.RESULT_OK, null);
        assertTrue(new File(application.getDir("LSMEL_PERSON_DATA", 0), "Asha").exists());
        // The entry named "../Outside" must not create a file in the data folder's parent.
        assertFalse(new File(application.getDir("LSMEL_PERSON_DATA", 0).getParentFile(), "Outside").exists());

        // The checksum still covers the 1990 body while the stored body says 1991, so the check
        // must fail and nothing may be restored.
        Files.write(backup.toPath(), (AppUtils.computeChecksum(body) + "#" + body.replace("1990", "1991")).getBytes());
        new File(application.getDir("LSMEL_PERSON_DATA", 0), "Asha").delete();
        screen.RestoreData(null);
        FileChooser.currentDir = backup.getParentFile();
        shadowOf(screen).receiveResult(TestApp.nextStarted(), Activity.RESULT_OK, null);
        assertFalse(new File(application.getDir("LSMEL_PERSON_DATA", 0), "Asha").exists());
        assertEquals("Restore Failed. Backup file is corrupted.", ShadowToast.getTextOfLatestToast());
    }
}
