/*
 * Collects a name, address and contact number, checks them in a fixed order and stops at the first
 * failure, showing a toast near the offending field. A valid entry is stored locally with status
 * "FALSE" and posted through ApiClient; on success onSaveSuccess stores it again as "TRUE" and
 * either returns to MainActivity or starts a report fetch. onCreate must set the static instance
 * and preferences before setupViews, because showErrorAt anchors its toast to instance and the
 * submit handler reads the email from preferences.
 */
package com.calnevo.horoscope;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.calnevo.horoscope.network.ApiClient;
import com.calnevo.horoscope.network.GreetingEntry;
import com.calnevo.horoscope.network.GreetingsDatabase;
import com.calnevo.horoscope.network.ReportUtils;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GreetingsActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    TextInputEditText nameInput;

    TextInputEditText addressInput;


    TextInputEditText contactInput;

    AppCompatButton submitButton;

    ProgressBar submitProgress;

    private String subType = "";
  private String  navigationFrom="";
    private GreetingEntry sentGreeting;
    /**
     * Set in onCreate and cleared in onDestroy; showErrorAt uses it as the context for its toast.
     */
    public static Activity instance;

    public static void showErrorAt(View viewToFocus, String errorMessage) {
        showToastNear(instance, viewToFocus, errorMessage);
        viewToFocus.requestFocus();
    }

    private void setupViews() {
        // SUB_TYPE is saved with the entry and sent as sub_type; navigationFrom chooses where
        // onSaveSuccess goes next and stays "" when the key is missing.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {

            try {
                subType=bundle.getString("SUB_TYPE","");
                if(bundle.containsKey("navigationFrom"))
                {
                    navigationFrom=bundle.getString("navigationFrom","");
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        nameInput = findViewById(R.id.user_name);
        addressInput = findViewById(R.id.address);


        contactInput = findViewById(R.id.contactnumber);

        submitButton = findViewById(R.id.save);

        submitProgress = findViewById(R.id.submitprogress);
        submitProgress.setVisibility(View.GONE);


        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(GreetingsActivity.this)) {

                    // Checks run in order: name of at least 2 characters, name
                    // letters/digits/spaces with one or more letters, address of at least 2
                    // characters, non-empty contact, then 7 to 19 digits. Trimmed text is checked,
                    // but the untrimmed text is saved and sent.
                    if (nameInput.getText() != null && nameInput.getText().toString().trim().length() < 2) {
                        showErrorAt(nameInput, getResources().getString(R.string.name_error));
                    } else if (!isValidName(nameInput.getText().toString().trim())) {
                        showErrorAt(nameInput, getResources().getString(R.string.name_validation_message));
                    } else if (addressInput.getText().toString().trim().equals("") || addressInput.getText().toString().trim().length() < 2) {
                        showErrorAt(addressInput, getResources().getString(R.string.address_error));
                    } else if (contactInput.getText() != null && contactInput.getText().toString().trim().equals("")) {
                        showErrorAt(contactInput, getResources().getString(R.string.mobile_error));
                    } else if (!isValidMobile(contactInput.getText().toString().trim())) {
                        showErrorAt(contactInput, getResources().getString(R.string.mobile_err));
                    } else {

                        // The button stays hidden while the request is in flight so it cannot be
                        // sent twice; both callbacks show it again.
                        submitProgress.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.GONE);
                        GreetingsDatabase greetingsDatabase = new GreetingsDatabase(GreetingsActivity.this);
                        // Stored greetings are cleared before this entry is saved with status
                        // "FALSE", and onSaveSuccess later saves it again as "TRUE".
                        greetingsDatabase.clearGreetings();
                        sentGreeting = new GreetingEntry(nameInput.getText().toString(),
                                addressInput.getText().toString(), contactInput.getText().toString(), "FALSE",subType);
                        greetingsDatabase.saveGreeting(sentGreeting);


                        HashMap<String, String> params = new HashMap<String, String>();

                        params.put("greeting_name", nameInput.getText().toString());
                        params.put("greeting_address", addressInput.getText().toString());
                        params.put("greeting_contact", contactInput.getText().toString());
                        params.put("email", preferences.getString("LSL_email", ""));
                        params.put("sub_type", subType);
                        new ApiClient(new ApiClient.ResultListener() {
                            @Override
                            public void onSuccess(String response) {
                                submitProgress.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                onSaveSuccess(response);
                            }

                            @Override
                            public void onError(Exception e) {
                                submitProgress.setVisibility(View.GONE);
                                submitButton.setVisibility(View.VISIBLE);
                                Toast.makeText(GreetingsActivity.this, getResources().getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }
                        }, GreetingsActivity.this).requestGreetings(GreetingsActivity.this,
                                params);
                    }

                } else {
                    Toast.makeText(GreetingsActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
                }

            }
        });

    }



    /**
     * "A1 b" passes; "12" fails because it has no letter, and "Ann-Marie" fails on the hyphen.
     */
    private boolean isValidName(String name) {
        Pattern alphabetical = Pattern.compile(".*[a-zA-Z]+.*");
        Matcher m = alphabetical.matcher(name);
        return name.length() != 0 && name.matches("^[A-Za-z0-9 ]+$") && m.matches();
    }

    /**
     * Digits only, so "+91 98765" fails on the plus and the space, and 6 digits are too few.
     */
    private boolean isValidMobile(String Contact) {
        if (Contact == null)
            return false;

        else if (!Contact.matches("[0-9]{7,19}")) {
            return false;
        }

        return true;
    }

    private void onSaveSuccess(String result) {
        GreetingsDatabase greetingsDatabase = new GreetingsDatabase(GreetingsActivity.this);
        // Saves the fields that were sent again with status "TRUE", whatever was typed meanwhile.
        greetingsDatabase.updateGreeting(new GreetingEntry(sentGreeting.getName(),
                sentGreeting.getAddress(), sentGreeting.getContact(), "TRUE",subType));
        Toast.makeText(GreetingsActivity.this, getResources().getString(R.string.greetings_successfull), Toast.LENGTH_LONG).show();
        // From the home screen, MainActivity is started in a fresh task and this activity
        // finishes; otherwise a non-cancelable dialog is shown and the report is fetched for the
        // saved email.
        if(navigationFrom.equals("HomeScreen")){
            final Intent intent = new Intent(GreetingsActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();


        }else {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please wait");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
            ReportUtils.fetchReportAsync(this, preferences.getString("LSL_email", ""));
            overridePendingTransition(R.anim.activity_open_scale, R.anim.activity_close_translate);
        }
    }

    /**
     * Offsets are measured from the screen centre because the toast uses Gravity.CENTER. Example:
     * a 1080x1920 root has centre (540, 960); an anchor spanning x 100–500 and y 300–400 has
     * centre (300, 350), so xOffset is -240 and, with a parent 200 tall, yOffset is -(960-350)-200
     * = -810. If the anchor is not visible, both offsets stay 0 and the toast is centred.
     */
    public static void showToastNear(Activity context, View anchorView, String message) {

        // Calculate Anchor view's location on the screen
        Rect anchorRect = new Rect();
        // The subtracted height is the parent's, not the anchor's own.
        int anchorHeight = ((View) anchorView.getParent()).getHeight();
        boolean isVisible = anchorView.getGlobalVisibleRect(anchorRect);
        int yOffset = 0;
        int xOffset = 0;
        int movingCentreX = 0;
        int movingCentreY = 0;

        int screenCentreX = 0;
        int screenCentreY = 0;

        if (isVisible) {
            View rootView = anchorView.getRootView();
            screenCentreX = rootView.getRight() / 2;
            screenCentreY = rootView.getBottom() / 2;
            movingCentreX = (anchorRect.right - anchorRect.left) / 2 + anchorRect.left;
            movingCentreY = (anchorRect.bottom - anchorRect.top) / 2 + anchorRect.top;

            if (movingCentreY <= screenCentreY) {
                yOffset = -(screenCentreY - movingCentreY) - anchorHeight;
            } else {
                yOffset = movingCentreY - screenCentreY - anchorHeight;
            }

            if (movingCentreX < screenCentreX)
                xOffset = -(screenCentreX - movingCentreX);
            if (movingCentreX >= screenCentreX)
                xOffset = movingCentreX - screenCentreX;
        }


        // Set container for showing toast
        LayoutInflater inflater = context.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, context.findViewById(R.id.custom_toast_container));

        // Set text for toast
        TextView text = layout.findViewById(R.id.tv_content);
        text.setText(message);

        try {
            // Define toast properties
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getResources().getString(R.string.exit_from_greetings));
            alert.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent=new Intent(GreetingsActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.activity_open_scale,R.anim.activity_close_translate);
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception ex) {
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greetings);
        GreetingsActivity.instance = this;
        preferences = getSharedPreferences("CONTACT_DETAILS", MODE_PRIVATE);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Only the activity stored in instance clears it, so an older activity being destroyed
        // cannot null out a newer one.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }
}
