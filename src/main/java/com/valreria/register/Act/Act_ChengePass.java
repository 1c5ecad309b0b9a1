/*
 * Runs a change-password screen: the user enters the login field, the current password and the new
 * password twice, and the activity sends them to the server through HttpRequestTask. onCreate
 * builds a localized context and theme, then calls initViews, setListeners and applyTheme in that
 * order, because the later two use the views and fonts initViews assigns. On a "1" reply the new
 * password is stored in preferences and a hidden AdvancedWebView loads the login URL with it. When
 * that page finishes, this activity, registered as the web view's listener, shows a success toast
 * and goes back.
 */
package com.valreria.register.Act;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.api.http.LoadingDialog;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.data.SmsConfig;
import com.valreria.register.http.HttpRequestTask;
import com.valreria.register.http.RegisterRequests;

import im.delight.android.webview.AdvancedWebView;

public class Act_ChengePass extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * After onCreate this holds the localized context from LayoutHelper, not the activity itself,
     * and it is what the preference and SmsConfig calls receive.
     */
    Context context;

    AppConfig theme;
    AppPrefs prefs;
    AdvancedWebView webView;
    LayoutHelper layoutHelper;
    /**
     * typeface is the app font from the theme; iconFont is a glyph font, so the icon strings set
     * on the action bar render as symbols rather than letters.
     */
    Typeface typeface, iconFont;
    CheckBox showpas;
    EditText mailEdit, oldpasEdit, newpasEdit, newpas2Edit;
    Button chengeBtnPass;


    /**
     * Replaces the action bar with an inflated custom layout: a back label and icon on the right
     * and the change-password title and icon on the left, all colored from the theme. It needs
     * typeface and iconFont, so it runs only after initViews has set them.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        View mCustomView = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(mCustomView);
        // The custom view has a parent only after setCustomView, so the cast to Toolbar must come
        // after it; zeroing the insets lets the custom layout span the full bar width.
        Toolbar parent = (Toolbar) mCustomView.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        TextView normalText = mCustomView.findViewById(R.id.textView_title_actionbar);
        normalText.setText("عضویت");
        normalText.setTypeface(typeface);
        normalText.setTextSize(15);
        // The centre title is hidden, so the text set above is never shown; the left title carries
        // the screen name instead.
        normalText.setVisibility(View.GONE);

        TextView righTitle, rightIcon, leftTitle, leftIcon;
        rightIcon = mCustomView.findViewById(R.id.textview_menu_right_icon);
        righTitle = mCustomView.findViewById(R.id.textView_menu_right_title);
        righTitle.setText(getResources().getString(R.string.back));
        righTitle.setTypeface(typeface);
        righTitle.setTextColor(Color.parseColor(theme.getActionBarTextColor()));
        rightIcon.setText(getResources().getString(R.string.material2_back));
        rightIcon.setTypeface(iconFont);
        rightIcon.setTextColor(Color.parseColor(theme.getActionBarTextColor()));

        LinearLayout linearLayout_right_icon = mCustomView.findViewById(R.id.linearLayout_right_icon);
        // Tapping anywhere in the right icon container, not only the icon, acts as the system back
        // button.
        linearLayout_right_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        leftTitle = (TextView) mCustomView.findViewById(R.id.textView_menu_left_title);
        leftTitle.setText(getResources().getString(R.string.changepass_title));
        leftTitle.setTypeface(typeface);
        leftTitle.setTextColor(Color.parseColor(theme.getActionBarTextColor()));
        leftIcon = (TextView) mCustomView.findViewById(R.id.textview_menu_left_icon);
        leftIcon.setText(getResources().getString(R.string.material2_person));
        leftIcon.setTypeface(iconFont);
        leftIcon.setTextColor(Color.parseColor(theme.getActionBarTextColor()));

        // Color.parseColor throws IllegalArgumentException if the theme returns a string it cannot
        // parse, so the theme colors must be valid color strings.
        mCustomView.setBackgroundColor(Color.parseColor(theme.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getActionBarBgColor())));
    }

    private void initViews() {
        typeface = theme.getFontTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");

        setupActionBar();

        mailEdit = findViewById(R.id.chengepas_edt_mail);
        mailEdit.setTypeface(typeface);
        TextInputLayout lay_mail = findViewById(R.id.chengepas_input_layout_mail);
        lay_mail.setTypeface(typeface);
        // The hint for the first field comes from SmsConfig built from the stored register-form
        // setting, so the label can change with that configuration.
        lay_mail.setHint(new SmsConfig(AppPrefs.getRegisterFrm(context)).getLoginFieldTitle(this));

        oldpasEdit = findViewById(R.id.chengepas_edt_pasold);
        oldpasEdit.setTypeface(typeface);

        TextInputLayout lay_oldpas = findViewById(R.id.chengepas_input_layout_pasold);
        lay_oldpas.setTypeface(typeface);

        newpasEdit = findViewById(R.id.chengepas_edt_pasnew);
        newpasEdit.setTypeface(typeface);

        TextInputLayout lay_newpas = findViewById(R.id.chengepas_input_layout_pasnew);
        lay_newpas.setTypeface(typeface);

        newpas2Edit = findViewById(R.id.chengepas_edt_pasnew2);
        newpas2Edit.setTypeface(typeface);

        TextInputLayout lay_newpas2 = findViewById(R.id.chengepas_input_layout_pasnew2);
        lay_newpas2.setTypeface(typeface);

        chengeBtnPass = findViewById(R.id.chengepas_btn_chengepas);
        chengeBtnPass.setTypeface(typeface);

        showpas = findViewById(R.id.chengepas_ch_showpas);
        showpas.setTypeface(typeface);

        // The web view is created in code and not added to the layout here; it loads the login URL
        // in the background after a successful change and reports back through the listener
        // callbacks.
        webView = new AdvancedWebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Registers this activity for AdvancedWebView.Listener callbacks, so onPageFinished below
        // runs when the login page finishes loading.
        webView.setListener(Act_ChengePass.this, this);

    }

    private void setListeners() {
        chengeBtnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure shows a toast, so an empty login
                // field is reported before an empty password. The new password itself may be any
                // non-empty string; the only other rule is that both new-password fields match
                // exactly.
                if (mailEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_ChengePass.this, "شماره همراه را وارد نمائید", Toast.LENGTH_SHORT).show();
                } else if (oldpasEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی را وارد کنید", Toast.LENGTH_SHORT).show();
                } else if (newpasEdit.getText().toString().equals("")) {
                    Toast.makeText(Act_ChengePass.this, "رمز جدید را وارد کنید", Toast.LENGTH_SHORT).show();
                } else if (!newpasEdit.getText().toString().equals(newpas2Edit.getText().toString())) {
                    Toast.makeText(Act_ChengePass.this, "رمز جدید و تکرار رمز جدید باید یکی باشد", Toast.LENGTH_SHORT).show();
                } else {
                    // The URL is built from the three entered values as typed, with no trimming,
                    // so spaces around the input are sent too.
                    HttpRequestTask httpRequestTask = new HttpRequestTask(Act_ChengePass.this, RegisterRequests.changePasswordUrl(mailEdit.getText().toString(), oldpasEdit.getText().toString(), newpasEdit.getText().toString()), true);
                    httpRequestTask._listener = new HttpRequestTask.ResponseListener() {
                        // Handles a reply together with a loading dialog: the dialog is dismissed
                        // first, then the trimmed body is compared, so a body of " 1\n" counts as
                        // "1". "-1" means the current password was rejected, and any other text,
                        // or an exception thrown while handling it, shows the generic server-error
                        // toast.
                        @Override
                        public void onResult(String results, int statusCode, LoadingDialog loadingDialog) {
                            loadingDialog.dismiss();
                            try {
                                if (results.trim().equals("-1")) {
                                    Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                                } else if (results.trim().equals("1")) {
                                    // The new password is written before the URL is built, so
                                    // reading pref_passlogin back on the next line returns the new
                                    // value, not the old one.
                                    prefs.putString(context, "pref_passlogin", newpasEdit.getText().toString());
                                    webView.loadUrl(ApiRequests.getLoginUrl(prefs.getString(getBaseContext(), "pref_userlogin", ""), prefs.getString(getBaseContext(), "pref_passlogin", "")));

                                } else {
                                    Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }

                        // Called on a failed request: the dialog is dismissed and a
                        // connection-error toast shown; ex may be null, hence the check before
                        // printing.
                        @Override
                        public void onError(Exception ex, int statusCode, LoadingDialog loadingDialog) {
                            loadingDialog.dismiss();
                            Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            if (ex != null)
                                ex.printStackTrace();
                        }


                        // The variant without a dialog handles "-1" the same way, but on "1" it
                        // shows the success toast, closes the screen and stores the password
                        // without loading the login page. Any other reply shows nothing.
                        @Override
                        public void onResult(String results, int statusCode) {
                            if (results.trim().equals("-1")) {
                                Toast.makeText(Act_ChengePass.this, "رمز عبور فعلی صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                            } else if (results.trim().equals("1")) {
                                Toast.makeText(Act_ChengePass.this, "تغییر رمز عبور با موفقیت", Toast.LENGTH_SHORT).show();
                                finish();
                                prefs.putString(context, "pref_passlogin", newpasEdit.getText().toString());
                            }
                        }

                        @Override
                        public void onError(Exception ex, int statusCode) {
                            Toast.makeText(Act_ChengePass.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            if (ex != null)
                                ex.printStackTrace();
                        }
                    };
                    httpRequestTask.execute();
                }
            }
        });

        // Switches all three password fields between masked and visible text, while the login
        // field stays as it is.
        showpas.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    oldpasEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newpasEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    newpas2Edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    oldpasEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    newpasEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    newpas2Edit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Changing the input type can reset a field's font, so the app typeface is applied
                // again after every toggle.
                oldpasEdit.setTypeface(typeface);
                newpasEdit.setTypeface(typeface);
                newpas2Edit.setTypeface(typeface);
            }
        });

    }

    /**
     * Colors the submit button with the action bar colors so it matches the bar set up in
     * setupActionBar.
     */
    private void applyTheme() {
        chengeBtnPass.setBackgroundColor(Color.parseColor(theme.getActionBarBgColor()));
        chengeBtnPass.setTextColor(Color.parseColor(theme.getActionBarTextColor()));

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    /**
     * Runs for any page the web view finishes; in this code it loads only the login URL after a
     * "1" reply, so this is where that path ends with the success toast and a return to the
     * previous screen.
     */
    @Override
    public void onPageFinished(String url) {
        Toast.makeText(this, "تغییر رمز عبور با موفقیت", Toast.LENGTH_SHORT).show();
        onBackPressed();
    }

    @Override
    public void onExternalPageRequest(String url) {


    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = Act_ChengePass.this;
        layoutHelper = new LayoutHelper(context);
        // The localized context replaces the activity, so AppConfig and later calls that use
        // context read resources in the app's chosen locale.
        context = layoutHelper.getLocalizedContext();
        theme = new AppConfig(context);

        // Status bar color and layout direction are set only on Lollipop and later, where these
        // window calls exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(theme.getActionBarBgColor()));
            int layoutDirection = layoutHelper.getLayoutDirection();
            getWindow().getDecorView().setLayoutDirection(layoutDirection);

        }

        // The layout must be set before initViews, since its findViewById calls return null
        // without it.
        setContentView(R.layout.act_chengepass);

        initViews();

        setListeners();

        applyTheme();

    }


}
