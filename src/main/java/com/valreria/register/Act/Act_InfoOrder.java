/*
 * Shows the signed-in user's profile and subscription. First and last name come from the stored
 * login info, while the remaining VIP days and the order list are fetched from the server on every
 * onResume and rendered by showOrderInfo. The buy button opens Act_Payment for a VIP purchase, and
 * returning from it passes through onResume, so the data is fetched again. The VIP row and button
 * are hidden when the stored sale settings yield no plans.
 */
package com.valreria.register.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.http.HttpTask;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.adapter.OrderAdapter;
import com.valreria.register.data.CustomerInfo;
import com.valreria.register.data.VipPlan;
import com.valreria.register.data.VipStatus;
import com.valreria.register.http.RegisterRequests;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Act_InfoOrder extends AppCompatActivity {


    /**
     * Localized context from LayoutHelper, used for AppConfig, preference reads and some toasts.
     */
    Context context;
    AppConfig theme;
    /**
     * vipView shows the remaining days and buyVipView starts the VIP purchase; both are hidden
     * together when no plans exist.
     */
    TextView firstNameView, lastNameView, vipView, buyVipView;
    /**
     * Placeholder covering the content until a successful response hides it.
     */
    RelativeLayout loaderLayout;
    RecyclerView ordersList;
    ProgressBar loader;
    Typeface textFont, iconFont;
    AppPrefs prefHelper;

    /**
     * Same custom bar pattern as the other screens: hidden title, back control on the right-hand
     * views, and an order-info label with a person icon on the left. Needs theme and both fonts
     * set first.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        @SuppressLint("InflateParams") View actionbar_main = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(actionbar_main);

        Toolbar parent = ((Toolbar) actionbar_main.getParent());
        parent.setContentInsetsAbsolute(0, 0);

        final TextView titleactionbar = actionbar_main.findViewById(R.id.textView_title_actionbar);
        titleactionbar.setText("عضویت");
        titleactionbar.setTypeface(textFont);
        titleactionbar.setTextSize(15);
        titleactionbar.setVisibility(View.GONE);

        TextView txtmenu = actionbar_main.findViewById(R.id.textview_menu_right_icon);
        TextView txttitlemenu = actionbar_main.findViewById(R.id.textView_menu_right_title);
        txttitlemenu.setText(getResources().getString(R.string.back));
        txttitlemenu.setTypeface(textFont);
        txttitlemenu.setTextColor(Color.parseColor(theme.getActionBarTextColor()));
        txtmenu.setText(getResources().getString(R.string.material2_back));
        txtmenu.setTypeface(iconFont);
        txtmenu.setTextColor(Color.parseColor(theme.getActionBarTextColor()));

        LinearLayout linearLayout = actionbar_main.findViewById(R.id.linearLayout_right_icon);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txtmenu2 = actionbar_main.findViewById(R.id.textview_menu_left_icon);
        TextView txttitlemenu2 = actionbar_main.findViewById(R.id.textView_menu_left_title);
        txttitlemenu2.setText(getResources().getString(R.string.str_iorder_title));
        txttitlemenu2.setTypeface(textFont);
        txttitlemenu2.setTextColor(Color.parseColor(theme.getActionBarTextColor()));
        txtmenu2.setText(getResources().getString(R.string.material2_person));
        txtmenu2.setTypeface(iconFont);
        txtmenu2.setTextColor(Color.parseColor(theme.getActionBarTextColor()));

        actionbar_main.setBackgroundColor(Color.parseColor(theme.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getActionBarBgColor())));


    }

    /**
     * POSTs the stored username, or an empty string when none is saved, to the sale user info
     * endpoint with a progress dialog, then handles the reply in the callback.
     */
    private void fetchOrderInfo() {
        HttpTask task = new HttpTask(Act_InfoOrder.this, RegisterRequests.getSaleUserInfoUrl(), "POST");
        String username = AppPrefs.getString(context, "pref_userlogin", "");
        task.setParams(RegisterRequests.usernameParams(username));
        task.setShowDialog(true);
        task.callback = new HttpTask.ResultCallback() {
            @Override
            public void onResult(Object result, String resultStr, int tag) {

                // Only tag 200 is parsed. A body with success false shows data.msg; success true
                // builds VipStatus from data, hides the loader and fills the views. Any other tag,
                // such as 404, shows "404 " followed by the internet error text.
                if (tag == 200) {
                    try {

                        JSONObject jsonObject = new JSONObject(resultStr);

                        if (!jsonObject.getBoolean("success")) {
                            jsonObject = jsonObject.getJSONObject("data");
                            Toast.makeText(context, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        } else {
                            VipStatus status = new VipStatus(jsonObject.getJSONObject("data"));
                            loaderLayout.setVisibility(View.GONE);
                            showOrderInfo(status);
                        }


                    } catch (JSONException e) {
                        Toast.makeText(Act_InfoOrder.this, getResources().getString(R.string.error_parsjson), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(Act_InfoOrder.this, String.format("%s %s", String.valueOf(tag), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();

                }

            }

            @Override
            public void onError(Object result, Exception error, int tag) {
                // Tag 1000 is reported as a connection failure; any other tag is shown with its
                // number and the generic internet error text.
                if (tag == 1000) {
                    Toast.makeText(Act_InfoOrder.this, getResources().getString(R.string.ErrorConnection), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, String.format("%s %s", String.valueOf(tag), getResources().getString(R.string.internet_error)), Toast.LENGTH_SHORT).show();
                }

            }
        };
        task.execute();
    }

    /**
     * Sets up the fonts, the action bar, the VIP views and the order list, then fills in the names
     * from stored login info; no network call is made here.
     */
    void initViews() {

        textFont = theme.getFontTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        setupActionBar();

        loaderLayout = findViewById(R.id.act_infoorder_rlloader);
        loader = findViewById(R.id.act_infoorder_pview);


        firstNameView = findViewById(R.id.act_infoorder_txt_fname);
        firstNameView.setTypeface(textFont);
        lastNameView = findViewById(R.id.act_infoorder_txt_lname);
        lastNameView.setTypeface(textFont);

        vipView = (TextView) findViewById(R.id.act_infoorder_txt_vip);
        vipView.setTypeface(textFont);
        buyVipView = (TextView) findViewById(R.id.act_infoorder_txt_buyvip);
        buyVipView.setTypeface(textFont);
        // The parsed plans are used here only to decide whether the VIP views stay visible.
        String sale_setting_json = AppPrefs.getSaleSetting(getBaseContext());
        List<VipPlan> lp = VipPlan.parse(sale_setting_json);
        // no VIP plans configured: hide the VIP section
        if (lp.size() == 0) {
            buyVipView.setVisibility(View.GONE);
            vipView.setVisibility(View.GONE);
        }

        buyVipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 1. This class does not override onActivityResult, so fresh
                // data after the purchase screen comes from fetchOrderInfo in onResume.
                Intent intent = new Intent(Act_InfoOrder.this, Act_Payment.class).putExtra(Act_Payment.KEY_TYPE, Act_Payment.TYPE_VIP);
                Act_InfoOrder.this.startActivityForResult(intent, 1);
            }
        });


        TextView orderTitle = findViewById(R.id.act_infoorder_txt_buy);
        orderTitle.setTypeface(textFont);

        ordersList = (RecyclerView) findViewById(R.id.act_infoorder_rcv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        ordersList.setLayoutManager(manager);


        // Names come from the JSON saved under pref_infologin and are shown as "label : value",
        // one label for the first name and one for the family name.
        CustomerInfo info = CustomerInfo.parse(AppPrefs.getString(this, "pref_infologin", ""));
        firstNameView.setText(String.format("%s : %s", "نام", info.getFirstName()));
        lastNameView.setText(String.format("%s : %s", "خانوادگی", info.getLastName()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // FEATURE_NO_TITLE must be requested before setContentView for it to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context = Act_InfoOrder.this;

        //language
        LayoutHelper layoutHelper = new LayoutHelper(context);
        // Theme colors and preference reads go through this localized context from here on.
        context = layoutHelper.getLocalizedContext();

        //theme init
        theme = new AppConfig(context);
        prefHelper = new AppPrefs();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = Act_InfoOrder.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(theme.getActionBarBgColor()));

            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());

        }
        setContentView(R.layout.act_infoorder);
        initViews();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate and each return from
        // Act_Payment, so the days and orders reflect the latest server reply.
        fetchOrderInfo();
        super.onResume();
    }

    /**
     * Writes the remaining days into vipView as "label : N" and sets a new adapter built from the
     * order entries, so repeated resumes replace the rows rather than add to them.
     */
    private void showOrderInfo(VipStatus info) {
        vipView.setText(String.format("%s : %d", "تعداد روز باقیمانده از اشتراک", Integer.valueOf(info.getVipTime())));
        OrderAdapter adapter = new OrderAdapter(Act_InfoOrder.this, R.layout.cell_adp_orders, VipStatus.Payment.parseList(info.getOrders())
);
        ordersList.setAdapter(adapter);
    }
}
