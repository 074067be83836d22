/* Stand-in for the analytics start-up call of Google Play services (no Google service here): it writes to the log. */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static void i(Context context) {
        Log.i("Analytics", "started for " + context.getPackageName());
    }
}
