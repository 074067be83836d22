/*
 * Process-wide static state shared by the app's screens: switches, permission results, app
 * metadata strings and the SDK level, all read and written directly by other classes. Two helpers
 * fill fields from the platform: loadVersionName copies the installed package's versionName into
 * versionName, and fetchAndroidId reads the device's ANDROID_ID from secure settings into
 * androidId.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppConstants
{
	public static boolean flag1 = false;
	public static boolean flag2 = false;
	public static boolean flag3 = false;
	public static boolean flag4 = false;
	public static boolean flag5 = false;
	public static int sdkVersion = 0;
    public static String userId = "";
	public static String androidId = "";
	/**
	 * Keeps this default until loadVersionName runs; the About screen shows whatever value is held
	 * here.
	 */
	public static String versionName = "1.0.0.0";
	public static String copyright = "© 2022 Example Software Inc";
	public static String apiKey;
	public static AssetManager assets = null;
	public static final Boolean falseValue = false;
	public static String appName;
	public static String appLabel;
	public static String folderPrefix = "";
	public static String contactEmail = "";
	public static String contactPhone = "";
	public static boolean exitOnBack = false;
	public static boolean running = false;
	public static boolean phoneGranted = false;
	public static boolean phoneDenied = false;
	public static boolean storageGranted = false;
	public static boolean storageDenied = false;
	
	public static void loadVersionName(PackageManager manager)
	{
		PackageInfo info = null;
		try
		{
			info = manager.getPackageInfo("com.calnevo.horoscope", PackageManager.GET_META_DATA); 
		}
		catch (PackageManager.NameNotFoundException e){}
		String version = info.versionName;
		versionName = version;
	}
	
	/**
	 * Later calls return the androidId stored by an earlier call; if the settings lookup throws,
	 * the empty string is returned and androidId keeps its previous value.
	 */
	public static String fetchAndroidId(TelephonyManager telephonyManager, Context context)
	{
		String strId = "";
		if(androidId.trim() != "")
			return androidId;
		try
		{
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			strId = androidId;
		}
		catch(Exception e){}
		return strId;
	}
}
