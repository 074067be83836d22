/*
 * Offers three purchases (a single full horoscope, a one-month subscription and a three-month
 * subscription) and hands the chosen one to the billing or data-entry screen as intent extras. The
 * "navigationFrom" extra read in onCreate steers everything. From BuySoftwareActivity the
 * single-horoscope option and its content panel are hidden. From HomeScreen the single purchase
 * goes to DataEntryActivity as a JSON bundle, and a subscription first asks for contact details
 * when no email is saved. Each click checks the network, logs an analytics click and passes sku,
 * plan, amount, expiry date, purchase type, name, address and report language. Contact details
 * from the dialog are validated, saved in CONTACT_DETAILS and reused on later visits.
 */
package com.calnevo.horoscope;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calnevo.horoscope.network.AnalyticsEventsKt;
import com.calnevo.horoscope.network.AnalyticsLoggerKt;
import com.calnevo.horoscope.network.AppConstants;
import com.calnevo.horoscope.network.PreferenceStoreKt;
import com.calnevo.horoscope.network.ReportUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;


public class SubscriptionActivity extends AppCompatActivity {
    /**
     * Holds LSL_email and LSL_phone. An empty saved email is what makes a HomeScreen subscription
     * click open the contact dialog.
     */
    private SharedPreferences contactPrefs;
    private LinearLayout buyOneHoroscopeLayout, buyOneSubscriptionLayout, buyThreeSubscriptionLayout,
            oneMonthContentLayout;
    /**
     * Starts as "" so the equals checks work when there are no extras. onCreate sets it before
     * initViews reads it, and getString with a default keeps it non-null.
     */
    private String navigationFrom = "";

    /**
     * Returns the current time moved forward by monthCount calendar months, formatted with
     * dateTimeFormat in an English locale. Calendar.add clamps the day, so 31 January plus one
     * month gives the last day of February.
     */
    private String formatExpiryDate(int monthCount) {
        String purchaseDate = "";
        Calendar cal = Calendar.getInstance();
        Date currentDate = java.util.Calendar.getInstance().getTime();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, monthCount);
        Date newDate = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(AppConstants.dateTimeFormat, Locale.ENGLISH);
        purchaseDate = dateFormat.format(newDate);

