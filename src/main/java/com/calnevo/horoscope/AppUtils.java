/*
 * Static helpers shared by the screens: a connectivity check, long toasts and OK-only dialogs, an
 * email pattern check, the installed version name, the external storage state, and an MD5
 * checksum. The checksum pair protects text stored as "checksum#body": computeChecksum hashes the
 * body, and verifyChecksum splits the stored text and compares the prefix with a fresh hash.
 * Failures never throw out of these helpers; they return an empty string or false instead.
 */
package com.calnevo.horoscope;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.widget.Toast;

import java.security.MessageDigest;

public class AppUtils {

    /**
     * The report languages; MainActivity makes the folder prefix from the first three letters,
     * e.g. LSMELENG.
     */
    public static String[] languages = {"English", "Tamil", "Telugu", "Kannada", "Malayalam", "Bengali", "Hindi", "Marathi", "Oriya"};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and so can getActiveNetworkInfo; either case counts as
        // offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isValidEmail(String email) {
        // A null address returns false here rather than reaching the matcher.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getAppVersion(Context context) {
        try {
            // A missing package or any other exception yields "", so callers get no null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The MD5 of the text as 32 lower-case hex digits.
     */
    public static String computeChecksum(String data) {
        try {
            StringBuilder hex = new StringBuilder();
            // getBytes uses the platform default charset, so the hash follows that encoding. A
            // null input throws inside the try and ends as "". Each Byte formats as two hex digits
            // even when negative, because %x adds 256 to a negative Byte: -1 becomes "ff". The
            // digest is 16 bytes, giving 32 characters.
            for (byte b : MessageDigest.getInstance("MD5").digest(data.getBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * True when the text before the first '#' is the checksum of the text after it.
     */
    public static boolean verifyChecksum(String data) {
        int pos = data.indexOf('#');
        // The test pos > 0 rejects text with no '#' (pos -1) and text with an empty prefix (pos
        // 0). Because of that, the "" that computeChecksum returns on failure can never match.
        // Only the first '#' splits, so the body may hold more '#' characters: for "ab#x#y", "ab"
        // is compared with the hash of "x#y".
        return pos > 0 && data.substring(0, pos).equals(computeChecksum(data.substring(pos + 1)));
    }
}
