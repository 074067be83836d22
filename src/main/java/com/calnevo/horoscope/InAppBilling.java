/*
 * Runs one Google Play purchase for the product named in the launching intent, then reports it to
 * the app's server and shows a congratulations dialog. onCreate copies the intent extras into
 * fields that every later step reads, picks the subs or inapp type and opens a BillingClient
 * connection. Once setup succeeds, restorePurchases either processes purchases Play already holds
 * or fetches the SkuDetails and opens the purchase sheet. Play's answer arrives in
 * onPurchasesUpdated, which passes each purchase to handlePurchase to consume or acknowledge it
 * and send it to the server. The dialog's dismissal then picks the next screen.
 */
package com.calnevo.horoscope;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.calnevo.horoscope.network.ApiClient;
import com.calnevo.horoscope.network.AppConstants;
import com.calnevo.horoscope.network.CongratulationsDialog;
import com.calnevo.horoscope.network.GreetingsDatabase;
import com.calnevo.horoscope.network.AnalyticsEventsKt;
import com.calnevo.horoscope.network.PreferenceStoreKt;
import com.calnevo.horoscope.network.ReportUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBilling extends AppCompatActivity implements PurchasesUpdatedListener
{
    /**
     * Copied from the intent extras in onCreate; without a sku extra they stay null and no billing
     * work is started.
     */
    String productId;
    String subType;
    String action;
    String amount;
    String expiryDate;
    String customerName;
    String address;
    private ProgressBar progressBar;
    private FirebaseAnalytics analytics;
    private SharedPreferences prefs;
    private BillingClient billingClient;
    /**
     * Holds the library's SkuType string, subs or inapp; it sets the query type and decides
     * whether a purchase is acknowledged (subs) or consumed (inapp).
     */
    String billingType;
    /**
     * Starts empty so the dismissal listener can call equals on it when the extra is absent.
     */
    private String navigationFrom = "";
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.in_app_billing);
        // This preferences file supplies LSL_email and LSL_phone for analytics events and the
        // server request.
        prefs = getSharedPreferences("CONTACT_DETAILS", MODE_PRIVATE);
        analytics = FirebaseAnalytics.getInstance(this);
        progressBar=findViewById(R.id.spin_kit_inapp);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("sku"))
            {
                productId = bundle.getString("sku");
                String   rptLang = bundle.getString("rptLang");
                subType = bundle.getString("sub_type");
                action = bundle.getString("action");
                amount = bundle.getString("amount");
                expiryDate = bundle.getString("expiry_date");
                customerName = bundle.getString("name");
                address = bundle.getString("address");
                if(bundle.containsKey("navigationFrom")){
                    navigationFrom = bundle.getString("navigationFrom");
                }
                // Only an explicit subscription purchase type gives subs; a missing key or any
                // other value falls back to inapp.
                if(bundle.containsKey(AppConstants.purchaseTypeKey) && Objects.equals(bundle.getString(AppConstants.purchaseTypeKey), AppConstants.subscriptionType)){
                    billingType="subs";
                }else{
                    billingType="inapp";
                }
                // Called last because the billing callbacks read the fields set above.
                startBillingConnection();
            }
        }
    }
    private void reportPaymentCancel() {
        // The empty transaction id is passed because no order exists for a cancelled purchase.
        AnalyticsEventsKt.trackPurchase(this,subType,"Payment Cancel",prefs.getString("LSL_email", ""),prefs.getString("LSL_phone", ""),"",AppState.defaultLanguage,productId);
    }

    private void reportPaymentFailed(String responseCode) {
        // The responseCode argument is not passed on, so failures of every kind are logged under
        // the same label.
        AnalyticsEventsKt.trackPurchase(this,subType,"Payment Failed",prefs.getString("LSL_email", ""),prefs.getString("LSL_phone", ""),"",AppState.defaultLanguage,productId);
    }

    private void restorePurchases(){
        // queryPurchases answers synchronously from Play's cache, so this runs on the setup
        // callback without another listener; a non-zero (non-OK) response leaves the screen idle.
        Purchase.PurchasesResult queryPurchase = billingClient.queryPurchases(billingType);
        int response = queryPurchase.getResponseCode();
        if (response == 0) {
            if (queryPurchase.getPurchasesList().size() > 0) {
                for (int i = 0; i < queryPurchase.getPurchasesList().size(); i++) {
                    // For subscriptions, only a renewing purchase that is not yet acknowledged is
                    // acknowledged here, with no server report; any other subscription leads to a
                    // fresh SKU query, once per purchase in the list.
                    if(billingType.equals("subs")){
                        String json = queryPurchase.getPurchasesList().get(i).getOriginalJson();
                        boolean autoRenewing = false;
                        boolean acknowledged = false;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            autoRenewing = jsonObject.getBoolean("autoRenewing");
                            acknowledged = jsonObject.getBoolean("acknowledged");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (autoRenewing && !acknowledged) {
                            handlePurchase(queryPurchase.getPurchasesList().get(i),queryPurchase.getPurchasesList().get(i).getOriginalJson(),false,false);
                        }else{
                            querySkuDetails();
                        }
                    }else{
                        // One-time purchases Play still holds are consumed so the product can be
                        // bought again; no server report and no purchase sheet follow for them on
                        // this path.
                        handlePurchase(queryPurchase.getPurchasesList().get(i),queryPurchase.getPurchasesList().get(i).getOriginalJson(),true,false);
                    }
                }
            }else{
                // Nothing is owned yet, so go straight to fetching details and launching the
                // purchase sheet.
                querySkuDetails();
            }
        }
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private String getEmail()
    {
        String email = "";
        // Returns an empty string when the key is missing; a failure while reading, such as the
        // key holding a non-string value, is logged and also gives an empty string.
        try {
            email = prefs.getString("LSL_email", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return email;
    }

    /**
     * Asks Play for details of productId alone and launches the purchase sheet for the entry whose
     * SKU matches; error codes other than the two handled below only end the callback.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder paramsBuilder = SkuDetailsParams.newBuilder();
        paramsBuilder.setSkusList(skuList);
        paramsBuilder.setType(billingType);
        billingClient.querySkuDetailsAsync(paramsBuilder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null) {
                        for (SkuDetails sku : skuDetailsList) {
                            String sku_id = sku.getSku();
                            if (productId.equals(sku_id)) {
                                if(billingType.equals("subs")) {

                                }
                                launchBillingFlow(InAppBilling.this,sku,billingType);
                            }
                        }
                    }
                }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE){
                    Toast.makeText(InAppBilling.this,"Item not available",Toast.LENGTH_LONG).show();
                }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                    Toast.makeText(InAppBilling.this,"Item already owned",Toast.LENGTH_LONG).show();
                }
            }
        });
    }
    /**
     * Sends the purchase and customer fields to the server through ApiClient. The same fields are
     * also saved as JSON under PURCHASEDATA before the request, and that copy is cleared only when
     * the reply's status equals SHQTY. profile_data is added to both only for the single plan.
     */
    private void sendPurchaseToServer(final String purchaseData, final String orderId) {
        try {
            HashMap<String,String> params = new HashMap<>();
            params.put("action",action);
            params.put("name",customerName);
            params.put("email",getEmail());
            params.put("address",address);
            params.put("sub_type",subType);
            params.put("expiry_date",expiryDate);
            params.put("amount",amount);
            params.put("transactionid",orderId);
            params.put("purchaseData",purchaseData);
            params.put("versionCode", "38");
            params.put("version", "1.0.0.32");
            String profile_data = "";
            // A null subType throws here and lands in the catch below, which shows the network
            // error and closes the screen.
            if(subType.equals(AppConstants.singlePlan)) {
                profile_data = ReportUtils.buildPdfRequest(InAppBilling.this,PreferenceStoreKt.getStringPref(InAppBilling.this,"ProfileData"),getEmail());
                params.put("profile_data", profile_data);
            }
            JSONObject pData = new JSONObject();
            pData.put("action",action);
            pData.put("name",customerName);
            pData.put("email",getEmail());
            pData.put("address",address);
            pData.put("sub_type",subType);
            pData.put("expiry_date",expiryDate);
            pData.put("amount",amount);
            pData.put("transactionid",orderId);
            pData.put("purchaseData",purchaseData);
            pData.put("versionCode", "38");
            pData.put("version", "1.0.0.32");
            if(subType.equals(AppConstants.singlePlan)) {
                pData.put("profile_data", profile_data);
            }
            PreferenceStoreKt.putStringPref(InAppBilling.this,"PURCHASEDATA", pData.toString());
            ApiClient client = new ApiClient(new ApiClient.ResultListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("status")) {
                            // The status must match exactly as a string; any other status keeps
                            // the saved PURCHASEDATA copy.
                            if (json.get("status").equals("SHQTY")) {
                                PreferenceStoreKt.clearPref(InAppBilling.this,"PURCHASEDATA");
                                AnalyticsEventsKt.trackPurchaseAlt(InAppBilling.this,subType,"Payment Success",prefs.getString("LSL_email", ""),prefs.getString("LSL_phone", ""),orderId,AppState.defaultLanguage,productId);
                            }
                        }
                    } catch (final Exception e) {
                    }
                    // This call sits outside the try, so the success dialog appears after any
                    // success reply, even one whose JSON cannot be parsed.
                    showPurchaseSuccess(orderId);

                }

                @Override
                public void onError(Exception e) {

                }
            },this);
            client.requestSubscription(this, params);
        } catch (Exception e) {
            // Any exception while building the request, such as a JSONException from put, ends the
            // flow: toast, back_from_payment event, then finish.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            Bundle bundle = new Bundle();
            bundle.putString("purchase_type", productId);
            analytics.logEvent("back_from_payment", bundle);
            finish();
        }
    }
    private void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }
    private void showPurchaseSuccess(String orderId)
    {
        // The full-horoscope product gets the payment title; every other product gets the
        // subscription title.
        String title = productId.equals(AppConstants.fullHoroscopeProductId) ?
                getString(R.string.succeesful_payment) : getString(R.string.successful_subscription);
        final List greetings = new GreetingsDatabase(this).getAllGreetings();
        // Message pick, traced: the one-month product with no saved greetings gives
        // subscription_onemonth_firsttime; any product that is neither full horoscope nor
        // one-month gets the three-month strings, again split on whether greetings exist.
        String message = productId.equals(AppConstants.fullHoroscopeProductId) ?
                getString(R.string.report_purchase) : (productId.equals(AppConstants.oneMonthProductId)) ?
                (greetings.size() > 0 ? getString(R.string.subscription_onemonth)
                        : getString(R.string.subscription_onemonth_firsttime)) :
                (greetings.size() > 0 ? getString(R.string.subscription_threemonth) :
                        getString(R.string.subscription_threemonth_firsttime));
        hideProgress();
        final CongratulationsDialog dialog = new CongratulationsDialog(this, message, null);
        dialog.show();
        dialog.setButtonText(getResources().getString(R.string.ok));
        dialog.setTitleText(title);
        // Routing on dismiss: full horoscope opens GeneratedHoroscopesActivity; no greetings opens
        // GreetingsActivity with the plan and origin; greetings plus a HomeScreen origin opens
        // MainActivity. Clear flags are set on each of these.
        dialog.setOnDismissListener(dialog1 ->  {
            Intent i;
            if(productId.equals(AppConstants.fullHoroscopeProductId))
            {
                i = new Intent(InAppBilling.this,
                        GeneratedHoroscopesActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            else
            {
                if (greetings.size() <= 0) {
                    i = new Intent(InAppBilling.this, GreetingsActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.putExtra("SUB_TYPE", subType);
                    i.putExtra("navigationFrom", navigationFrom);
                } else {
                    // With i left null this activity neither starts another screen nor finishes;
                    // it stays behind a non-cancelable progress dialog while ReportUtils sends the
                    // greetings and fetches the report.
                    i = null;
                    if (!navigationFrom.equals("HomeScreen")) {
                        ProgressDialog progress = new ProgressDialog(InAppBilling.this);
                        progress.setMessage("Please wait");
                        progress.setIndeterminate(true);
                        progress.setCancelable(false);
                        progress.show();
                        ReportUtils.sendGreetings(InAppBilling.this, InAppBilling.this, greetings,getEmail(),subType);
                        ReportUtils.fetchReportAsync(InAppBilling.this, getEmail());
                    } else {
                        i = new Intent(InAppBilling.this, MainActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                }
            }
            if (i != null) {
                startActivity(i);
                finish();
            }
        });
    }
    private void startBillingConnection()
    {
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);
        billingClientBuilder.setListener(this);
        // The library requires pending purchases to be enabled before build; pending ones are
        // later skipped by the state check in handlePurchase.
        billingClientBuilder.enablePendingPurchases();
        billingClient = billingClientBuilder.build();
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingServiceDisconnected() {

            }
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult)
            {
                // Any other setup result, and a later disconnect, leave the screen without further
                // billing calls.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    restorePurchases();
                }

            }
        });
    }
    /**
     * Only purchases in the PURCHASED state are processed, so pending ones do nothing here.
     * consume true frees a one-time item for rebuying; otherwise an unacknowledged subscription is
     * acknowledged. The two listeners only log analytics on OK. showProgress is true only for
     * purchases that onPurchasesUpdated just completed; those are saved and reported to the server
     * right away, without waiting for the consume or acknowledge result.
     */
    void handlePurchase(final Purchase purchase, final String purchaseData, boolean consume, final boolean showProgress) {
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, amount);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Google Play");
                    analytics.logEvent("app_purchases", bundle);
                }
            }
        };
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, amount);
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productId);
                    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Google Play");
                    analytics.logEvent("app_subscription", bundle);
                }
            }
        };
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (consume) {
                ConsumeParams.Builder consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken());
                ConsumeParams consumeParams1 = consumeParams.build();
                billingClient.consumeAsync(consumeParams1, listener);
            } else {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams.Builder acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams1 = acknowledgePurchaseParams.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams1, acknowledgePurchaseResponseListener);
                }
            }
            if(showProgress){
                if(billingType.equals("subs")){
                    // These preferences mark an active subscription and its plan for use outside
                    // this screen.
                    PreferenceStoreKt.putBooleanPref(InAppBilling.this,"PURCHASESTATUS", true);
                    PreferenceStoreKt.putStringPref(InAppBilling.this,"PURCHASE_SUBS_TYPE", subType);
                }
                sendPurchaseToServer(purchaseData, purchase.getOrderId());
            }
        }
    }

    public void launchBillingFlow(Activity activity, SkuDetails skuDetails,final String duration) {
        BillingFlowParams.Builder args =
                BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails);
        BillingFlowParams args1 = args.build();
        billingClient.launchBillingFlow(activity, args1);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // The success path keeps the screen open until the server reply and dialog; every other
        // result closes it at the end.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                if(list.size() > 0) {
                    showProgress();
                    String purchaseData = list.get(0).getOriginalJson();
                    setResult(billingResult.getResponseCode());
                    if(billingType.equals("subs")){
                        // Subscriptions are acknowledged (consume false) and one-time items
                        // consumed, and both are sent to the server (showProgress true).
                        handlePurchase(purchase, purchaseData, false, true);
                    }else{
                        handlePurchase(purchase, purchaseData, true, true);
                    }
                }
            }
        } else {
            // User cancellation and an already-owned item count as cancels; any other code is
            // reported as a failure with a back_from_payment event.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                Toast.makeText(getApplicationContext(), "Skipping payment..", Toast.LENGTH_SHORT).show();
                reportPaymentCancel();
            }else if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
                Toast.makeText(getApplicationContext(), "You already own this item..", Toast.LENGTH_SHORT).show();
                reportPaymentCancel();
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                reportPaymentFailed("");
                Bundle bundle = new Bundle();
                bundle.putString("purchase_type", productId);
                analytics.logEvent("back_from_payment", bundle);
            }
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection is ended only when the client is ready, and the field is cleared
        // afterwards.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

}
