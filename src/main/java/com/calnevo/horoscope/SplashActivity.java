package com.calnevo.horoscope;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.calnevo.horoscope.network.AppConstants;
import com.calnevo.horoscope.network.PreferenceStoreKt;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

import org.json.JSONObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

public class SplashActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    private Context appContext;
    private SharedPreferences prefs;
    /**
     * Total splash time in milliseconds, counted by the timer thread in 100 ms steps: 3000 gives
     * 30 sleeps, and a value that is not a multiple of 100 rounds up, so 3050 waits 3100 ms.
     */
    protected int splashDelayMs = 3000;
    FirebaseRemoteConfig remoteConfig;
    private BillingClient billingClient;
    /**
     * The same listener is handed to the session started in onStart and to the re-initialisation
     * in onNewIntent.
     */
    private Branch.BranchReferralInitListener branchListener;

    {
        branchListener = new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
            }
        };
    }

    /**
     * Started from onResume, so the subscription lookup runs again each time the splash comes back
     * to the foreground.
     */
    private class BillingCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {

            checkSubscriptions(SplashActivity.this);
            return "success";
        }
    }

    /**
     * Builds a fresh BillingClient, replacing the field, with this activity as its purchase
     * listener, and only starts the connection. The lookup itself runs later in
     * onBillingSetupFinished, so this method returns before any preference is written.
     */
    void checkSubscriptions(final Context context) {

        BillingClient.Builder purchasesUpdatedListener = BillingClient.newBuilder(context);
        purchasesUpdatedListener.setListener(this);
        // The billing library's builder does not build a client unless pending purchases are
        // enabled first.
        purchasesUpdatedListener.enablePendingPurchases();
        billingClient = purchasesUpdatedListener.build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                try {

                    // The response code of this query decides whether anything is written, not the
                    // setup result. Any exception falls to the outer catch and leaves preferences
                    // as they were.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (purchasesResult.getPurchasesList().size() > 0) {
                            try {
                                for (int i = 0; i < purchasesResult.getPurchasesList().size(); i++) {
                                    // Each purchase's raw JSON is parsed separately. A purchase
                                    // that fails to parse is skipped with continue, so the rest of
                                    // the list is still checked.
                                    String purchaseData = purchasesResult.getPurchasesList().get(i).getOriginalJson();
                                    JSONObject json_data;
                                    try {
                                        json_data = new JSONObject(purchaseData);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    try {
                                        // getBoolean throws when "autoRenewing" is missing, and
                                        // the inner catch then skips only that purchase. This code
                                        // only ever writes true to PURCHASESTATUS and never clears
                                        // it.
                                        boolean auto_renewing = json_data.getBoolean("autoRenewing");
                                        if (auto_renewing) {
                                            PreferenceStoreKt.putBooleanPref(context, "PURCHASESTATUS", true);
                                            // A purchase whose productId equals oneMonthProductId
                                            // stores oneMonthPlan. Any other product id still sets
                                            // the status flag but leaves PURCHASE_SUBS_TYPE
                                            // unchanged. With several matching purchases, the last
                                            // one in the list wins.
                                            if (json_data.getString("productId").equals(AppConstants.oneMonthProductId)) {
                                                PreferenceStoreKt.putStringPref(SplashActivity.this, "PURCHASE_SUBS_TYPE", AppConstants.oneMonthPlan);
                                            } else if (json_data.getString("productId").equals(AppConstants.threeMonthProductId)) {
                                                PreferenceStoreKt.putStringPref(SplashActivity.this, "PURCHASE_SUBS_TYPE", AppConstants.threeMonthPlan);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }

        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Kept in a field because the timer thread uses it to build the next screen's Intent.
        appContext = SplashActivity.this;

        // Started before the views are filled. It runs alongside the splash delay, and nothing
        // waits for it.
        new FetchRemoteConfigTask().execute();

        app.util.AppConstants.loadVersionName(getPackageManager());

        TextView appSerial = findViewById(R.id.txtSerial);
        String appver = "Build Ver.: " + app.util.AppConstants.versionName;
        appSerial.setText(appver);

        TextView appCopyrightTxt = findViewById(R.id.txtCopyright);
        String copyRightMsg = app.util.AppConstants.copyright;
        appCopyrightTxt.setText(copyRightMsg);

        prefs = getSharedPreferences("LSMELiteAppSettings", Context.MODE_PRIVATE);
        // Must be set before timer.start(), because the thread reads it. It is an empty string
        // when nothing was saved, which routes to SetLanguageActivity.
        AppState.defaultLanguage = prefs.getString("DefaultLang", "");

        // The navigation sits in finally, so an interrupt during the sleeps cuts the wait short
        // but still moves on. A saved language of only spaces trims to "" and opens the language
        // picker, just like no saved language.
        Thread timer = new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    while (waited < splashDelayMs) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                } finally {
                    // Back during the delay has closed the splash already: nothing opens then.
                    if (isFinishing())
                        return;
                    Intent intent;
                    if (AppState.defaultLanguage.trim().equals("")) {
                        intent = new Intent(appContext, SetLanguageActivity.class);
                    } else {
                        intent = new Intent(appContext, MainActivity.class);
                    }

                    startActivity(intent);
                    // Removes the splash from the back stack, so Back on the next screen does not
                    // return here.
                    finish();
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls, including the one in onStart, see
        // the new link data rather than the launch intent's.
        this.setIntent(intent);

        Branch.InitSessionBuilder branch = Branch.sessionBuilder(this);

        branch.withCallback(branchListener);
        branch.reInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new BillingCheckTask().execute();
    }

    @Override
    public void onStart() {
        super.onStart();

        Branch.InitSessionBuilder branch = Branch.sessionBuilder(this);
        branch.withCallback(branchListener);

        // Passes the launch URI to Branch, or null when there is no intent.
        branch.withData(this.getIntent() != null ? this.getIntent().getData() : null);
        branch.init();
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    private class FetchRemoteConfigTask extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... voids) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
            remoteConfig.setConfigSettings(configSettings);
            // Defaults are set before the fetch, so any value read before a fetch is activated
            // comes from remote_config_defaults.
            remoteConfig.setDefaults(R.xml.remote_config_defaults);

            long cacheExpiration = 3600; // 1 hour in seconds.
            // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
            // retrieve values from the service.
            if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
                cacheExpiration = 0;
            }

            // The fetch is asynchronous and doInBackground returns "" at once. Fetched values take
            // effect only when the callback sees success and activates them. The listener is bound
            // to this activity, so it is dropped if the activity stops first.
            remoteConfig.fetch(cacheExpiration).addOnCompleteListener(SplashActivity.this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        remoteConfig.activateFetched();
                    }
                }
            });
            return "";
        }
    }
}