        return purchaseDate;
    }

    /**
     * From HomeScreen, returns defaultLanguage in upper case, so "tamil" becomes "TAMIL"; that
     * branch needs defaultLanguage to be non-null. Otherwise a saved REPORTLANGUAGE code wins.
     * With no code saved, defaultLanguage is used unless it is null, "", "null" or "NULL", and
     * then the result stays "ENGLISH".
     */
    private String getReportLanguage() {
        String language = "ENGLISH";
        if(navigationFrom.equals("HomeScreen")) {
            language = AppState.defaultLanguage.toUpperCase(Locale.ENGLISH);
        }
        else {
            if(!PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTLANGUAGE").equals(""))
            {
                String reportLang = PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTLANGUAGE");
                // Maps the three-letter code to a full name, so "MAL" gives "MALAYALAM". A code
                // not listed here gives "", not English.
                switch (reportLang) {
                    case "TAM":
                        language = "TAMIL";
                        break;
                    case "BEN":
                        language = "BENGALI";
                        break;
                    case "ENG":
                        language = "ENGLISH";
                        break;
                    case "HIN":
                        language = "HINDI";
                        break;
                    case "MAR":
                        language = "MARATHI";
                        break;
                    case "TEL":
                        language = "TELUGU";
                        break;
                    case "ORI":
                        language = "ORIYA";
                        break;
                    case "MAL":
                        language = "MALAYALAM";
                        break;
                    case "KAN":
                        language = "KANNADA";
                        break;
                    default:
                        language = "";
                        break;
                }
            }
            else {
                if (AppState.defaultLanguage != null && !AppState.defaultLanguage.equals("NULL") && !AppState.defaultLanguage.equals("") && !AppState.defaultLanguage.equals("null"))
                    language = AppState.defaultLanguage.toUpperCase(Locale.ENGLISH);
            }
        }
        return language;
    }

    private void initViews() {
        oneMonthContentLayout = findViewById(R.id.onemonthContent);
        buyOneHoroscopeLayout = findViewById(R.id.buy_one_horoscope);

        buyOneSubscriptionLayout = findViewById(R.id.buy_one_subscription);
        buyThreeSubscriptionLayout = findViewById(R.id.buy_three_subscription);

        // Only BuySoftwareActivity hides the single-horoscope option and the one-month content
        // panel. Any other origin, including none, shows both.
        if(navigationFrom.equals("BuySoftwareActivity")) {
            buyOneHoroscopeLayout.setVisibility(View.GONE);
            oneMonthContentLayout.setVisibility(View.GONE);
        }
        else {
            buyOneHoroscopeLayout.setVisibility(View.VISIBLE);
            oneMonthContentLayout.setVisibility(View.VISIBLE);
        }

        TextView priceText = findViewById(R.id.sub_price_des);
        TextView strikePriceText = findViewById(R.id.strikeprice);
        priceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // The flags are built from priceText's paint flags, so strikePriceText takes on
        // priceText's flags plus strikethrough.
        strikePriceText.setPaintFlags(priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        buyOneHoroscopeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection the click only shows a toast. No analytics event is
                // logged and no screen opens.
                if (AppUtils.isNetworkAvailable(SubscriptionActivity.this)) {
                    String[] eventParams = new String[]{"IN_APP", "PaymentScreen",
                            AppConstants.fullHoroscopeProductId+AppConstants.singlePlan, ReportUtils.getUtmResource(SubscriptionActivity.this)};
                    AnalyticsLoggerKt.logProductEvent(SubscriptionActivity.this, "lsme_click", eventParams);
                    AnalyticsEventsKt.trackInitiatePurchase(SubscriptionActivity.this, "PaymentScreen",
                            AppConstants.fullHoroscopeProductId+AppConstants.singlePlan, "IN_APP", AppConstants.priceTierLow, AppState.defaultLanguage,
                            contactPrefs.getString("LSL_email", ""), contactPrefs.getString("LSL_phone", ""));

                    // From the home screen, the single purchase goes to DataEntryActivity with its
                    // details packed into one JSON string under "navigationData", not straight to
                    // billing. If building the JSON throws, the click ends without navigating.
                    if(navigationFrom.equals("HomeScreen"))
                    {
                        try {
                            JSONObject navData = new JSONObject();
                            navData.put("sku", AppConstants.fullHoroscopeProductId);
                            navData.put("sub_type",AppConstants.singlePlan);
                            navData.put("action","subscription");
                            navData.put("amount",AppConstants.priceTierLow);
                            navData.put("expiry_date",AppConstants.zeroDateTime);
                            navData.put(AppConstants.purchaseTypeKey,AppConstants.purchaseValue);
                            Intent horoDataScreen = new Intent(SubscriptionActivity.this, DataEntryActivity.class);
                            horoDataScreen.putExtra("navigationFrom", "HomeScreen");
                            horoDataScreen.putExtra("navigationData", navData.toString());
                            startActivity(horoDataScreen);
                        } catch (Exception e) {

                        }
                    }
                    else {
                        // Every other origin goes straight to InAppBilling with the saved report
                        // name and address. A single purchase carries purchaseValue as its type
                        // and zeroDateTime as its expiry, while the subscriptions below carry
                        // subscriptionType and a computed expiry. navigationFrom is not passed on
                        // this path.
                        Intent horoPurchaseScreen = new Intent(SubscriptionActivity.this, InAppBilling.class);
                        horoPurchaseScreen.putExtra("name", PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTNAME"));
                        horoPurchaseScreen.putExtra("address", PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTADDRESS"));
                        horoPurchaseScreen.putExtra("sku", AppConstants.fullHoroscopeProductId);
                        horoPurchaseScreen.putExtra("rptLang", getReportLanguage());
                        horoPurchaseScreen.putExtra("sub_type", AppConstants.singlePlan);
                        horoPurchaseScreen.putExtra("action", "subscription");
                        horoPurchaseScreen.putExtra("amount", AppConstants.priceTierLow);
                        horoPurchaseScreen.putExtra("expiry_date", AppConstants.zeroDateTime);
                        horoPurchaseScreen.putExtra(AppConstants.purchaseTypeKey, AppConstants.purchaseValue);
                        startActivity(horoPurchaseScreen);
                    }
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

        buyOneSubscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(SubscriptionActivity.this)) {
                    String[] eventParams = new String[]{"IN_APP", "PaymentScreen",
                            AppConstants.oneMonthProductId, ReportUtils.getUtmResource(SubscriptionActivity.this)};
                    AnalyticsLoggerKt.logProductEvent(SubscriptionActivity.this, "lsme_click", eventParams);

                    // The dialog opens only for HomeScreen with no saved email. On that path
                    // trackInitiatePurchase is logged only after the dialog's input passes
                    // validation. With an email already saved, it is logged here and billing opens
                    // directly.
                    if (navigationFrom.equals("HomeScreen") && contactPrefs.getString("LSL_email", "").equals(""))
                        showContactDialog(AppConstants.oneMonthProductId , AppConstants.oneMonthPlan, AppConstants.priceTierHigh, formatExpiryDate(1));
                    else {
                        AnalyticsEventsKt.trackInitiatePurchase(SubscriptionActivity.this, "PaymentScreen", AppConstants.oneMonthProductId, "IN_APP", AppConstants.priceTierHigh, AppState.defaultLanguage,
                                contactPrefs.getString("LSL_email", ""), contactPrefs.getString("LSL_phone", ""));
                        Intent horoPurchaseScreen = new Intent(SubscriptionActivity.this, InAppBilling.class);
                        horoPurchaseScreen.putExtra("name", PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTNAME"));
                        horoPurchaseScreen.putExtra("address", PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTADDRESS"));
                        horoPurchaseScreen.putExtra("sku", AppConstants.oneMonthProductId);
                        horoPurchaseScreen.putExtra("rptLang", getReportLanguage());
                        horoPurchaseScreen.putExtra("sub_type", AppConstants.oneMonthPlan);
                        horoPurchaseScreen.putExtra("action", "subscription");
                        horoPurchaseScreen.putExtra("amount", AppConstants.priceTierHigh);
                        // Computed at click time: one month from now.
                        horoPurchaseScreen.putExtra("expiry_date", formatExpiryDate(1));
                        horoPurchaseScreen.putExtra(AppConstants.purchaseTypeKey, AppConstants.subscriptionType);
                        horoPurchaseScreen.putExtra("navigationFrom", navigationFrom);
                        startActivity(horoPurchaseScreen);
                    }
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        buyThreeSubscriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(SubscriptionActivity.this)) {
                    String[] eventParams = new String[]{"IN_APP", "PaymentScreen",
                            AppConstants.fullHoroscopeProductId+AppConstants.singlePlan, ReportUtils.getUtmResource(SubscriptionActivity.this)};
                    AnalyticsLoggerKt.logProductEvent(SubscriptionActivity.this, "lsme_click", eventParams);

                    // Same flow as the one-month option, but with the three-month product,
                    // priceTierTop and an expiry three months ahead.
                    if (navigationFrom.equals("HomeScreen") && contactPrefs.getString("LSL_email", "").equals(""))
                        showContactDialog(AppConstants.threeMonthProductId, AppConstants.threeMonthPlan, AppConstants.priceTierTop, formatExpiryDate(3));
                    else {
                        AnalyticsEventsKt.trackInitiatePurchase(SubscriptionActivity.this, "PaymentScreen", AppConstants.threeMonthProductId, "IN_APP", AppConstants.priceTierTop, AppState.defaultLanguage,
                                contactPrefs.getString("LSL_email", ""), contactPrefs.getString("LSL_phone", ""));
                        Intent horoPurchaseScreen = new Intent(SubscriptionActivity.this, InAppBilling.class);
                        horoPurchaseScreen.putExtra("name", PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTNAME"));
                        horoPurchaseScreen.putExtra("address", PreferenceStoreKt.getStringPref(SubscriptionActivity.this, "REPORTADDRESS"));
                        horoPurchaseScreen.putExtra("sku", AppConstants.threeMonthProductId);
                        horoPurchaseScreen.putExtra("rptLang", getReportLanguage());
                        horoPurchaseScreen.putExtra("sub_type", AppConstants.threeMonthPlan);
                        horoPurchaseScreen.putExtra("action", "subscription");
                        horoPurchaseScreen.putExtra("amount", AppConstants.priceTierTop);
                        horoPurchaseScreen.putExtra("expiry_date", formatExpiryDate(3));
                        horoPurchaseScreen.putExtra(AppConstants.purchaseTypeKey, AppConstants.subscriptionType);
                        horoPurchaseScreen.putExtra("navigationFrom", navigationFrom);
                        startActivity(horoPurchaseScreen);
                    }
                } else {
                    Toast.makeText(SubscriptionActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Accepts only non-empty strings of ASCII letters, digits and spaces that contain at least one
     * letter. "Ravi 2" passes, "123" fails for lacking a letter, and "José" fails because of the
     * accented letter.
     */
    private boolean isValidName(String name) {
        Pattern letter = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher hasLetter = letter.matcher(name);
        return name.length() != 0
                && name.matches("^[A-Za-z0-9 ]+$") && hasLetter.matches();
    }

    // Validating phone
    private boolean isValidPhone(String phone2) {
        // Digits only, 7 to 19 of them: "9876543" passes, while "12345" is too short and "+91
        // 98765" fails on the plus sign and the space. null gives false.
        boolean check = false;
        if (phone2 != null) {
            if (phone2.matches("[0-9]{7,19}")) {
                check = true;
            } else {
                check = false;
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Opens a dialog that cannot be dismissed by tapping outside it, so Cancel is the way out, and
     * Cancel starts no purchase. OK validates the name, then the phone, then the email, and shows
     * only the first error. Only when all three pass does it save the details and open
     * InAppBilling with this dialog's sku, plan, amount and expiry.
     */
    private void showContactDialog(final String sku, final String subType, final String amount, final String expiryDate) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SubscriptionActivity.this);
        dialogBuilder.setTitle("");
        dialogBuilder.setCancelable(false);
        View dialogViews = LayoutInflater.from(SubscriptionActivity.this).inflate(R.layout.popupinputsubscribedialogview, null);
        dialogBuilder.setView(dialogViews);
        final AlertDialog alertDialogs = dialogBuilder.create();
        alertDialogs.show();
        Button cancelbtn = dialogViews.findViewById(R.id.btnCancelPopup);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                alertDialogs.cancel();
            }
        });
        Button savebtn = dialogViews.findViewById(R.id.btnOKPopup);
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The fields belong to the dialog's inflated layout, so they are found through the
                // dialog, not the activity.
                EditText email = alertDialogs.findViewById(R.id.edtPopupEmail);
                EditText phNO = alertDialogs.findViewById(R.id.edtPopupPhoneNo);
                EditText name = alertDialogs.findViewById(R.id.edtPopupName);
                String mailId = email.getText().toString(), name1 = name.getText().toString();
                String phone1 = phNO.getText().toString();
                // A trimmed name under 2 characters fails here ("A"), and "12" passes this check
                // but fails isValidName for lacking a letter. A blank phone gives mobile_error,
                // and a phone of 5 digits gives mobile_err. The email is checked last, and a
                // failure there gives email_error.
                if (name1 != null && name1.trim().length() < 2) {
                    showValidationError(v, getResources().getString(
                            R.string.name_error));
                } else if (!isValidName(name1.trim())) {
                    showValidationError(v, getResources().getString(
                            R.string.name_validation_message));
                } else if (phone1 != null && phone1.trim().equals("")) {
                    showValidationError(v, getResources().getString(
                            R.string.mobile_error));
                } else if (!isValidPhone(phone1.trim())) {
                    showValidationError(v, getResources().getString(
                            R.string.mobile_err));
                } else if (AppUtils.isValidEmail(mailId)) {

                    // The email and phone are copied into static fields so other code in this
                    // process can read them. They are also written to preferences below.
                    app.util.AppConstants.contactEmail = mailId;
                    app.util.AppConstants.contactPhone = phNO.getText().toString();

                    alertDialogs.cancel();

                    AnalyticsEventsKt.trackInitiatePurchase(SubscriptionActivity.this, "PaymentScreen", sku, "IN_APP", amount, AppState.defaultLanguage,
                            mailId, phNO.getText().toString());

                    // commit() writes the contact details synchronously, so they are stored before
                    // InAppBilling starts. The saved email keeps the dialog from showing on later
                    // subscription clicks.
                    PreferenceStoreKt.putStringPref(SubscriptionActivity.this, "REPORTNAME", name1);

                    SharedPreferences.Editor ad = contactPrefs.edit();
                    ad.putBoolean("contacts", true);
                    ad.putString("LSL_email", app.util.AppConstants.contactEmail);
                    ad.putString("LSL_phone", app.util.AppConstants.contactPhone);
                    ad.commit();

                    // This path uses the name typed in the dialog and an empty address, not the
                    // saved REPORTNAME and REPORTADDRESS.
                    Intent horoPurchaseScreen = new Intent(SubscriptionActivity.this, InAppBilling.class);
                    horoPurchaseScreen.putExtra("name", name1);
                    horoPurchaseScreen.putExtra("address", "");
                    horoPurchaseScreen.putExtra("sku", sku);
                    horoPurchaseScreen.putExtra("rptLang", getReportLanguage());
                    horoPurchaseScreen.putExtra("sub_type", subType);
                    horoPurchaseScreen.putExtra("action", "subscription");
                    horoPurchaseScreen.putExtra("amount", amount);
                    horoPurchaseScreen.putExtra("expiry_date", expiryDate);
                    horoPurchaseScreen.putExtra(AppConstants.purchaseTypeKey, AppConstants.subscriptionType);
                    horoPurchaseScreen.putExtra("navigationFrom", navigationFrom);
                    startActivity(horoPurchaseScreen);
                } else {
                    showValidationError(v, getResources().getString(R.string.email_error));
                }
            }
        });

    }

    /**
     * Shows the message as a toast placed near the given view and moves focus to it. Here the view
     * is the OK button that was pressed.
     */
    public void showValidationError(View view, String message) {
        GreetingsActivity.showToastNear(SubscriptionActivity.this, view, message);
        view.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // Must be loaded before initViews, because the click handlers read it.
        contactPrefs = getSharedPreferences("CONTACT_DETAILS", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                navigationFrom = extras.getString("navigationFrom", "");
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Runs after navigationFrom is read, because which options are visible depends on it.
        initViews();
    }
}
