/* Stand-in for the Branch SDK (no Branch service here): no link ever refers the app, and events are written to the log. */
package j.a.b;

import android.content.Context;
import android.util.Log;

/** The SDK's entry point under its shipped name: A turns logging on, K starts the SDK for the app. */
public class b_2 {
    static boolean logging;
    static Context appContext;

    public static void A() {
        logging = true;
    }

    public static void K(Context context) {
        appContext = context.getApplicationContext();
        if (logging) {
            Log.i("Branch", "started for " + appContext.getPackageName());
        }
    }
}
