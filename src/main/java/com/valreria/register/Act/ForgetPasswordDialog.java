/*
 * A title-less dialog that collects one login identifier and hands it, together with the dialog
 * itself, to the caller's listener. It sends nothing and never closes itself on submit. The
 * constructor reads the font and colors from AppConfig, onCreate styles the views and wires the
 * button, and the listener decides when to dismiss.
 */
package com.valreria.register.Act;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.data.SmsConfig;

public class ForgetPasswordDialog extends Dialog  {

    public Activity activity;

    Button submitButton;
    EditText mailEdit;
    AppPrefs prefs;
    Typeface font;
    AppConfig appSettings;
    private ForgetPasswordListener listener;

    public ForgetPasswordDialog(Activity a, ForgetPasswordListener listener) {
        super(a);
        this.activity = a;
        appSettings=new AppConfig(a);
        font =appSettings.getFontTypeface();
        prefs=new AppPrefs();
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_forget_password);

        mailEdit=(EditText)findViewById(R.id.dlg_forget_edt_mail);
        submitButton=(Button)findViewById(R.id.dlg_forget_btnforget);
        // The button reuses the action bar background and text colors, so it follows the same
        // theme as the calling screen.
        submitButton.setBackgroundColor(Color.parseColor(appSettings.getActionBarBgColor()));
        submitButton.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        submitButton.setTypeface(font);
        mailEdit.setTypeface(font);
        // The hint is the login field title from the saved registration settings, which matches
        // the identifier field on the login screen.
        mailEdit.setHint(new SmsConfig(AppPrefs.getRegisterFrm(activity)).getLoginFieldTitle(activity));
        bindSubmit();
        setCanceledOnTouchOutside(false);
    }
    void bindSubmit(){

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed as typed, even when it is empty. Passing the dialog lets the
                // listener dismiss it only after a successful request.
                listener.onSubmit(mailEdit.getText().toString(),ForgetPasswordDialog.this);
            }
        });
    }


    public interface ForgetPasswordListener {
        public void onSubmit(String email, ForgetPasswordDialog dialog);
    }

}
