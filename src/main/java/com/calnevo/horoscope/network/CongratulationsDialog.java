/*
 * Shows a borderless message dialog with a title, a message and one button that closes it. The
 * constructor stores the message, and the setters store title and button text. onCreate inflates
 * the layout and applies whatever was stored, while setters called afterwards update the views
 * directly.
 */
package com.calnevo.horoscope.network;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.calnevo.horoscope.R;

public class CongratulationsDialog extends AppCompatDialog implements View.OnClickListener {
    TextView titleView,messageView;
    AppCompatButton readButton;
    String titleText,messageText,buttonText;


    /**
     * Only the message text is kept from the arguments; the Activity becomes the dialog's context.
     */
    public CongratulationsDialog(Activity context, String messageText, f.u.a.b_2 callback) {
        super(context);
        this.messageText = messageText;
    }

    /**
     * Before onCreate the button does not exist yet, so the text is kept and applied in onCreate.
     */
    public void setButtonText(String text){
        this.buttonText = text;
        if(readButton!=null)
            readButton.setText(text);
    }

    /**
     * The title is stored, and onCreate applies a title set before the dialog is shown.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        if(titleView!=null)
            titleView.setText(titleText);
    }

    /**
     * Dismisses when a view with id read_btn is clicked and ignores other ids.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.read_btn:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is requested before setContentView, since Android accepts window
        // features only before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(getWindow()!=null)
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touching outside the dialog does not close it, so the button is the on-screen way to
        // dismiss it.
        setCanceledOnTouchOutside(false);

        setContentView(R.layout.congratulations_dialog);

        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);
        readButton = findViewById(R.id.read_btn);

        messageView.setText(messageText);
        if(titleText!=null)
            titleView.setText(titleText);
        if(buttonText!=null)
            readButton.setText(buttonText);
        readButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShowing())
                    dismiss();
            }
        });
    }

}
