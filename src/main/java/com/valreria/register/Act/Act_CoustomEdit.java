/*
 * Shows the signed-in customer's profile as an editable form and posts the changes back to the
 * server. The saved profile is read from the pref_infologin preference into userInfo. The form's
 * field list is downloaded, and each entry becomes a text, select, location or image-upload row.
 * Every row writes its current value into the shared meta map. The map picker and the camera or
 * gallery pick return through onActivityResult, and a picked image is uploaded at once so that
 * meta holds its returned URL. On submit, the displayed fields are checked, meta is posted, and on
 * success the returned profile replaces the stored one.
 */
package com.valreria.register.Act;

import android.content.Context;
import android.content.Intent;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.custome.ImagePickerDialog;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.api.http.LoadingDialog;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.Act_Map;
import com.valreria.register.MultiSelectDialog;
import com.valreria.register.SingleSelectDialog;
import com.valreria.register.data.PaymentMeta;
import com.valreria.register.data.RegisterField;
import com.valreria.register.http.HttpRequestTask;
import com.valreria.register.http.RegisterRequests;

import de.hdodenhof.circleimageview.CircleImageView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Act_CoustomEdit extends AppCompatActivity {

    AppConfig appConfig;
    AppPrefs prefManager;
    /**
     * Set in onCreate to the localized context from LayoutHelper rather than the activity itself,
     * and then used for toasts, preferences and HTTP tasks.
     */
    Context context;

    /**
     * Starts empty and is replaced only when the form download parses, so until then the submit
     * loop has no fields to check.
     */
    List<RegisterField> listRegisterField=new ArrayList<>();

    LinearLayout fieldsMain;
    Button btn;
    ScrollView scrollView;
    ProgressBar pview;
    Typeface tf;
    Typeface icon;
    /**
     * The saved profile parsed from pref_infologin. Every add*Field method reads each field's
     * starting value from it, and the submit request takes the customer id from it.
     */
    PaymentMeta userInfo;
    /**
     * The upload row whose image was last tapped. onActivityResult reads the field from its tag
     * and the preview and check-mark views from it, so it must be set before a camera or gallery
     * result arrives.
     */
    public View currentImageView;

    /**
     * Values that will be posted, keyed by field name. They are seeded from userInfo as rows are
     * built, replaced as the user edits, and sent whole by the submit button.
     */
    PaymentMeta meta = new PaymentMeta();
    /**
     * The address box of each location row, keyed by field name, so that a map result can find the
     * box to update from its name_meta extra.
     */
    HashMap<String, EditText> map_edt = new HashMap<>();
    /**
     * The last known coordinates of each location row. The value is null when the saved value
     * could not be parsed, and the map is then opened at 0.0, 0.0.
     */
    HashMap<String, LatLng> map_latlng = new HashMap<>();

    /**
     * Returns the current value held in meta for the key, or "" when meta has no entry for it,
     * as for an upload field while its upload is pending.
     */
    private String getFieldValue(String key) {
        return meta.getMetaString(key);
    }

    /**
     * Builds the custom action bar from actionbar_main. It needs tf, icon and appConfig to be set
     * beforehand, which is why initViews calls it only after loading the typefaces.
     */
    private void setupActionBar(){

        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowHomeEnabled(false);
        ab.setDisplayShowCustomEnabled(true);
        ab.setDisplayShowTitleEnabled(false);

        LayoutInflater inflator = this.getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar_main, null);

        ab.setCustomView(v);  // attach the custom view to the ActionBar

        // so the Toolbar content reaches the screen edges
        ((Toolbar) v.getParent()).setContentInsetsAbsolute(0, 0);

        // custom ActionBar views
        TextView titleText = (TextView) v.findViewById(R.id.textView_title_actionbar);
        final TextView rightIcon = (TextView) v.findViewById(R.id.textview_menu_right_icon);
        final TextView rightTitle = (TextView) v.findViewById(R.id.textView_menu_right_title);
        final TextView leftIcon = (TextView) v.findViewById(R.id.textview_menu_left_icon);
        final TextView leftTitle = (TextView) v.findViewById(R.id.textView_menu_left_title);

        final LinearLayout ln = (LinearLayout) v.findViewById(R.id.linearLayout_right_icon);

        // title
        titleText.setText("\u0639\u0636\u0648\u06cc\u062a");
        titleText.setTypeface(tf);
        titleText.setTextSize(15);
        // The title is given text and a font but is hidden, so only the two side groups show.
        titleText.setVisibility(View.GONE);

        // right side: back icon and title
        rightTitle.setText(getResources().getString(R.string.back));
        rightTitle.setTypeface(tf);
        rightTitle.setTextColor(Color.parseColor(appConfig.getActionBarTextColor()));
        rightIcon.setText(getResources().getString(R.string.material2_back));
        rightIcon.setTypeface(icon);
        rightIcon.setTextColor(Color.parseColor(appConfig.getActionBarTextColor()));

        // The whole right-hand group, not only the icon, acts as the back control.
        ln.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // left side: person icon and title
        leftTitle.setText(getResources().getString(R.string.editcustomer_title));
        leftTitle.setTypeface(tf);
        leftTitle.setTextColor(Color.parseColor(appConfig.getActionBarTextColor()));
        leftIcon.setText(getResources().getString(R.string.material2_person));
        leftIcon.setTypeface(icon);
        leftIcon.setTextColor(Color.parseColor(appConfig.getActionBarTextColor()));

        v.setBackgroundColor(Color.parseColor(appConfig.getActionBarBgColor()));

        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor(appConfig.getActionBarBgColor())));

    }

    /**
     * Must run after setContentView and after appConfig is built, because it looks up views in the
     * inflated layout and reads the font from the config. The button it assigns is used later by
     * setupSubmitButton and applyThemeColors.
     */
    private void initViews() {
        tf = appConfig.getFontTypeface();
        icon = Typeface.createFromAsset(getAssets(), "font/material2.ttf");

        // Called here because setupActionBar uses tf and icon, which are assigned just above.
        setupActionBar();

        fieldsMain = findViewById(R.id.coustomregister_lnmain);
        btn = findViewById(R.id.coustomregister_btn);
        btn.setTypeface(tf);
        btn.setText("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0627\u0637\u0644\u0627\u0639\u0627\u062a");
        pview = findViewById(R.id.coustomregister_pview);
        // The progress bar stays visible until the form request returns and onResult hides it.
        pview.setVisibility(View.VISIBLE);
        scrollView= findViewById(R.id.scroll);
    }

    /**
     * Attaches the submit handler. It walks the downloaded fields, stops at the first one that
     * fails a check, and otherwise posts meta to the edit-profile endpoint.
     */
    private void setupSubmitButton() {
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in form order, so only the first failing field gets a message on each
                // tap.
                for (RegisterField field : listRegisterField) {
                    String value = getFieldValue(field.getName());

                    // Account fields are never edited here, and fields that are not shown on edit
                    // are not checked. Their seeded values are still in meta and still get posted.
                    if (field.getName().trim().equals("user_login") ||
                            field.getName().trim().equals("user_email") ||
                            field.getName().trim().equals("user_pass") ||
                            !field.getDisplayOnEdit().trim().equals("1")) {
                        continue;
                    }

                    // The first and last names are mirrored into billing_first_name and
                    // billing_last_name only when the loop reaches those fields. A failure on an
                    // earlier field returns before the copy happens.
                    if (field.getName().trim().equals("first_name")) {
                        meta.putMeta("billing_first_name", getFieldValue("first_name"));
                    }

                    if (field.getName().trim().equals("last_name")) {
                        meta.putMeta("billing_last_name", getFieldValue("last_name"));
                    }

                    // value is read before the billing names are copied. A missing key reads as "".
                    if (value.equals("") && field.getRequired().trim().equals("1")) {
                        Toast.makeText(context,
                                String.format("%s%s", field.getTitle(), " \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u062e\u0627\u0644\u06cc \u0628\u0627\u0634\u062f."),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String msg_invalid = getResources().getString(R.string.alarm_register_customer_invalid_meta);

                    // Format checks apply only to non-empty values, so an optional email or phone
                    // field may be left blank.
                    if (field.getValidate().trim()
                            .equals(RegisterField.EMAIL_TYPE) && !value.equals("")) {
                        if (!RegisterField.isValidEmail(value)) {
                            String msg = msg_invalid.replace("#", field.getTitle());
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    if (field.getValidate().trim().equals(RegisterField.PHONE_TYPE) && !value.equals("")) {
                        if (!RegisterField.isValidPhone(value)) {
                            String msg = msg_invalid.replace("#", field.getTitle());
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // Built only after every displayed field has passed its checks.
                HttpTask task = new HttpTask(
                        Act_CoustomEdit.this,
                        RegisterRequests.getEditProfileUrl(),
                        "POST"
                );

                // Throws if userInfo was never parsed in onCreate.
                String usrid = String.valueOf(userInfo.getCustomerId());
                // Sends the customer id, the string stored under pref_passlogin, and the whole
                // meta map, including values of fields that were skipped above.
                task.setParams(
                        RegisterRequests.userEditParams(usrid,
                                prefManager.getString(
                                        context,
                                        "pref_passlogin", ""),
                                meta.getMeta()
                        )
                );

                task.setShowDialog(true);
                task.callback = new HttpTask.ResultCallback() {
                    @Override
                    public void onResult(Object requester, String result, int status) {
                        // Any status other than 200 only shows the status code with a generic
                        // network message. The JSON inside result is read only for 200.
                        if (status == 200) {
                            try {
                                JSONObject objres = new JSONObject(result);
                                JSONObject jroot = objres.getJSONObject("result");

                                Toast.makeText(Act_CoustomEdit.this, jroot.getString("msg"), Toast.LENGTH_SHORT).show();
                                // On success save the user info and go back

                                if (jroot.getBoolean("status")) {
                                    // The result object replaces the stored profile, so the next
                                    // screen that reads pref_infologin sees the edited data. When
                                    // status is false, the toast is shown and the screen stays
                                    // open.
                                    prefManager.putString(
                                            context,
                                            "pref_infologin",
                                            jroot.toString()
                                    );
                                    // Goes through the overridden onBackPressed, so the slide
                                    // animation plays on success as well.
                                    onBackPressed();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(Act_CoustomEdit.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                                ex.printStackTrace();
                            }

                        } else {
                            Toast.makeText(context,
                                    String.format("%s %s", String.valueOf(status), getResources().getString(R.string.internet_error)),
                                    Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(Object requester, Exception e, int status) {
                        // Status 1000 gets a connection message. Any other code is shown together
                        // with a generic network message.
                        if (status == 1000)
                            Toast.makeText(Act_CoustomEdit.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context,
                                    String.format("%s %s", String.valueOf(status), getResources().getString(R.string.internet_error)),
                                    Toast.LENGTH_SHORT).show();
                    }
                };
                task.execute();

            }
        });
    }

    /**
     * Downloads the form definition and builds one row per field into fieldsMain. The onCreate
     * call order means the submit button is already wired by the time rows appear.
     */
    private void loadRegisterForm() {
        HttpRequestTask task = new HttpRequestTask(
                context,
                RegisterRequests.getRegisterFormUrl(),
                false
        );
        task.setListener(new HttpRequestTask.ResponseListener() {

            @Override
            public void onResult(String result, int status) {
                // Hidden before parsing, so the spinner also disappears when the response cannot
                // be parsed.
                pview.setVisibility(View.GONE);

                try {
                    JSONObject jRoot = new JSONObject(result);
                    // On a parse failure the toast is shown and the loop below runs over the
                    // previous list, which is empty on first load, so no rows are built.
                    listRegisterField = RegisterField.parseList(jRoot.getJSONArray("register_form"));

                } catch (JSONException ex) {
                    ex.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }

                // Rows are added in the server's order. user_login, user_email and user_pass never
                // get a row or a meta entry.
                for (RegisterField field : listRegisterField) {
                    try {
                        if (field.getName().trim().equals("user_login") ||
                                field.getName().trim().equals("user_email") ||
                                field.getName().trim().equals("user_pass")) {
                            continue;
                        }

                        // The three select-style types share one builder, which later decides on
                        // the dialog from the type itself.
                        String type = field.getType();

                        // A type not named here builds no view.
                        if (type.equals("text")) {
                            addSingleLineField(field);
                        } else if (type.equals("paragraph")) {
                            addMultiLineField(field);
                        } else if (type.equals("radio_button")) {
                            addSelectField(field);
                        } else if (type.equals("list")) {
                            addSelectField(field);
                        } else if (type.equals("chack_box")) {
                            addSelectField(field);
                        } else if (type.equals("map")) {
                            addLocationField(field);
                        } else if (type.equals("file")) {
                            addUploadField(field);
                        }

                    } catch (Exception ex) {
                        // A field whose builder throws is skipped and the remaining fields are
                        // still built. Any meta value seeded before the throw stays in meta.
                        ex.printStackTrace();
                        continue;
                    }
                }

                // scroll to the top after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Posted instead of called directly, so the scroll runs after this
                        // callback has returned and the rows just added are in the layout.
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }, 100);
            }

            @Override
            public void onError(Exception e, int status, LoadingDialog loadingView) {
            }

            @Override
            public void onError(Exception e, int status) {
                // Shown for any failure of the form request. The empty LoadingDialog overloads
                // above add nothing.
                Toast.makeText(context, getResources().getString(R.string.internet_error) + "\n" + getResources().getString(R.string.no_plugin_installed), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(String result, int status, LoadingDialog loadingView) {
            }
        });
        task.execute();
    }

    /**
     * Colours the submit button from the same config as the action bar. It needs btn from
     * initViews.
     */
    private void applyThemeColors() {
        btn.setBackgroundColor(Color.parseColor(appConfig.getActionBarBgColor()));
        btn.setTextColor(Color.parseColor(appConfig.getActionBarTextColor()));
    }

    /**
     * The order matters. The localized context and appConfig come first, then the layout, then the
     * preferences and userInfo, and only then the views, the button, the form request and the
     * colours that depend on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set View As Protrate
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Load Custom Context and Config Like Language And Color
        context = this;
        LayoutHelper lh = new LayoutHelper(context);
        // From here on, context is the localized one, and appConfig is built from it.
        context = lh.getLocalizedContext();
        appConfig = new AppConfig(context);

        // Status Bar Color With Navigation Action Bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The status bar takes the action bar background colour, and the layout direction
            // comes from LayoutHelper. Both happen only on Lollipop and above.
            window.setStatusBarColor(Color.parseColor(appConfig.getActionBarBgColor()));
            View decorView = getWindow().getDecorView();
            decorView.setLayoutDirection(lh.getLayoutDirection());
        }

        // Custom View XML
        setContentView(R.layout.act_coustomregister);

        // Must exist before userInfo is read and before any request that sends a stored value.
        prefManager = new AppPrefs();


        try {
            // If the stored profile is not valid JSON, userInfo stays null. Each field builder
            // then throws and is skipped by the catch in loadRegisterForm.
            userInfo = new PaymentMeta(new JSONObject(prefManager.getString(this, "pref_infologin", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 1. initialize the views
        initViews();

        // 2. set up the submit button
        setupSubmitButton();

        // 3. load the form
        loadRegisterForm();

        // 4. apply the theme colors
        applyThemeColors();
    }

    /**
     * Adds a one-line text row. meta is seeded with the saved value before the display check, so a
     * hidden field still posts its saved value unchanged.
     */
    public void addSingleLineField(RegisterField field) {

        //init user meta in here
        meta.putMeta(field.getName(), userInfo.getMetaString(field.getName()));

        //check enable and field status
        if (!field.getDisplayOnEdit().trim().equals("1")) {
            // A hidden field gets no view and no listener, only its meta entry.
            return;
        }


        //set text state
        View view = getLayoutInflater().inflate(R.layout.lay_edittext_singleline, null);


        TextInputLayout inp = (TextInputLayout) view.findViewById(R.id.inp);
        inp.setTypeface(tf);
        inp.setHint(field.getTitle());

        EditText edt = (EditText) view.findViewById(R.id.edt);
        edt.setTypeface(tf);

        TextView txtreq = (TextView) view.findViewById(R.id.txtreq);

        if (field.getRequired().equals("1"))
            txtreq.setVisibility(View.VISIBLE);
        else
            txtreq.setVisibility(View.GONE);


        // The saved text is set before the watcher is attached, so filling the box does not
        // trigger a meta write. meta already holds this value from the seed above.
        edt.setText(userInfo.getMetaString(field.getName()));
        // The keyboard type comes from the field's validate rule, the same rule the submit check
        // uses.
        edt.setInputType(RegisterField.toInputType(field.getValidate()));
        edt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every keystroke replaces the entry with the full current text, so meta always
                // holds what the box shows.
                meta.removeMeta(field.getName());
                meta.putMeta(field.getName(), s.toString());
            }
        });

        //check if enable or disable field
        if (field.getActive().trim().equals("1"))
            edt.setEnabled(true);
        else
            edt.setEnabled(false);

        // Added last, so a throw anywhere above leaves no half-built row on screen.
        fieldsMain.addView(view);

    }

    /**
     * Adds a tappable row for list, radio_button and chack_box fields. The chosen value is shown
     * as text, and the field itself rides on the view's tag for the click handler.
     */
    public void addSelectField(RegisterField field) {

        //set select field
        View view = getLayoutInflater().inflate(R.layout.lay_textview, null);

        TextView txt = view.findViewById(R.id.txt_value);
        txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_black_24dp, 0, 0, 0);
        txt.setTypeface(tf);
        txt.setTextColor(Color.BLACK);
        // The click handler reads the field back from this tag instead of capturing it.
        txt.setTag(field);

        // With no saved value, the row shows the field title as a placeholder while meta holds "".
        // Otherwise the saved value is shown and seeded.
        if (userInfo.getMetaString(field.getName()).trim().equals("")) {
            txt.setText(field.getTitle());
            meta.putMeta(field.getName(), "");
        } else {
            txt.setText(userInfo.getMetaString(field.getName()));
            meta.putMeta(field.getName(), userInfo.getMetaString(field.getName()));
        }

        //check enable and field status
        if (!field.getDisplayOnEdit().trim().equals("1")) {
            // As with text rows, a hidden select still contributes its seeded value to meta.
            return;
        }

        TextView txtreq = view.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1"))
            txtreq.setVisibility(View.VISIBLE);
        else
            txtreq.setVisibility(View.GONE);

        //check if enable or disable field
        if (field.getActive().trim().equals("1"))
            txt.setEnabled(true);
        else
            txt.setEnabled(false);


        // The dialog chosen depends on the field type. Types other than the three select types do
        // nothing when tapped.
        txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RegisterField entity = (RegisterField) view.getTag();

                switch (entity.getType()) {
                    case "list":
                    case "radio_button": {
                        // A field named billing_state opens no dialog, so its value stays as
                        // seeded.
                        if (!entity.getName().equals("billing_state")) {
                            showSingleSelect(entity, view);
                        }
                        break;
                    }
                    // "chack_box" is matched as written.
                    case "chack_box": {
                        showMultiSelect(entity, view);
                        break;
                    }
                    default: {
                        entity.getName().equals("billing_state");
                        break;
                    }

                }

            }
        });

        fieldsMain.addView(view);
    }

    /**
     * Same flow as addSingleLineField, using the multi-line layout. The value is seeded before the
     * display check, set before the watcher, and the watcher replaces meta on every change.
     */
    public void addMultiLineField(RegisterField field) {

        //init user meta in here
        meta.putMeta(field.getName(), userInfo.getMetaString(field.getName()));

        //check enable and field status
        if (!field.getDisplayOnEdit().trim().equals("1")) {
            return;
        }

        //set text state
        View view = getLayoutInflater().inflate(R.layout.lay_edittext_multiline, null);

        TextInputLayout inp = view.findViewById(R.id.inp);
        inp.setTypeface(tf);
        inp.setHint(field.getTitle());

        EditText edt = (EditText) view.findViewById(R.id.edt);
        edt.setTypeface(tf);

        TextView txtreq = (TextView) view.findViewById(R.id.txtreq);

        if (field.getRequired().equals("1"))
            txtreq.setVisibility(View.VISIBLE);
        else
            txtreq.setVisibility(View.GONE);


        edt.setText(userInfo.getMetaString(field.getName()));
        edt.setInputType(RegisterField.toInputType(field.getValidate()));
        edt.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                meta.removeMeta(field.getName());
                meta.putMeta(field.getName(), s.toString());
            }
        });

        //check if enable or disable field
        if (field.getActive().trim().equals("1"))
            edt.setEnabled(true);
        else
            edt.setEnabled(false);

        fieldsMain.addView(view);

    }

    /**
     * Adds an image row. It shows the saved image with a check mark and opens a camera or gallery
     * chooser when tapped. The pick comes back through onActivityResult.
     */
    public void addUploadField(RegisterField field) {

        View v = getLayoutInflater().inflate(R.layout.lay_upload, null);

        TextView btn = v.findViewById(R.id.btn);
        btn.setTypeface(tf);
        btn.setText(field.getTitle());
        CircleImageView img = v.findViewById(R.id.img);
        img.setBorderColor(Color.parseColor(appConfig.getActionBarBgColor()));
        img.setBorderWidth(3);

        //check enable and field status
        if (!field.getDisplayOnEdit().trim().equals("1")) {
            // Unlike the other builders, this returns before seeding meta, so a hidden upload
            // field has no meta entry and posts nothing.
            return;
        }

        if (userInfo.getMetaString(field.getName()).trim().equals("")) {
            meta.putMeta(field.getName(), "");
        } else {
            meta.putMeta(field.getName(), userInfo.getMetaString(field.getName()));

            try {
                // Loads the saved value as an image address. Any exception here is swallowed, and
                // the row is still built without the check mark.
                Picasso.with(context).load(userInfo.getMetaString(field.getName()).trim()).into(img);
                AppCompatImageView imgcheck = v.findViewById(R.id.img_cheake);
                imgcheck.setVisibility(View.VISIBLE);

            } catch (Exception e) {

            }

        }

        TextView txtreq = v.findViewById(R.id.txtreq);
        if (field.getRequired().equals("1"))
            txtreq.setVisibility(View.VISIBLE);
        else
            txtreq.setVisibility(View.GONE);

        // Chained tags let the click find the row (img tag) and then the field (row tag).
        // onActivityResult relies on both, through currentImageView.
        v.setTag(field);
        img.setTag(v);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View ivUpload = (View) view.getTag();
                // Remembered because the activity result arrives later, with no reference to which
                // row started it.
                currentImageView = ivUpload;

                new ImagePickerDialog(Act_CoustomEdit.this, new ImagePickerDialog.ImageSourceListener() {

                    @Override
                    public void onCamera() {
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        takePictureIntent.putExtra("frm_name", field.getName());
                        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                            // Request code 1 marks a camera result. The intent is sent only when
                            // some app can handle the capture.
                            startActivityForResult(takePictureIntent, 1);
                        }
                    }

                    @Override
                    public void onGallery() {
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        i.putExtra("frm_name", field.getName());
                        // Request code 2 is shared with the map picker. onActivityResult tells the
                        // two apart by result code.
                        startActivityForResult(i, 2);
                    }
                }).show();
            }
        });

        fieldsMain.addView(v);
    }

    /**
     * Adds a location row. The address box is read-only, and its button opens Act_Map, which
     * returns coordinates through onActivityResult.
     */
    public void addLocationField(RegisterField field) {
        View view = getLayoutInflater().inflate(R.layout.lay_location, null);

        TextInputLayout inp = (TextInputLayout) view.findViewById(R.id.lay_location_inp_map);
        inp.setTypeface(tf);
        inp.setHint(field.getTitle());

        EditText edt = (EditText) view.findViewById(R.id.lay_location_edt_map);
        edt.setTypeface(tf);
        // Always disabled, so the location changes only through the map picker.
        edt.setEnabled(false);

        if (userInfo.getMetaString(field.getName()).trim().equals("")) {
            meta.putMeta(field.getName(), "");
        } else {
            meta.putMeta(field.getName(), userInfo.getMetaString(field.getName()));
        }

        //check enable and field status
        if (!field.getDisplayOnEdit().trim().equals("1")) {
            return;
        }

        TextView txtreq = (TextView) view.findViewById(R.id.txtreq_map);

        if (field.getRequired().equals("1"))
            txtreq.setVisibility(View.VISIBLE);
        else
            txtreq.setVisibility(View.GONE);


        Button btn = (Button) view.findViewById(R.id.lay_location_btn_map);
        btn.setTypeface(tf);
        btn.setBackgroundColor(Color.parseColor(appConfig.getActionBarBgColor()));
        btn.setTextColor(Color.parseColor(appConfig.getActionBarTextColor()));

        try {
            String tmp = userInfo.getMetaString(field.getName());
            // Expects "lat,lng". For example, "35.7 , 51.4" splits into "35.7 " and " 51.4", which
            // trim to 35.7 and 51.4. This is the same format onActivityResult writes.
            String[] loc = tmp.split(",");

            Double lat = Double.valueOf(loc[0].trim());
            Double lng = Double.valueOf(loc[1].trim());

            // The address text is looked up from the coordinates, so the box shows a place name
            // rather than the raw numbers.
            edt.setText(Act_Map.getAddressName(Act_CoustomEdit.this, lat, lng));
            map_latlng.put(field.getName(), new LatLng(lat, lng));
        } catch (Exception ex) {
            // An empty saved value gives a one-element array, and loc[1] throws. That case, and
            // any non-numeric part, lands here with no coordinates.
            map_latlng.put(field.getName(), null);
        }

        // Registered even when parsing failed, so a later map result can still fill this box.
        map_edt.put(field.getName(), edt);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With saved coordinates, the map opens at them. Otherwise it opens at 0.0, 0.0.
                // Both cases pass the field name back as name_meta.
                if (map_latlng.get(field.getName()) != null) {
                    Intent intent = new Intent(Act_CoustomEdit.this, Act_Map.class)
                            .putExtra("lat", map_latlng.get(field.getName()).latitude)
                            .putExtra("lng", map_latlng.get(field.getName()).longitude)
                            .putExtra("name_meta", field.getName());
                    startActivityForResult(intent, 2);
                } else {
                    Intent intent = new Intent(Act_CoustomEdit.this, Act_Map.class)
                            .putExtra("lat", Double.valueOf(0.0))
                            .putExtra("lng", Double.valueOf(0.0))
                            .putExtra("name_meta", field.getName());
                    startActivityForResult(intent, 2);
                }

            }
        });


        // An inactive location field shows its value but hides the button, so it cannot be
        // changed.
        if (field.getActive().trim().equals("1"))
            btn.setVisibility(View.VISIBLE);
        else
            btn.setVisibility(View.GONE);

        fieldsMain.addView(view);

    }

    /**
     * Handles three kinds of result: map picks, camera captures and gallery picks. The gallery and
     * the map both use request code 2, so the branches are told apart by result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checked first and without looking at the request code. A result code of 2 can only mean
        // the map picker, since a successful gallery pick returns RESULT_OK (-1) and falls to the
        // last branch.
        if (resultCode == 2) {

            // name_meta identifies which location row to update. name_street becomes the box text,
            // and String.valueOf turns a missing street into the text "null".
            map_edt.get(data.getExtras().getString("name_meta")).setText(String.valueOf(data.getExtras().getString("name_street")));
            map_latlng.put(data.getExtras().getString("name_meta"), new LatLng(data.getExtras().getDouble("lat"), data.getExtras().getDouble("lng")));

            meta.removeMeta(data.getExtras().getString("name_meta"));
            // Stored as "lat , lng". For example, lat 35.7 and lng 51.4 give "35.7 , 51.4", which
            // addLocationField can parse back on the next visit.
            meta.putMeta(data.getExtras().getString("name_meta"), String.format("%s , %s", String.valueOf(data.getExtras().getDouble("lat")), String.valueOf(data.getExtras().getDouble("lng"))));

        }

        //Upload Image
        else if (requestCode == 1 && resultCode == RESULT_OK) {
            // The field comes from the row saved in currentImageView when the image was tapped.
            RegisterField entity = (RegisterField) currentImageView.getTag();

            meta.removeMeta(entity.getName());

            if (data != null && data.getExtras() != null) {
                // The camera returns its picture in the "data" extra. When that extra is absent,
                // entity.image keeps whatever it held before.
                entity.image = (Bitmap) data.getExtras().get("data");
            }
            // The same scaling is used for the gallery branch, with 700 passed as the limit.
            entity.image = Act_CoustomRegister.scaleBitmap(entity.image, 700);
            ImageView img = (ImageView) currentImageView.findViewById(R.id.img);
            img.setImageBitmap(entity.image);
            AppCompatImageView imgcheck = currentImageView.findViewById(R.id.img_cheake);
            // The check mark is hidden until uploadImage shows it again after a successful upload.
            imgcheck.setVisibility(View.GONE);

            // The old value was removed above, so until the upload succeeds this field has no
            // entry in meta. A failed upload puts the saved value back.
            uploadImage(entity, currentImageView.findViewById(R.id.img_cheake));


        }
        //upload file
        else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The content Uri of the picked image, read through the content resolver below.
            Uri uri = data.getData();
            RegisterField entity = (RegisterField) currentImageView.getTag();
            meta.removeMeta(entity.getName());
            try {
                // If the bitmap cannot be read, a message is shown and the field keeps its saved
                // value.
                entity.image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            } catch (IOException e) {
                e.printStackTrace();
                entity.image = null;
            }
            // Covers both a read exception and a resolver that returns no bitmap. Either way, the
            // saved value goes back into meta so the field is not lost.
            if (entity.image == null) {
                meta.putMeta(entity.getName(), userInfo.getMetaString(entity.getName()));
                Toast.makeText(context, getResources().getString(R.string.image_read_error), Toast.LENGTH_SHORT).show();
                return;
            }
            entity.image = Act_CoustomRegister.scaleBitmap(entity.image, 700);
            ImageView img = (ImageView) currentImageView.findViewById(R.id.img);
            img.setImageBitmap(entity.image);
            AppCompatImageView imgcheck = currentImageView.findViewById(R.id.img_cheake);
            imgcheck.setVisibility(View.GONE);

            // Same path as the camera branch. The preview shows at once, and meta gets the server
            // URL only when the upload reports success.
            uploadImage(entity, currentImageView.findViewById(R.id.img_cheake));

        }

    }

    /**
     * Opens a single-choice dialog with the field's parsed options. The row's current text is
     * passed in as the preselected value.
     */
    public void showSingleSelect(RegisterField field, View view) {
        final SingleSelectDialog bottomSheet = new SingleSelectDialog(
                Act_CoustomEdit.this,
                field.getTitle(),
                "\u0627\u0646\u062a\u062e\u0627\u0628",
                "\u0627\u0646\u0635\u0631\u0627\u0641",
                RegisterField.parseValues(field.getValues()),
                new SingleSelectDialog.SingleSelectListener() {
                    @Override
                    public void onSelect(String selectedValue) {
                        // Clearing the choice restores the title as a placeholder, while meta
                        // receives the empty string so the required check can catch it.
                        if (selectedValue.equals("")) {
                            ((TextView) view).setText(field.getTitle());
                        } else {
                            ((TextView) view).setText(selectedValue);
                        }

                        meta.removeMeta(field.getName());
                        meta.putMeta(field.getName(), selectedValue);
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                ((TextView) view).getText().toString());
        // The current row text doubles as the fragment tag.
        bottomSheet.show(getFragmentManager(), ((TextView) view).getText().toString());
    }

    /**
     * Opens a multi-choice dialog. The selection is shown as comma-joined text but stored in meta
     * as a JSONArray.
     */
    public void showMultiSelect(RegisterField field, View view) {
        MultiSelectDialog bottomSheet = new MultiSelectDialog(
                Act_CoustomEdit.this,
                field.getTitle(),
                "\u0627\u0646\u062a\u062e\u0627\u0628",
                "\u0627\u0646\u0635\u0631\u0627\u0641",
                RegisterField.parseValues(field.getValues()),
                new MultiSelectDialog.MultiSelectListener() {
                    @Override
                    public void onConfirm(List<String> lst_selected_items) {
                        String content = "";
                        JSONArray jarr = new JSONArray();
                        // For a selection of "a" and "b", content becomes "a,b," and jarr becomes
                        // ["a","b"]. The trailing comma is cut off below, so the row shows "a,b".
                        for (String itm : lst_selected_items) {
                            content += itm + ",";
                            jarr.put(itm);
                        }

                        meta.removeMeta(field.getName());
                        // With nothing selected, the row shows the fixed placeholder label instead
                        // of the title, and meta gets an empty array.
                        if (content.length() > 0) {
                            String result = content.substring(0, content.length() - 1);
                            ((TextView) view).setText(result);
                        } else {
                            ((TextView) view).setText("\u0627\u0646\u062a\u062e\u0627\u0628");
                        }

                        // Stored as a JSONArray rather than the joined string, so a checkbox field
                        // is posted as a list.
                        meta.putMeta(field.getName(), jarr);
                    }

                    @Override
                    public void onCancel() {

                    }
                },
                ((TextView) view).getText().toString());
        bottomSheet.show(getFragmentManager(), null);
    }

    /**
     * Posts the scaled bitmap to the upload endpoint. On success, the returned URL becomes the
     * field's meta value and the given check-mark view is shown again.
     */
    private void uploadImage(RegisterField field, View img) {


        HttpTask task = new HttpTask(
                context,
                RegisterRequests.getUploadUrl(),
                "POST"
        );

        task.setParams(RegisterRequests.imageParams(field.image));
        // The check-mark view travels as the task's tag. The callback itself uses the captured
        // parameter.
        task.setTag(img);
        task.setShowDialog(true);
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object requester, String result, int status) {
                Log.i("place", "result<>" + result);

                try {
                    JSONObject jRoot = new JSONObject(result);
                    boolean flag = jRoot.getBoolean("status");

                    // Only a true status writes the URL. When status is false, or the reply is not
                    // valid JSON, nothing is put back, so the field keeps no meta entry.
                    if (flag) {
                        meta.removeMeta(field.getName());
                        meta.putMeta(field.getName(), jRoot.getString("url"));
                        img.setVisibility(View.VISIBLE);
                    }

                    // The server's message is shown whether or not the upload succeeded.
                    Toast.makeText(context, jRoot.getString("msg"), Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                }

            }

            // A failed upload (HttpTask reports every POST failure as 1000) puts the field's saved
            // value back into meta.
            @Override
            public void onError(Object requester, Exception ex, int status) {
                meta.putMeta(field.getName(), userInfo.getMetaString(field.getName()));
                Toast.makeText(context, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
            }
        };
        task.execute();
    }

    /**
     * Used by the action bar back link and by a successful submit, so both leave with the same
     * slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }



}
