package com.calnevo.horoscope;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * Page interface AndroidBS of the quote page: its buy button opens the subscription offers.
 */
public class PurchaseBridge {
    Activity activity;

    public PurchaseBridge(Activity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void buySoftware() {
        Intent intent = new Intent(activity, SubscriptionActivity.class);
        intent.putExtra("navigationFrom", "BuySoftwareActivity");
        activity.startActivity(intent);
    }
}
