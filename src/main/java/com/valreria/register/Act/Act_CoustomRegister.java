package com.valreria.register.Act;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.mivanix.wp.R;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.WpApplication;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.custome.ImagePickerDialog;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.api.http.LoadingDialog;
import com.mivanix.wp.receiver.SmsReceiver;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.Act_Map;
import com.valreria.register.MultiSelectDialog;
import com.valreria.register.SingleSelectDialog;
import com.valreria.register.VerifyDialog;
import com.valreria.register.data.PaymentMeta;
import com.valreria.register.data.RegisterField;
import com.valreria.register.data.SmsConfig;
import com.valreria.register.http.HttpRequestTask;
import com.valreria.register.http.RegisterRequests;

import de.hdodenhof.circleimageview.CircleImageView;

import im.delight.android.webview.AdvancedWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_CoustomRegister extends AppCompatActivity implements AdvancedWebView.Listener {
    List<RegisterField> formFields = new ArrayList<RegisterField>();
    LinearLayout fieldContainer;
    ProgressBar progressBar;
    Button submitButton;
    PaymentMeta formData = new PaymentMeta();
    HashMap<String, EditText> locationInputs = new HashMap<String, EditText>();
    HashMap<String, LatLng> locationValues = new HashMap<String, LatLng>();
    public View pendingView;
    Typeface iconFont, textFont;
    Context context;
    AppConfig themeConfig;
    AppPrefs prefManager;
    AdvancedWebView webView;
    ScrollView scrollView;
    SmsConfig settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        registerReceiver(new SmsReceiver(), new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
        context = this;
        LayoutHelper layoutHelper = new LayoutHelper(context);
        context = layoutHelper.getLocalizedContext();
        themeConfig = new AppConfig(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(themeConfig.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        setContentView(R.layout.act_coustomregister);
        prefManager = new AppPrefs();
        initViews();
        setupSubmitButton();
        loadRegisterForm();
        applyThemeColors();
    }

    private String getFieldValue(String key) {
        return formData.getMetaString(key);
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        View view = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(view);
        ((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
        TextView title = (TextView) view.findViewById(R.id.textView_title_actionbar);
        title.setText("\u0639\u0636\u0648\u06cc\u062a");
        title.setTypeface(textFont);
        title.setTextSize(15f);
        title.setVisibility(View.GONE);
        // Right menu (back)
        TextView rightIcon = (TextView) view.findViewById(R.id.textview_menu_right_icon);
        TextView rightText = (TextView) view.findViewById(R.id.textView_menu_right_title);
        rightText.setText(getResources().getString(R.string.back));
        rightText.setTypeface(textFont);
        rightText.setTextColor(Color.parseColor(themeConfig.getActionBarTextColor()));
        rightIcon.setText(getResources().getString(R.string.material2_back));
        rightIcon.setTypeface(iconFont);
        rightIcon.setTextColor(Color.parseColor(themeConfig.getActionBarTextColor()));
        ((LinearLayout) view.findViewById(R.id.linearLayout_right_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Left menu (title)
        TextView leftIcon = (TextView) view.findViewById(R.id.textview_menu_left_icon);
        TextView leftText = (TextView) view.findViewById(R.id.textView_menu_left_title);
        leftText.setText(getResources().getString(R.string.register_title));
        leftText.setTypeface(textFont);
        leftText.setTextColor(Color.parseColor(themeConfig.getActionBarTextColor()));
        leftIcon.setText(getResources().getString(R.string.material2_addperson));
        leftIcon.setTypeface(iconFont);
        leftIcon.setTextColor(Color.parseColor(themeConfig.getActionBarTextColor()));
        // Colors
        view.setBackgroundColor(Color.parseColor(themeConfig.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeConfig.getActionBarBgColor())));
    }

    private void initViews() {
        textFont = themeConfig.getFontTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        setupActionBar();
        fieldContainer = (LinearLayout) findViewById(R.id.coustomregister_lnmain);
        progressBar = (ProgressBar) findViewById(R.id.coustomregister_pview);
        progressBar.setVisibility(View.VISIBLE);
        submitButton = (Button) findViewById(R.id.coustomregister_btn);
        submitButton.setTypeface(textFont);
        scrollView = (ScrollView) findViewById(R.id.scroll);
        webView = new AdvancedWebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setListener(this, this);
    }

    private void setupSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (RegisterField field : formFields) {
                    String fieldValue = getFieldValue(field.getName());
                    if (field.getName().trim().equals("user_email") && field.getDisplayOnRegister().trim().equals("0")) {
                        formData.removeMeta(field.getName());
                        formData.putMeta(field.getName(), getFieldValue("user_login") + RegisterField.normalizeUrl(ApiResponseParser.xorText(WpApplication.encodedLabel)));
                    }
                    if (field.getDisplayOnRegister().trim().equals("1")) {
                        if (field.getName().trim().equals("first_name")) {
                            formData.putMeta("billing_first_name", getFieldValue("first_name"));
                        }
                        if (field.getName().trim().equals("last_name")) {
                            formData.putMeta("billing_last_name", getFieldValue("last_name"));
                        }
                        if (fieldValue.equals("") && field.getRequired().trim().equals("1")) {
                            Toast.makeText(context, String.format("%s%s", field.getTitle(), " \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f."), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String resourceInvalid = getResources().getString(R.string.alarm_register_customer_invalid_meta);
                        if (field.getValidate().trim().equals(RegisterField.EMAIL_TYPE)) {
                            if (!fieldValue.equals("") && !RegisterField.isValidEmail(fieldValue)) {
                                resourceInvalid = resourceInvalid.replace("#", field.getTitle());
                                Toast.makeText(context, resourceInvalid, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else if (field.getValidate().trim().equals(RegisterField.PHONE_TYPE)) {
                            if (!fieldValue.equals("") && !RegisterField.isValidPhone(fieldValue)) {
                                resourceInvalid = resourceInvalid.replace("#", field.getTitle());
                                Toast.makeText(context, resourceInvalid, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } else {
                            continue;
                        }
                    }
                }
                if (settings != null && settings.isEnabled() == 1) {
                    new VerifyDialog(Act_CoustomRegister.this, new VerifyDialog.VerifyListener() {
                        @Override
                        public void onVerified() {
                            HttpTask httpTask = new HttpTask(Act_CoustomRegister.this, RegisterRequests.getRegisterUrl(), "POST");
                            httpTask.setParams(RegisterRequests.encodedParams(formData.getMeta()));
                            httpTask.setShowDialog(true);
                            httpTask.callback = new HttpTask.ResultCallback() {
                                @Override
                                public void onResult(Object tag, String response, int statusCode) {
                                    if (statusCode == HttpURLConnection.HTTP_OK) {
                                        try {
                                            JSONObject json = new JSONObject(response);
                                            JSONObject result = json.getJSONObject("result");
                                            if (result.getBoolean("status")) {
                                                AppPrefs.putString(context, "pref_infologin", result.toString());
                                                AppPrefs.putBoolean(context, "pref_islogin", true);
                                                AppPrefs.putString(context, "pref_passlogin", formData.getMeta().getString("user_pass"));
                                                AppPrefs.putString(context, "pref_userlogin", formData.getMeta().getString("user_login"));
                                                webView.loadUrl(ApiRequests.getLoginUrl(formData.getMeta().getString("user_login"), formData.getMeta().getString("user_pass")));
                                            }
                                            Toast.makeText(Act_CoustomRegister.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Object tag, Exception exc, int statusCode) {
                                    if (statusCode == 1000) {
                                        Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();

                                    }
                                }
                            };
                            httpTask.execute();
                        }
                    }, formData.getMetaString(settings.getField())).show();
                } else {
                    HttpTask httpTask = new HttpTask(Act_CoustomRegister.this, RegisterRequests.getRegisterUrl(), "POST");
                    httpTask.setParams(RegisterRequests.encodedParams(formData.getMeta()));
                    httpTask.setShowDialog(true);
                    httpTask.callback = new HttpTask.ResultCallback() {
                        @Override
                        public void onResult(Object tag, String response, int statusCode) {
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                try {
                                    JSONObject json = new JSONObject(response);
                                    JSONObject result = json.getJSONObject("result");
                                    if (result.getBoolean("status")) {
                                        AppPrefs.putString(context, "pref_infologin", result.toString());
                                        AppPrefs.putBoolean(context, "pref_islogin", true);
                                        AppPrefs.putString(context, "pref_passlogin", formData.getMeta().getString("user_pass"));
                                        AppPrefs.putString(context, "pref_userlogin", formData.getMeta().getString("user_login"));
                                        webView.loadUrl(ApiRequests.getLoginUrl(formData.getMeta().getString("user_login"), formData.getMeta().getString("user_pass")));
                                    }
                                    Toast.makeText(Act_CoustomRegister.this, result.getString("msg"), Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                    Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onError(Object tag, Exception exc, int statusCode) {
                            if (statusCode == 1000) {
                                Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();

                            }
                        }
                    };
                    httpTask.execute();
                }
            }
        });
    }

    private void loadRegisterForm() {
        HttpRequestTask httpRequestTask = new HttpRequestTask(context, RegisterRequests.getRegisterFormUrl(), false);
        httpRequestTask.setListener(new HttpRequestTask.ResponseListener() {
            @Override
            public void onResult(String response, int statusCode) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    formFields = RegisterField.parseList(json.getJSONArray("register_form"));
                    settings = new SmsConfig(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();

                }
                for (final RegisterField field : formFields) {
                    try {
                        if (field.getName().trim().equals("billing_country")) {
                            if (!field.getDefaultValue().trim().equals("")) {
                                formData.putMeta(field.getName(), field.getDefaultValue());
                            } else {
                                formData.putMeta(field.getName(), "IR");
                            }
                        } else if (field.getName().trim().equals("billing_state")) {
                            if (!field.getDefaultValue().trim().equals("")) {
                                formData.putMeta(field.getName(), field.getDefaultValue());
                            } else {
                                addSelectField(field);
                            }
                        } else if (field.getName().trim().equals("user_email")) {
                            if (field.getDisplayOnRegister().trim().equals("1")) {
                                addSingleLineField(field);
                            } else {
                                formData.putMeta(field.getName(), "-1");
                            }
                        } else if (field.getType().equals("text")) {
                            addSingleLineField(field);
                        } else if (field.getType().equals("paragraph")) {
                            addMultiLineField(field);
                        } else if (field.getType().equals("radio_button")) {
                            addSelectField(field);
                        } else if (field.getType().equals("list")) {
                            addSelectField(field);
                        } else if (field.getType().equals("chack_box")) {
                            addSelectField(field);
                        } else if (field.getType().equals("map")) {
                            addLocationField(field);
                        } else if (field.getType().equals("file")) {
                            addUploadField(field);
                        }
                    } catch (Exception e) {

                    }
                }
                new Handler().postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }, 100L);
            }

            @Override
            public void onError(Exception exc, int errorCode) {
                Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.no_plugin_installed), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onResult(String response, int successCode, LoadingDialog loadingDialog) {
            }

            @Override
            public void onError(Exception exc, int errorCode, LoadingDialog loadingDialog) {
            }
        });
        httpRequestTask.execute();
    }

    private void applyThemeColors() {
        submitButton.setBackgroundColor(Color.parseColor(themeConfig.getActionBarBgColor()));
        submitButton.setTextColor(Color.parseColor(themeConfig.getActionBarTextColor()));
    }

    public void addSingleLineField(final RegisterField field) {
        this.formData.putMeta(field.getName(), field.getDefaultValue());
        if (!field.getDisplayOnRegister().trim().equals("1")) {
            return;
        }
        View root = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);
        TextInputLayout textLayout = (TextInputLayout) root.findViewById(R.id.inp);
        textLayout.setTypeface(this.textFont);
        textLayout.setHint(field.getTitle());
        EditText edt = (EditText) root.findViewById(R.id.edt);
        edt.setTypeface(this.textFont);
        TextView txtreq = (TextView) root.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1"))
            txtreq.setVisibility(View.VISIBLE);
        else
            txtreq.setVisibility(View.GONE);
        edt.setText(field.getDefaultValue());
        edt.setInputType(RegisterField.toInputType(field.getValidate()));
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Act_CoustomRegister.this.formData.removeMeta(field.getName());
                Act_CoustomRegister.this.formData.putMeta(field.getName(), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        if (field.getActive().trim().equals("1")) {
            edt.setEnabled(true);
        } else {
            edt.setEnabled(false);
        }
        fieldContainer.addView(root);
    }

    public void addSelectField(RegisterField registerField) {
        View root = getLayoutInflater().inflate(R.layout.lay_textview, null);
        TextView txt = (TextView) root.findViewById(R.id.txt_value);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        txt.setTypeface(this.textFont);
        txt.setTextColor(Color.BLACK);
        txt.setTag(registerField);
        if (registerField.getDefaultValue().trim().equals("")) {
            txt.setText(registerField.getTitle());
            formData.putMeta(registerField.getName(), "");
        } else {
            txt.setText(registerField.getDefaultValue());
            formData.putMeta(registerField.getName(), registerField.getDefaultValue());
        }
        if (!registerField.getDisplayOnRegister().trim().equals("1")) {
            return;
        }
        TextView txtreq = (TextView) root.findViewById(R.id.txtreq);
        if (registerField.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }
        if (registerField.getActive().trim().equals("1")) {
            txt.setEnabled(true);
        } else {
            txt.setEnabled(false);
        }
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RegisterField field = (RegisterField) view.getTag();
                switch (field.getType()) {
                    case "list":
                    case "radio_button":
                        if (!field.getName().equals("billing_state")) {
                            Act_CoustomRegister.this.showSingleSelect(field, view);
                            return;
                        }
                        return;
                    case "chack_box":
                        Act_CoustomRegister.this.showMultiSelect(field, view);
                        return;
                    default:
                        if (field.getName().equals("billing_state")) {
                            return;
                        }
                        return;
                }
            }
        });
        fieldContainer.addView(root);
    }

    public void addUploadField(final RegisterField field) {
        View root = getLayoutInflater().inflate(R.layout.lay_upload, null);
        TextView btn = (TextView) root.findViewById(R.id.btn);
        btn.setTypeface(this.textFont);
        btn.setText(field.getTitle());
        CircleImageView image = (CircleImageView) root.findViewById(R.id.img);
        image.setBorderColor(Color.parseColor(themeConfig.getActionBarBgColor()));
        image.setBorderWidth(3);
        if (!field.getDisplayOnRegister().trim().equals("1")) {
            return;
        }
        TextView txtreq = (TextView) root.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }
        root.setTag(field);
        image.setTag(root);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View rootView = (View) view.getTag();
                pendingView = rootView;
                new ImagePickerDialog(Act_CoustomRegister.this, new ImagePickerDialog.ImageSourceListener() {
                    @Override
                    public void onCamera() {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra("frm_name", field.getName());
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(takePictureIntent, 1);
                        }
                    }

                    @Override
                    public void onGallery() {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        pickPhoto.putExtra("frm_name", field.getName());
                        startActivityForResult(pickPhoto, 2);
                    }
                }).show();
            }
        });
        fieldContainer.addView(root);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            this.locationInputs.get(data.getExtras().getString("name_meta")).setText(String.valueOf(data.getExtras().getString("name_street")));
            this.locationValues.put(data.getExtras().getString("name_meta"), new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));
            this.formData.removeMeta(data.getExtras().getString("name_meta"));
            this.formData.putMeta(data.getExtras().getString("name_meta"), String.format("%s , %s", String.valueOf(data.getExtras().getDouble("lat")), String.valueOf(data.getExtras().getDouble("lng"))));
            return;
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            RegisterField field = (RegisterField) this.pendingView.getTag();
            this.formData.removeMeta(field.getName());
            if (!(data == null || data.getExtras() == null)) {
                field.image = (Bitmap) data.getExtras().get("data");
            }
            field.image = scaleBitmap(field.image, 700);
            ((ImageView) this.pendingView.findViewById(R.id.img)).setImageBitmap(field.image);
            ((AppCompatImageView) this.pendingView.findViewById(R.id.img_cheake)).setVisibility(View.GONE);
            uploadImage(field, this.pendingView.findViewById(R.id.img_cheake));
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            RegisterField field = (RegisterField) this.pendingView.getTag();
            this.formData.removeMeta(field.getName());
            try {
                field.image = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
                field.image = null;
            }
            if (field.image == null) {
                Toast.makeText(context, getResources().getString(R.string.image_read_error), Toast.LENGTH_SHORT).show();
                return;
            }
            field.image = scaleBitmap(field.image, 700);
            ((ImageView) this.pendingView.findViewById(R.id.img)).setImageBitmap(field.image);
            ((AppCompatImageView) this.pendingView.findViewById(R.id.img_cheake)).setVisibility(View.GONE);
            uploadImage(field, this.pendingView.findViewById(R.id.img_cheake));
        }
    }

    @Override // android.app.Activity
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onExternalPageRequest(String url) {
    }

    @Override
    public void onPageFinished(String url) {

        setResult(3, getIntent());
        onBackPressed();
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
    }

    public void addMultiLineField(final RegisterField field) {
        formData.putMeta(field.getName(), field.getDefaultValue());
        if (!field.getDisplayOnRegister().trim().equals("1")) {
            return;
        }
        View root = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);
        TextInputLayout textLayout = (TextInputLayout) root.findViewById(R.id.inp);
        textLayout.setTypeface(this.textFont);
        textLayout.setHint(field.getTitle());
        EditText edt = (EditText) root.findViewById(R.id.edt);
        edt.setTypeface(this.textFont);
        TextView txtreq = (TextView) root.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1"))
            txtreq.setVisibility(View.VISIBLE);
        else
            txtreq.setVisibility(View.GONE);
        edt.setText(field.getDefaultValue());
        edt.setInputType(RegisterField.toInputType(field.getValidate()));
        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formData.removeMeta(field.getName());
                formData.putMeta(field.getName(), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override //android.text.TextWatcher
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        if (field.getActive().trim().equals("1")) {
            edt.setEnabled(true);
        } else {
            edt.setEnabled(false);
        }
        fieldContainer.addView(root);
    }

    public void addLocationField(final RegisterField field) {
        View root = getLayoutInflater().inflate(R.layout.lay_location, null);
        TextInputLayout textLayout = (TextInputLayout) root.findViewById(R.id.lay_location_inp_map);
        textLayout.setTypeface(textFont);
        textLayout.setHint(field.getTitle());
        EditText edt = (EditText) root.findViewById(R.id.lay_location_edt_map);
        edt.setTypeface(textFont);
        edt.setEnabled(false);
        if (field.getDefaultValue().trim().equals("")) {
            formData.putMeta(field.getName(), "");
        } else {
            formData.putMeta(field.getName(), field.getDefaultValue());
        }
        if (!field.getDisplayOnRegister().trim().equals("1")) {
            return;
        }
        TextView txtreq = (TextView) root.findViewById(R.id.txtreq_map);
        if (field.getRequired().equals("1")) {
            txtreq.setVisibility(View.VISIBLE);
        } else {
            txtreq.setVisibility(View.GONE);
        }
        Button btn = (Button) root.findViewById(R.id.lay_location_btn_map);
        btn.setTypeface(this.textFont);
        btn.setBackgroundColor(Color.parseColor(this.themeConfig.getActionBarBgColor()));
        btn.setTextColor(Color.parseColor(this.themeConfig.getActionBarTextColor()));
        this.locationInputs.put(field.getName(), edt);
        this.locationValues.put(field.getName(), null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Act_CoustomRegister.this.locationValues.get(field.getName()) != null) {
                    Intent intent = new Intent(Act_CoustomRegister.this, Act_Map.class);
                    intent.putExtra("lat", Act_CoustomRegister.this.locationValues.get(field.getName()).latitude);
                    intent.putExtra("lng", Act_CoustomRegister.this.locationValues.get(field.getName()).longitude);
                    intent.putExtra("name_meta", field.getName());
                    Act_CoustomRegister.this.startActivityForResult(intent, 2);
                    return;
                }
                Intent intent = new Intent(Act_CoustomRegister.this, Act_Map.class);
                intent.putExtra("lat", Double.valueOf(0.0d));
                intent.putExtra("lng", Double.valueOf(0.0d));
                intent.putExtra("name_meta", field.getName());
                Act_CoustomRegister.this.startActivityForResult(intent, 2);
            }
        });
        if (field.getActive().trim().equals("1")) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
        fieldContainer.addView(root);
    }

    public void showSingleSelect(final RegisterField field, final View v) {
        new SingleSelectDialog(this, field.getTitle(), "\u0627\u0646\u062a\u062e\u0627\u0628", "\u0627\u0646\u0635\u0631\u0627\u0641", RegisterField.parseValues(field.getValues()), new SingleSelectDialog.SingleSelectListener() {
            @Override
            public void onSelect(String s) {
                if (s.equals("")) {
                    ((TextView) v).setText(field.getTitle());
                } else {
                    ((TextView) v).setText(s);
                }
                Act_CoustomRegister.this.formData.removeMeta(field.getName());
                Act_CoustomRegister.this.formData.putMeta(field.getName(), s);
            }

            @Override
            public void onCancel() {
            }
        }, ((TextView) v).getText().toString()).show(getFragmentManager(), null);
    }

    public void showMultiSelect(final RegisterField field, final View v) {
        new MultiSelectDialog(this, field.getTitle(), "\u0627\u0646\u062a\u062e\u0627\u0628", "\u0627\u0646\u0635\u0631\u0627\u0641", RegisterField.parseValues(field.getValues()), new MultiSelectDialog.MultiSelectListener() {
            @Override
            public void onConfirm(List<String> selectedIds) {
                JSONArray selectedValues = new JSONArray();
                String result = "";
                for (String item : selectedIds) {
                    result = result + item + ",";
                    selectedValues.put(item);
                }
                formData.removeMeta(field.getName());
                if (result.length() > 0) {
                    result = result.substring(0, result.length() - 1);
                    ((TextView) v).setText(result);
                } else {
                    ((TextView) v).setText("\u0627\u0646\u062a\u062e\u0627\u0628");
                }
                formData.putMeta(field.getName(), selectedValues);
            }

            @Override
            public void onCancel() {
            }
        }, ((TextView) v).getText().toString()).show(getFragmentManager(), null);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        int wantedHeight = wantedWidth;
        if (ratio > 1.0f) {
            wantedHeight = (int) (wantedWidth / ratio);
        } else {
            wantedWidth = (int) (wantedWidth * ratio);

        }
        return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
    }

    public static String toBase64(Bitmap bitmap) {
        try {
            ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayBitmapStream);
            byte[] b = byteArrayBitmapStream.toByteArray();
            return Base64.encodeToString(b, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private void uploadImage(final RegisterField field, final View imgcheake) {
        HttpTask httpTask = new HttpTask(context, RegisterRequests.getUploadUrl(), "POST");
        httpTask.setParams(RegisterRequests.imageParams(field.image));
        httpTask.setTag(imgcheake);
        httpTask.setShowDialog(true);
        httpTask.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object tag, String output, int statusCode) {
                Log.i("place", "result<>" + output);
                try {
                    JSONObject json = new JSONObject(output);
                    if (json.getBoolean("status")) {
                        Act_CoustomRegister.this.formData.removeMeta(field.getName());
                        Act_CoustomRegister.this.formData.putMeta(field.getName(), json.getString("url"));
                        imgcheake.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(Act_CoustomRegister.this.context, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Act_CoustomRegister.this.context, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onError(Object tag, Exception ex, int statusCode) {
                if (statusCode == 1000) {
                    Toast.makeText(Act_CoustomRegister.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(statusCode), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();

                }
            }
        };
        httpTask.execute();
    }
}
