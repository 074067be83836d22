/*
 * Asks for one runtime permission, chosen by the perm_type extra, and reports the outcome through
 * the static flags in AppConstants and this activity's result. The request code passed to
 * requestPermissions (10 for phone state, 11 for storage) is what onRequestPermissionsResult
 * switches on, so the two places must keep the same numbers. The activity finishes as soon as the
 * answer arrives.
 */
package com.calnevo.horoscope;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.util.AppConstants;

public class PermissionActivity extends AppCompatActivity {

    private boolean requestPhoneStatePermission() {
        // The answer comes back asynchronously in onRequestPermissionsResult; the return value is
        // always false and holds no result.
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                /* Phone permission code */ 10);
        return false;
    }

    private boolean requestStoragePermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                /* Storage permission code */ 11);
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        Bundle extras = getIntent().getExtras();
        // Any value other than 1, including a missing key, which reads as 0, requests storage.
        if (extras.getInt("perm_type") == 1) {  // 1 for phone, otherwise storage
            requestPhoneStatePermission();
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Callback received when permissions are requested.
     *
     * @param requestCode  The request code
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 10:
                // An empty grantResults array, which occurs when the request is interrupted,
                // counts as denied.
                if (grantResults.length > 0 && grantResults[/* first (only) permission */ 0]
                        == PackageManager.PERMISSION_GRANTED) { // phone permission
                    // Granted and denied each set their own flag, and neither branch clears the
                    // other flag.
                    AppConstants.phoneGranted = true;
                    setResult(Activity.RESULT_OK);
                } else {
                    AppConstants.phoneDenied = true;
                    setResult(Activity.RESULT_CANCELED);
                }

                break;
            case 11:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppConstants.storageGranted = true;
                    setResult(Activity.RESULT_OK);
                } else {
                    AppConstants.storageDenied = true;
                    setResult(Activity.RESULT_CANCELED);
                }
                break;
        }
        // Finishes for every request code; an unknown code sets no result, so the caller sees the
        // default RESULT_CANCELED.
        finish();
    }
}
