/*
 * Login screen that signs a user in either with an identifier and password or with a Google
 * account, and also opens password recovery and registration. Both sign-in paths expect server
 * JSON whose "error" field is 1 on success, save the login data in AppPrefs, and then load the
 * site login URL in an AdvancedWebView created in code. That page's onPageFinished reports success
 * with result 3 and closes the activity. onCreate must run its steps in order: layout, Google
 * client, initViews, setClickListeners, applyTheme. onResume closes the screen whenever the saved
 * login flag is already true.
 */
package com.valreria.register.Act;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.api.http.LoadingDialog;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.data.SmsConfig;
import com.valreria.register.http.HttpRequestTask;
import com.valreria.register.http.RegisterRequests;
import com.valreria.register.signin.GoogleSignInHandler;

import im.delight.android.webview.AdvancedWebView;

import org.json.JSONObject;

public class Login extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * Request code for the Google sign-in intent; onActivityResult sends results that carry it to
     * handleSignInResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * This is compared against the result code, not the request code, of other returning
     * activities. A child that finishes with 9002 makes this screen close too.
     */
    private static final int RC_LOGIN = 9002;

    TextView forgetPasswordText,loginText,newAccountText;
    TextView backButton,mailIcon,lockIcon;
    EditText mailEdit,passwordEdit;
    LinearLayout newAccountButton,loginButton,separator2;
    TextView orText;

    LayoutHelper layoutHelper;
    RelativeLayout mainContent;

    Typeface fontAwesome,materialFont,appFont;
    AppConfig appSettings;
    String title="";

    Context context;
    AppPrefs prefs;
    AdvancedWebView webView;
    LinearLayout separator1;
    /**
     * Only the Google path sets this flag. It tells onPageFinished that a LoadingDialog was left
     * open on the web view's tag and must be dismissed.
     */
    boolean googleLogin =false;
    GoogleSignInClient googleSignInClient;
    /**
     * Copied from the "new_registered" field of a successful Google login response.
     */
    int newRegistered;


    /**
     * Reached when the login URL loaded into webView finishes. In this class that URL is loaded
     * only by the two success paths, so this is where a login completes. The Google path keeps its
     * progress dialog open until this point. Result code 3, with the original intent, goes back to
     * the caller before the screen closes.
     */
    @Override
    public void onPageFinished(String urlNewPage)

    {
        if (googleLogin){
            LoadingDialog loadingDialog= (LoadingDialog) webView.getTag();
            loadingDialog.dismiss();
        }
        Toast.makeText(
                this, getResources().getString(R.string.alarm_async_LoginCustomer_valid_user),
                Toast.LENGTH_SHORT).show();
        setResult(3, getIntent());
        onBackPressed();

    }
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onExternalPageRequest(String url) {


    }


    /**
     * The remaining AdvancedWebView callbacks do nothing here, so only onPageFinished affects the
     * screen.
     */
    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
          }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    /**
     * Looks up and styles every view. It must run after setContentView and before
     * setClickListeners and applyTheme, which read the fields set here. The back, mail and lock
     * labels show glyphs from the two asset fonts, while the text fields use the app font.
     */
    void initViews(){
        appFont=appSettings.getFontTypeface();
        fontAwesome=Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        materialFont=Typeface.createFromAsset(getAssets(), "font/material.ttf");
        mainContent=(RelativeLayout)findViewById(R.id.main_content);
        backButton=(TextView)findViewById(R.id.textview_back);
        backButton.setTypeface(materialFont);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mailIcon=(TextView)findViewById(R.id.login_mail);
        lockIcon=(TextView)findViewById(R.id.login_lock);
        mailIcon.setTypeface(fontAwesome);
        lockIcon.setTypeface(fontAwesome);

        mailEdit =(EditText)findViewById(R.id.edt_mail);
        mailEdit.setTypeface(appFont);
        // The hint comes from the saved registration settings, so this field takes whatever login
        // identifier those settings name. The forgot-password dialog uses the same title.
        mailEdit.setHint(new SmsConfig(AppPrefs.getRegisterFrm(this)).getLoginFieldTitle(this));

        passwordEdit =(EditText)findViewById(R.id.edt_pas);
        passwordEdit.setTypeface(appFont);

        loginButton=(LinearLayout)findViewById(R.id.btn_login);
        loginText=(TextView)findViewById(R.id.txt_login);
        loginText.setTypeface(appFont);

        newAccountButton=(LinearLayout)findViewById(R.id.btn_new_account);
        newAccountText=(TextView)findViewById(R.id.txt_new);
        newAccountText.setTypeface(appFont);

        forgetPasswordText =(TextView)findViewById(R.id.login_txt_forgetpas);
        forgetPasswordText.setTypeface(appFont);
        
        // Built in code rather than taken from the layout. It is used only to load the site login
        // URL after the server accepts the credentials. Registering this activity as its listener
        // is how onPageFinished gets called.
        webView=new AdvancedWebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setListener(this, this);
        separator1=(LinearLayout)findViewById(R.id.sep1);
        separator2=(LinearLayout)findViewById(R.id.sep2);
        orText=(TextView)findViewById(R.id.or);
        orText.setTypeface(appFont);

    }

    /**
     * Builds the Google client, which requests an ID token for the given web client id plus the
     * email address. It also saves that id in AppConfig under "woo2app_googleloginkey". onCreate
     * calls this inside a try block, so a failure here is only logged.
     */
    private void configureGoogleSignIn() {
        // Request an ID token and the user's email address.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        appSettings.setValue(
                "woo2app_googleloginkey","YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com");
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    /**
     * Wires the four actions of the screen: Google sign-in, forgot password, new account and form
     * login. It reads the views set by initViews, and the Google button uses the client from
     * configureGoogleSignIn.
     */
    private void setClickListeners(){
        findViewById(R.id.btn_google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signed-in account comes back in onActivityResult (RC_SIGN_IN).
                startActivityForResult(googleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only collects the identifier. This listener chooses the request from
                // the SMS setting and closes the dialog itself once the server reports success,
                // leaving it open on errors so the user can try again.
                ForgetPasswordDialog cdd = new ForgetPasswordDialog(Login.this,new ForgetPasswordDialog.ForgetPasswordListener() {
                    @Override
                    public void onSubmit(String email, final ForgetPasswordDialog dialog) {
                        // 1 means the password is sent by SMS
                        if (new SmsConfig(AppPrefs.getRegisterFrm(getBaseContext())).isEnabled() != 1){
                            // Non-SMS recovery answers in plain text. "1" means success, "-1"
                            // means the identifier is not registered, and anything else is a
                            // server error. Responses are trimmed first, so "1\n" still counts as
                            // success.
                            HttpRequestTask frgpasstask = new HttpRequestTask(Login.this, RegisterRequests.forgetPasswordUrl(email), true);
                            frgpasstask._listener = new HttpRequestTask.ResponseListener() {
                                @Override
                                public void onError(Exception e, int status, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception e, int status) {
                                    Toast.makeText(Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onResult(String result, int status, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    SmsConfig smsconfig = new SmsConfig(AppPrefs.getRegisterFrm(getBaseContext()));
                                    try {
                                        if (result.trim().equals("-1")) {
                                            // Shows the configured login field title followed by a
                                            // fixed message.
                                            Toast.makeText(Login.this, String.format("%s %s", smsconfig.getLoginFieldTitle(Login.this), "ثبت نمی باشد."), Toast.LENGTH_SHORT).show();
                                        } else if (result.trim().equals("1")) {
                                            // The SMS setting is read again here, and the success
                                            // message depends on it.
                                            if (smsconfig.isEnabled()==1)
                                                Toast.makeText(Login.this,  "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            else
                                                Toast.makeText(Login.this,  "ایمیل خود را بررسی کنید.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        Toast.makeText(Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }

                                }

                                // On this path the variant without a LoadingDialog is empty, so
                                // such a response shows nothing.
                                @Override
                                public void onResult(String result, int status) {

                                }
                            };
                            frgpasstask.execute();
                        }else {
                            // With SMS enabled the generate-password request is used, and its two
                            // result variants expect different formats.
                            HttpRequestTask frgpasstask = new HttpRequestTask(Login.this, RegisterRequests.generatePasswordUrl(email), true);
                            frgpasstask._listener = new HttpRequestTask.ResponseListener() {
                                @Override
                                public void onResult(String result, int status, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    try {

                                        // Expects JSON such as {"result":{"status":true}}. When
                                        // status is false, the server's "msg" text is shown as is.
                                        // A missing key or a non-JSON body throws and ends in the
                                        // server error toast below.
                                        JSONObject responseObj= new JSONObject(result).getJSONObject("result");
                                        if (responseObj.getBoolean("status")) {
                                            Toast.makeText(Login.this,  "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }else {
                                            Toast.makeText(Login.this, responseObj.getString("msg"), Toast.LENGTH_SHORT).show();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onResult(String result, int status) {
                                    // This variant expects plain text instead. "-1" shows a fixed
                                    // message, and "1" reports success and closes the dialog.
                                    try {
                                        if (result.trim().equals("-1")) {
                                            Toast.makeText(Login.this, "شماره همراه صحیح نمی باشد", Toast.LENGTH_SHORT).show();
                                        } else if (result.trim().equals("1")) {
                                            Toast.makeText(Login.this,  "رمز عبور پیامک شد.", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception ex) {
                                        Toast.makeText(Login.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onError(Exception e, int status, LoadingDialog loadingDialog) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(Exception e, int status) {
                                    Toast.makeText(Login.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                }
                            };
                            frgpasstask.execute();
                        }

                    }
                });
                cdd.show();
            }
        });
        newAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Registration starts with request code 4. On return, onActivityResult closes this
               // screen if registration finished with result code 9002, and onResume closes it if
               // the login flag was set.
               Intent register=new Intent(Login.this,Act_CoustomRegister.class);
               startActivityForResult(register,4);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are checked in order, so when both are empty only the identifier
                // message appears. Text made only of spaces passes this check.
                if ( mailEdit.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.alarm_register_customer_username),
                            Toast.LENGTH_SHORT).show();
                }else if ( passwordEdit.getText().toString().equals("")){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.alarm_register_customer_password),
                            Toast.LENGTH_SHORT).show();
                }else {
                    // Form login posts the identifier and password to the login form URL and uses
                    // the task's own progress dialog.
                    HttpTask task=new HttpTask(Login.this, RegisterRequests.getLoginFormUrl(),"POST");
                    task.setParams(RegisterRequests.loginParams(mailEdit.getText().toString(),passwordEdit.getText().toString()));
                    task.setShowDialog(true);
                    task.callback=new HttpTask.ResultCallback() {
                        @Override
                        public void onError(Object sender, Exception e, int ErrorCode) {
                            // Error code 1000 is shown as a connection error. Any other code is
                            // shown with the internet error text; for example, 500 becomes "500 "
                            // followed by that text.
                            if (ErrorCode==1000){
                                Toast.makeText(Login.this, getResources().getString(R.string.ErrorConnection)
                                        , Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(context, String.format("%s %s", String.valueOf(ErrorCode)
                                        , getResources().getString(R.string.internet_error))
                                        , Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onResult(Object sender, String result, int ResponseCode) {
                            // Only HTTP 200 is parsed; any other status gets the same
                            // code-plus-text toast as the error path.
                            switch (ResponseCode){
                                case 200:
                                    try {
                                        JSONObject jsonObject=new JSONObject(result);
                                        // An "error" value of 1 means success. The raw response,
                                        // the login flag, the typed password and the identifier
                                        // are all saved before the web view loads the login URL,
                                        // so the flag is already set while the page loads.
                                        if(jsonObject.getInt("error")==1) {
                                            AppPrefs.putString(context, "pref_infologin", result);
                                            AppPrefs.putBoolean(context, "pref_islogin", true);
                                            AppPrefs.putString(context, "pref_passlogin",
                                                    passwordEdit.getText().toString());
                                            AppPrefs.putString(context, "pref_userlogin",
                                                    mailEdit.getText().toString());
                                            webView.loadUrl(ApiRequests.getLoginUrl(
                                                    mailEdit.getText().toString()
                                                    , passwordEdit.getText().toString()));
                                        }
                                        else {
                                            // -2 and -3 select the ivalid_user and invalid_pass
                                            // messages; any other value is treated as a server
                                            // error.
                                            if(jsonObject.getInt("error")==-2){
                                                Toast.makeText(Login.this,
                                                        getResources().
                                                                getString(R.string.alarm_async_LoginCustomer_ivalid_user),
                                                        Toast.LENGTH_SHORT).show();
                                            }else if (jsonObject.getInt("error")==-3){
                                                Toast.makeText(Login.this,
                                                        getResources().
                                                                getString(R.string.alarm_async_LoginCustomer_invalid_pass),
                                                        Toast.LENGTH_SHORT).show();
                                            } else{
                                                Toast.makeText(Login.this,
                                                        getResources().
                                                                getString(R.string.server_error),
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A body that is not JSON, or that lacks "error", ends
                                        // here with the parse error message.
                                        Toast.makeText(Login.this,
                                                getResources().
                                                        getString(R.string.error_parsjson),
                                                Toast.LENGTH_SHORT).show();
                                        e.printStackTrace();
                                    }

                                    break;
                                default:
                                    Toast.makeText(Login.this,
                                            String.format("%s %s", String.valueOf(ResponseCode)
                                                    , getResources().getString(R.string.internet_error))
                                            , Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    };
                    task.execute();
                }
            }
        });
    }

    /**
     * Colors come from AppConfig as strings and go through Color.parseColor, which throws on a
     * malformed value. The forgot-password link uses the action bar background color as its text
     * color. This method needs title, set in onCreate, and the views from initViews.
     */
    private void applyTheme(){
        mainContent.setBackgroundColor(Color.parseColor(appSettings.getMainBgColor()));

        backButton.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));

        forgetPasswordText.setTextColor(Color.parseColor(appSettings.getActionBarBgColor()));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_act_f);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        toolbar.setBackgroundColor(Color.parseColor(appSettings.getActionBarBgColor()));
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title_act_f);
        toolbar_title.setText(title);
        toolbar_title.setTextColor(Color.parseColor(appSettings.getActionBarTextColor()));
        toolbar_title.setTypeface(appFont);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        layoutHelper =new LayoutHelper(this);
        // The localized context from LayoutHelper feeds AppConfig and the AppPrefs writes in the
        // callbacks. getResources() below still uses the activity's own resources.
        context=layoutHelper.getLocalizedContext();

        prefs=new AppPrefs();

        appSettings=new AppConfig(context);
        title= getResources().getString(R.string.str_login_title);

        // Both window calls are made only on API 21 and above, so older devices keep the default
        // status bar and layout direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(appSettings.getActionBarBgColor()));

            this.getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.activity_login);
        try {
            configureGoogleSignIn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        setClickListeners();
        applyTheme();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen whenever the saved login flag is true. That covers a first start by a
        // user who is already logged in, and a return from another screen that set the flag.
        if (AppPrefs.getBoolean(getBaseContext(), "pref_islogin", false)) {

            onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Google results are routed by request code. For every other request, only a result code
        // of 9002 closes this screen.
        if (requestCode == RC_SIGN_IN) {

            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        else if (resultCode == RC_LOGIN) {
            onBackPressed();
        }


    }
    /**
     * A null account does nothing. Otherwise the handler gets the account and a callback, and
     * retryLogin starts its work. The callback receives the response text and a LoadingDialog that
     * is still open.
     */
    private void handleSignInAccount(GoogleSignInAccount account) {
        if (account != null) {
            GoogleSignInHandler googleSignInHandler = new GoogleSignInHandler(this, account, true, new GoogleSignInHandler.LoginCallback() {
                @Override
                public void onLoginResultWithAccount(String result, LoadingDialog loadingDialog, GoogleSignInAccount signedInAccount) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On success the same prefs as the form login are saved, with the Google
                        // account id stored as the password. A Google flag is also saved, along
                        // with the photo URL, or an empty string when there is none. The id is
                        // also sent as the password in the login URL.
                        if (jsonObject.getInt("error") == 1) {
                            AppPrefs.putString(context, "pref_infologin", result);
                            AppPrefs.putBoolean(context, "pref_islogin", true);
                            AppPrefs.putString(context, "pref_passlogin", signedInAccount.getId());
                            AppPrefs.putString(context, "pref_userlogin", signedInAccount.getEmail());
                            AppPrefs.putBoolean(context, "pref_is_logingoogle", true);
                            AppPrefs.putString(context, "pref_urlpicgoogle",
                                    signedInAccount.getPhotoUrl() != null ? signedInAccount.getPhotoUrl().toString() : "");

                            googleLogin = true;
                            // The response must also carry "new_registered". Without it, the catch
                            // below dismisses the dialog and shows the server error.
                            newRegistered = jsonObject.getInt("new_registered");
                            // The dialog is stored on the web view tag so that onPageFinished can
                            // dismiss it once the login URL has loaded.
                            webView.setTag(loadingDialog);
                            webView.loadUrl(ApiRequests.getLoginUrl(
                                    signedInAccount.getEmail()
                                    , signedInAccount.getId()));
                        } else {
                            // Each failure branch dismisses the dialog itself, because
                            // onPageFinished does not run for these cases.
                            if (jsonObject.getInt("error") == -2) {
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.alarm_async_LoginCustomer_ivalid_user), Toast.LENGTH_SHORT).show();
                            } else if (jsonObject.getInt("error") == -3) {
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.alarm_async_LoginCustomer_invalid_pass), Toast.LENGTH_SHORT).show();
                            } else {
                                loadingDialog.dismiss();
                                Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (Exception e) {
                        loadingDialog.dismiss();

                        Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoginResult(String result, LoadingDialog dialog) {

                    // This variant only closes the dialog and shows no message.
                    dialog.dismiss();
                }
            });
            googleSignInHandler.retryLogin();
        }
    }
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in did not succeed. The failure is logged
            // with its message and a fixed toast is shown.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            handleSignInAccount(account);
        } catch (ApiException e) {
            Log.w("Place", "signInResult:failed code=" + e.getMessage());
            Toast.makeText(getApplicationContext(), "خطا در لاگین گوگل", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Every close in this class goes through here, so each exit plays the same slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
