/*
 * Robolectric tests for buying and its follow-up. They cover the premium report button, the offers
 * screen with its contact popup checks, the billing screen's cancelled and paid outcomes, the
 * greeting form, and the resending of pending records when the main screen opens. They also follow
 * the subscription status that MainActivity.verifyPurchase sets. Results are read from three
 * places: the fake server lists on TestApp.server (purchases, greetings, cancellations), the
 * PURCHASESTATUS, PURCHASE_SUBS_TYPE and PURCHASEDATA preferences, and the GreetingsDatabase. Work
 * that finishes later is waited for with TestApp.await.
 */
package com.calnevo.horoscope;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.calnevo.horoscope.network.GreetingEntry;
import com.calnevo.horoscope.network.GreetingsDatabase;
import com.calnevo.horoscope.network.PreferenceStoreKt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offers, billing, greetings and the subscription status; the main screen's purchase part. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private Application application;

    @Before
    public void setUp() throws Exception {
        application = TestApp.firstRun();
        AppState.defaultLanguage = "English";
        // The prefix is set directly, as MainActivity would set it for English, because not every
        // test starts MainActivity.
        app.util.AppConstants.folderPrefix = "LSMELENG";
    }

    private static String shownError() {
        // Errors appear in a toast with a custom view, so the text is read from its tv_content
        // view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_content)).getText().toString();
    }

    /**
     * Gives the expected expiry date as yyyy-MM-dd with an English locale. Calendar clamps month
     * ends: one month after 31 January gives the last day of February.
     */
    private static String monthsAhead(int months) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, months);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(date.getTime());
    }

    private static String purchase(String orderId, String productId) {
        // Builds the purchase JSON Play would return: purchaseState 0, not acknowledged, and a
        // token made from the order id, so "GPA.1001" gets "token-GPA.1001".
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"token-" + orderId
                + "\",\"autoRenewing\":true,\"acknowledged\":false,\"purchaseState\":0}";
    }

    private Intent billing(String sku, String subType, String amount, String type, String from) {
        // The expiry is a zero placeholder, and purchaseType separates "subscription" from a
        // one-off "purchase".
        Intent intent = new Intent(application, InAppBilling.class);
        intent.putExtra("sku", sku).putExtra("sub_type", subType).putExtra("action", "subscription").putExtra("amount", amount)
                .putExtra("expiry_date", "0000-00-00 00:00:00").putExtra("name", "Asha").putExtra("address", "Chennai")
                .putExtra("rptLang", "ENGLISH").putExtra("purchaseType", type).putExtra("navigationFrom", from);
        return intent;
    }

    /** Test code alone makes a purchase: Play's answer for a paid flow, handed to the billing screen. */
    private InAppBilling paid(Intent intent, String orderId) throws Exception {
        InAppBilling screen = TestApp.open(intent);
        // The dialog open beforehand is remembered so that the wait can tell when a new
        // CongratulationsDialog appears. The Purchase is built with an empty signature and
        // reported with response code OK.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase(purchase(orderId, intent.getStringExtra("sku")), "")));
        TestApp.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof com.calnevo.horoscope.network.CongratulationsDialog);
        return screen;
    }

    private Intent closeCongratulations() throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // read_btn closes the dialog. The next started screen is returned and may be null if it
        // starts later.
        dialog.findViewById(R.id.read_btn).performClick();
        TestApp.idle();
        return TestApp.nextStarted();
    }

    @Test
    public void premiumReportGoesToOffersOrToBilling() throws Exception {
        // The email supplied here is the one the server record must carry later.
        TestApp.contacts("asha@example.com");
        ReportBridge bridge = ReportTest.openForm();
        // With no navigation data, a premium report opens the offers screen and records where it
        // came from.
        bridge.buyPaidReport(ReportTest.form("Asha"));
        Intent offers = TestApp.nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals("ReportViewFinalActivity", offers.getStringExtra("navigationFrom"));

        // Coming from the home screen with JSON navigation data, the button goes straight to
        // billing and passes on the sku, the report language and the form's name.
        DataEntryActivity.navigationFrom = "HomeScreen";
        DataEntryActivity.navigationData = "{\"sku\":\"full_horoscope\",\"sub_type\":\"single\",\"action\":\"subscription\","
                + "\"amount\":\"999\",\"expiry_date\":\"0000-00-00 00:00:00\",\"purchaseType\":\"purchase\"}";
        bridge.buyPaidReport(ReportTest.form("Asha"));
        Intent pay = TestApp.nextStarted();
        assertEquals(InAppBilling.class.getName(), pay.getComponent().getClassName());
        assertEquals("full_horoscope", pay.getStringExtra("sku"));
        assertEquals("ENGLISH", pay.getStringExtra("rptLang"));
        assertEquals("Asha", pay.getStringExtra("name"));

        // An existing purchase blocks the button with a message.
        PreferenceStoreKt.putBooleanPref(application, "PURCHASESTATUS", true);
        bridge.buyPaidReport(ReportTest.form("Asha"));
        assertEquals("You have already purchased subscription", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void offersAskForContactsWithTheirChecksThenOpenBilling() throws Exception {
        Intent intent = new Intent(application, SubscriptionActivity.class).putExtra("navigationFrom", "HomeScreen");
        SubscriptionActivity offers = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        offers.findViewById(R.id.buy_one_subscription).performClick();
        Dialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // Each row holds a name, a phone, an email and the name of the expected message. Each row
        // gets past the earlier checks so that the next check is reached: a one-letter name, a
        // digits-only name, a missing phone, a badly formed phone and a bad email.
        String[][] entries = {{"A", "", "", "name_error"}, {"123", "", "", "name_validation_message"}, {"Asha 2", "", "", "mobile_error"},
                {"Asha", "+91 98", "", "mobile_err"}, {"Asha", "9876543210", "asha@", "email_error"}};
        int[] messages = {R.string.name_error, R.string.name_validation_message, R.string.mobile_error, R.string.mobile_err, R.string.email_error};
        for (int i = 0; i < entries.length; i++) {
            ((EditText) popup.findViewById(R.id.edtPopupName)).setText(entries[i][0]);
            ((EditText) popup.findViewById(R.id.edtPopupPhoneNo)).setText(entries[i][1]);
            ((EditText) popup.findViewById(R.id.edtPopupEmail)).setText(entries[i][2]);
            popup.findViewById(R.id.btnOKPopup).performClick();
            // The message id's name is the assertion text, so a failure shows which check broke.
            assertEquals(entries[i][3], application.getString(messages[i]), shownError());
        }
        ((EditText) popup.findViewById(R.id.edtPopupEmail)).setText("asha@example.com");
        // A valid entry saves the email under LSL_email in CONTACT_DETAILS and opens one-month
        // billing at 1999, with an expiry date one month ahead.
        popup.findViewById(R.id.btnOKPopup).performClick();
        Intent pay = TestApp.nextStarted();
        assertEquals(InAppBilling.class.getName(), pay.getComponent().getClassName());
        assertEquals("full_horoscope_1month", pay.getStringExtra("sku"));
        assertEquals("1999", pay.getStringExtra("amount"));
        assertEquals("subscription", pay.getStringExtra("purchaseType"));
        assertTrue(pay.getStringExtra("expiry_date").startsWith(monthsAhead(1)));
        assertEquals("asha@example.com", application.getSharedPreferences("CONTACT_DETAILS", 0).getString("LSL_email", ""));

        // No popup is filled here, and the three-month button goes straight to billing at 3999
        // with an expiry three months ahead.
        offers.findViewById(R.id.buy_three_subscription).performClick();
        pay = TestApp.nextStarted();
        assertEquals("3999", pay.getStringExtra("amount"));
        assertTrue(pay.getStringExtra("expiry_date").startsWith(monthsAhead(3)));

        // The single horoscope opens the data form and passes the one-off offer as JSON in
        // navigationData.
        offers.findViewById(R.id.buy_one_horoscope).performClick();
        Intent form = TestApp.nextStarted();
        assertEquals(DataEntryActivity.class.getName(), form.getComponent().getClassName());
        JSONObject single = new JSONObject(form.getStringExtra("navigationData"));
        assertEquals("999", single.getString("amount"));
        assertEquals("purchase", single.getString("purchaseType"));

        // Arriving from the quote page's buy button hides the single horoscope offer.
        intent.putExtra("navigationFrom", "BuySoftwareActivity");
        SubscriptionActivity quote = Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
        assertEquals(View.GONE, quote.findViewById(R.id.buy_one_horoscope).getVisibility());
    }

    @Test
    public void billingEndsUnpaidWhenTheFlowIsCancelled() throws Exception {
        // The screen is left to finish on its own; afterwards nothing may be recorded locally or
        // on the server.
        InAppBilling screen = TestApp.open(billing("full_horoscope_3month", "3Month", "3999", "subscription", "HomeScreen"));
        TestApp.await(screen::isFinishing);
        assertEquals("Skipping payment..", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceStoreKt.getBooleanPref(application, "PURCHASESTATUS"));
        assertTrue(TestApp.server.purchases.isEmpty());
    }

    @Test
    public void paidSubscriptionIsRecordedCongratulatedAndAsksForGreetings() throws Exception {
        TestApp.contacts("asha@example.com");
        paid(billing("full_horoscope_1month", "1Month", "1999", "subscription", "HomeScreen"), "GPA.1001");
        // The server record carries the order id as transactionid, the contact email and
        // versionCode "38". PURCHASEDATA is empty again after the post, and the status and plan
        // are saved.
        Map<String, String> record = TestApp.server.purchases.get(0);
        assertEquals("GPA.1001", record.get("transactionid"));
        assertEquals("asha@example.com", record.get("email"));
        assertEquals("38", record.get("versionCode"));
        assertEquals("", PreferenceStoreKt.getStringPref(application, "PURCHASEDATA"));
        assertTrue(PreferenceStoreKt.getBooleanPref(application, "PURCHASESTATUS"));
        assertEquals("1Month", PreferenceStoreKt.getStringPref(application, "PURCHASE_SUBS_TYPE"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A first one-month subscription shows the success title and its own first-time message.
        assertEquals(application.getString(R.string.successful_subscription), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals(application.getString(R.string.subscription_onemonth_firsttime), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Intent next = closeCongratulations();
        // Closing the dialog asks for greetings and passes on the plan.
        assertEquals(GreetingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1Month", next.getStringExtra("SUB_TYPE"));
    }

    @Test
    public void paidPathChoosesTheNextScreenByProductAndGreetings() throws Exception {
        TestApp.contacts("asha@example.com");
        // A report is generated first so that the purchase record's profile_data carries the PDF
        // report request.
        ReportTest.openForm().generateReport(ReportTest.form("Asha"));
        TestApp.await(() -> TestApp.nextStarted() != null);
        // A one-off purchase with no origin goes to the generated horoscopes list.
        paid(billing("full_horoscope", "single", "999", "purchase", ""), "GPA.2001");
        assertTrue(TestApp.server.purchases.get(0).get("profile_data").contains("<RTYPE>PDF</RTYPE>"));
        assertEquals(GeneratedHoroscopesActivity.class.getName(), closeCongratulations().getComponent().getClassName());

        // With a greeting already stored as sent, a one-month purchase from the home screen
        // returns to MainActivity instead of the greeting form.
        new GreetingsDatabase(application).saveGreeting(new GreetingEntry("Asha", "1 Beach Road", "9876543210", "TRUE", "1Month"));
        paid(billing("full_horoscope_1month", "1Month", "1999", "subscription", "HomeScreen"), "GPA.2002");
        assertEquals(MainActivity.class.getName(), closeCongratulations().getComponent().getClassName());

        paid(billing("full_horoscope_3month", "3Month", "3999", "subscription", ""), "GPA.2003");
        Intent[] report = {closeCongratulations()};
        // If closing the dialog returned nothing, the started screen is polled until it appears;
        // the array lets the lambda store it.
        TestApp.await(() -> report[0] != null || (report[0] = TestApp.nextStarted()) != null);
        // The report screen opens only after the server has received one greeting.
        TestApp.await(() -> TestApp.server.greetings.size() == 1);
        assertEquals(ReportViewFinalActivity.class.getName(), report[0].getComponent().getClassName());
    }

    @Test
    public void greetingIsCheckedStoredPostedAndMarkedSent() throws Exception {
        TestApp.contacts("asha@example.com");
        Intent intent = new Intent(application, GreetingsActivity.class).putExtra("SUB_TYPE", "1Month").putExtra("navigationFrom", "HomeScreen");
        GreetingsActivity screen = Robolectric.buildActivity(GreetingsActivity.class, intent).setup().get();
        // Each row holds a name, an address and a contact, in the order of the messages below: a
        // short name, a name with a symbol, a short address, a missing contact and a badly formed
        // contact.
        String[][] entries = {{"A", "", ""}, {"Asha!", "", ""}, {"Asha", "X", ""}, {"Asha", "1 Beach Road", ""}, {"Asha", "1 Beach Road", "98-76"}};
        int[] messages = {R.string.name_error, R.string.name_validation_message, R.string.address_error, R.string.mobile_error, R.string.mobile_err};
        for (int i = 0; i < entries.length; i++) {
            screen.nameInput.setText(entries[i][0]);
            screen.addressInput.setText(entries[i][1]);
            screen.contactInput.setText(entries[i][2]);
            screen.submitButton.performClick();
            assertEquals(application.getString(messages[i]), shownError());
        }
        screen.contactInput.setText("9876543210");
        screen.submitButton.performClick();
        // The greeting is stored as "FALSE" before it is posted, then becomes "TRUE" once the
        // server has it and MainActivity starts.
        assertEquals("FALSE", new GreetingsDatabase(application).getAllGreetings().get(0).getSent());
        Intent[] next = new Intent[1];
        TestApp.await(() -> (next[0] = TestApp.nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1 Beach Road", TestApp.server.greetings.get(0).get("greeting_address"));
        assertEquals("TRUE", new GreetingsDatabase(application).getAllGreetings().get(0).getSent());

        // Back asks for confirmation in an androidx dialog; confirming goes to MainActivity.
        screen.onBackPressed();
        androidx.appcompat.app.AlertDialog ask = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(MainActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeScreenResendsPendingGreetingAndPurchaseRecord() throws Exception {
        TestApp.contacts("asha@example.com");
        // Two unsent greetings and an unsent purchase record are stored before the main screen
        // opens.
        new GreetingsDatabase(application).saveGreeting(new GreetingEntry("Asha", "1 Beach Road", "9876543210", "FALSE", "single"));
        new GreetingsDatabase(application).saveGreeting(new GreetingEntry("Ravi", "2 Hill Street", "9123456780", "FALSE", "single"));
        JSONObject record = new JSONObject(purchase("GPA.3001", "full_horoscope"));
        JSONObject pending = new JSONObject().put("action", "subscription").put("name", "Asha").put("email", "asha@example.com")
                .put("address", "Chennai").put("sub_type", "single").put("expiry_date", "0000-00-00 00:00:00").put("amount", "999")
                .put("transactionid", "GPA.3001").put("purchaseData", record.toString()).put("versionCode", "38")
                .put("version", "1.0.0.32").put("profile_data", "<DATA>profile</DATA>");
        PreferenceStoreKt.putStringPref(application, "PURCHASEDATA", pending.toString());

        Robolectric.buildActivity(MainActivity.class).setup();
        // Opening MainActivity must post the pending record and clear PURCHASEDATA, and must mark
        // the first greeting as sent.
        TestApp.await(() -> PreferenceStoreKt.getStringPref(application, "PURCHASEDATA").isEmpty()
                && new GreetingsDatabase(application).getAllGreetings().get(0).getSent().equals("TRUE"));
        assertEquals("<DATA>profile</DATA>", TestApp.server.purchases.get(0).get("profile_data"));
        assertEquals("Asha", TestApp.server.greetings.get(0).get("greeting_name"));
        // Only the first greeting is sent; the second stays "FALSE".
        GreetingEntry other = new GreetingsDatabase(application).getAllGreetings().get(1);
        assertEquals("Ravi FALSE", other.getName() + " " + other.getSent());
    }

    private static void verify(MainActivity home, String purchaseJson) throws Exception {
        // verifyPurchase is private, so it is called through reflection with a Context and the
        // purchase JSON.
        Method verify = MainActivity.class.getDeclaredMethod("verifyPurchase", Context.class, String.class);
        verify.setAccessible(true);
        verify.invoke(home, home, purchaseJson);
    }

    @Test
    public void subscriptionStatusFollowsOwnedRecordedAndCancelledPurchases() throws Exception {
        TestApp.contacts("asha@example.com");
        // A saved status that the server has no record for must end with one cancellation entry,
        // cleared status and plan, and a visible buy button.
        PreferenceStoreKt.putBooleanPref(application, "PURCHASESTATUS", true);
        PreferenceStoreKt.putStringPref(application, "PURCHASE_SUBS_TYPE", "1Month");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.await(() -> TestApp.server.cancellations.size() == 1 && PreferenceStoreKt.getStringPref(application, "PURCHASE_SUBS_TYPE").isEmpty());
        assertFalse(PreferenceStoreKt.getBooleanPref(application, "PURCHASESTATUS"));
        assertEquals(View.VISIBLE, home.buyButton.getVisibility());
        TestApp.server.cancellations.clear();

        // Once the server holds a record for the order, the check must set the status and take the
        // plan from the record's sub_type, here "3Month".
        Map<String, String> recorded = new HashMap<>();
        recorded.put("email", "asha@example.com");
        recorded.put("sub_type", "3Month");
        recorded.put("transactionid", "GPA.4001");
        TestApp.server.purchases.add(recorded);
        verify(home, purchase("GPA.4001", "full_horoscope_3month"));
        TestApp.await(() -> PreferenceStoreKt.getBooleanPref(application, "PURCHASESTATUS"));
        assertEquals("3Month", PreferenceStoreKt.getStringPref(application, "PURCHASE_SUBS_TYPE"));

        // The same record listed as cancelled must turn the status off again and show the buy
        // button.
        TestApp.server.cancellations.add(recorded);
        verify(home, purchase("GPA.4001", "full_horoscope_3month"));
        TestApp.await(() -> !PreferenceStoreKt.getBooleanPref(application, "PURCHASESTATUS"));
        assertEquals(View.VISIBLE, home.buyButton.getVisibility());
    }
}
