/*
 * Shows a checkout screen where the user picks a payment method and, when no post is being bought,
 * a subscription plan, then opens the chosen values as a URL. onCreate reads the theme, the stored
 * sale settings and an optional JSON post object from the intent. It then runs initViews,
 * populateViews and setupListeners in that order, because each step uses fields the previous one
 * set. Whether post data is present decides which section is shown. The pay button reads the two
 * adapters' selectedPosition fields and builds either a subscription or a single-purchase request,
 * which openPaymentUrl launches before closing the screen.
 */
package com.valreria.register.Act;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.mivanix.wp.api.RecyclerItemTouchListener;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.SpacingItemDecoration;
import com.mivanix.wp.pref.AppPrefs;
import com.valreria.register.adapter.PayMethodAdapter;
import com.valreria.register.adapter.SubscriptionAdapter;
import com.valreria.register.data.PaymentMethod;
import com.valreria.register.data.VipPlan;
import com.valreria.register.http.RegisterRequests;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Payment extends AppCompatActivity {

    /**
     * Intent extra names: KEY_TYPE carries an int mode compared against TYPE_VIP, and KEY_DATA
     * carries the post as a JSON string that onCreate parses into postData.
     */
    public static String KEY_TYPE = "act";
    public static String KEY_DATA = "data";
    /**
     * Mode values for KEY_TYPE. A launch without KEY_TYPE reads as 0, which matches neither, so
     * with post data it takes the single-purchase path.
     */
    public static int TYPE_VIP = 1;
    public static int TYPE_SINGLE = 2;
    Context appContext;
    TextView metaText, descText, priceText, postText;
    Button payButton;
    RecyclerView singleRecycler, vipRecycler;
    Typeface iconFont, titleFont;
    AppConfig themeHelper;
    RelativeLayout singleLayout;
    LinearLayout vipLayout;
    PayMethodAdapter singleAdapter;
    SubscriptionAdapter vipAdapter;
    /**
     * Both lists start empty and are replaced, vipItems in onCreate and singleItems in
     * populateViews, each parsed from the same stored sale settings.
     */
    List<PaymentMethod> singleItems = new ArrayList<>();
    List<VipPlan> vipItems = new ArrayList<>();
    /**
     * Stays null when the intent has no KEY_DATA or its text is not valid JSON; null selects the
     * subscription layout and request.
     */
    JSONObject postData = null;
    AppPrefs settings;


    /**
     * Builds a custom action bar with a back control on one side and a payment label on the other.
     * It reads titleFont, iconFont and themeHelper, so it must run after those are set, as
     * initViews does.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        @SuppressLint("InflateParams")
        View customActionbar = getLayoutInflater().inflate(
                R.layout.actionbar_main, null);
        actionBar.setCustomView(customActionbar);
        ((Toolbar) customActionbar.getParent()).setContentInsetsAbsolute(0, 0);
        TextView title = customActionbar
                .findViewById(R.id.textView_title_actionbar);
        title.setText("عضویت");
        title.setTypeface(titleFont);
        title.setTextSize(15);
        title.setVisibility(View.GONE);
        TextView mMenuRightIcon = customActionbar.findViewById(R.id.textview_menu_right_icon);
        TextView mMenuRightTile = customActionbar.findViewById(R.id.textView_menu_right_title);
        mMenuRightTile.setText(getResources().getString(R.string.back));
        mMenuRightTile.setTypeface(titleFont);
        // Each theme colour string must be a form Color.parseColor accepts, such as "#RRGGBB", or
        // it throws IllegalArgumentException while the activity is being created.
        mMenuRightTile.setTextColor(Color.parseColor(themeHelper.getActionBarTextColor()));
        mMenuRightIcon.setText(getResources().getString(R.string.material2_back));
        mMenuRightIcon.setTypeface(iconFont);
        mMenuRightIcon.setTextColor(Color.parseColor(themeHelper.getActionBarTextColor()));
        LinearLayout rightIconLlayout = customActionbar.findViewById(R.id.linearLayout_right_icon);
        rightIconLlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back control behaves like the system back button.
                onBackPressed();
            }
        });
        TextView mMenuLeftIcon = customActionbar.findViewById(R.id.textview_menu_left_icon);
        TextView mMenuLeftTile = customActionbar.findViewById(R.id.textView_menu_left_title);
        mMenuLeftTile.setText(getResources().getString(R.string.str_act_pay_title));
        mMenuLeftTile.setTypeface(titleFont);
        mMenuLeftTile.setTextColor(Color.parseColor(themeHelper.getActionBarTextColor()));
        mMenuLeftIcon.setText(getResources().getString(R.string.material2_payment));
        mMenuLeftIcon.setTypeface(iconFont);
        mMenuLeftIcon.setTextColor(Color.parseColor(themeHelper.getActionBarTextColor()));
        customActionbar.setBackgroundColor(Color.parseColor(themeHelper.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(themeHelper.getActionBarBgColor())));
    }

    /**
     * The tap handlers only change selection state. The pay handler checks the selections and
     * builds the request.
     */
    private void setupListeners() {
        singleRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, new RecyclerItemTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row only records its index and refreshes the list through
                // notifyDataSetChanged() so the adapter can redraw its selection. Nothing is sent
                // until the pay button is pressed.
                singleAdapter.selectedPosition = position;
                singleAdapter.notifyDataSetChanged();
            }
        }));
        vipRecycler.addOnItemTouchListener(new RecyclerItemTouchListener(this, new RecyclerItemTouchListener.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                vipAdapter.selectedPosition = position;
                vipAdapter.notifyDataSetChanged();
            }
        }));
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of -1 is treated as no method chosen; a toast is shown and nothing is
                // sent.
                if (singleAdapter.selectedPosition == -1) {
                    Toast.makeText(Act_Payment.this, "روش پرداخت را انتخاب کنید.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The mode sent in the intent under KEY_TYPE decides which request is built, but
                // without post data the screen shows the VIP picker and sends a subscription
                // request whatever the mode. So a TYPE_VIP launch that also carries post data
                // still shows the single layout but sends a subscription request.
                if (postData == null || getIntent().getIntExtra(KEY_TYPE, 0) == TYPE_VIP) {
                    // Subscription mode also needs a plan to be chosen.
                    if (vipAdapter.selectedPosition == -1) {
                        Toast.makeText(Act_Payment.this, "اشتراک راانتخاب کنید.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Worked case: with the method at row 1 and the plan at row 0, this sends the
                    // ids of singleItems.get(1) and vipItems.get(0), the stored pref_userlogin
                    // value (empty string when absent) and the type "subscript".
                    openPaymentUrl(RegisterRequests.getSalePayUrl(), RegisterRequests.paymentJson(
                            singleItems.get(singleAdapter.selectedPosition).getId(),
                            settings.getString(getBaseContext(), "pref_userlogin", ""),
                            "subscript",
                            vipItems.get(vipAdapter.selectedPosition).getId()
                    ));
                } else {
                    try {
                        // In single mode, postData must hold "postid" and "name".
                        openPaymentUrl(RegisterRequests.getSalePayUrl(), RegisterRequests.paymentMetaJson(
                                singleItems.get(singleAdapter.selectedPosition).getId(),
                                settings.getString(getBaseContext(), "pref_userlogin", ""),
                                "single",
                                postData.getString("postid"),
                                postData.getString("name")
                        ));
                    } catch (JSONException e) {
                        // A missing key in postData lands here: the trace is printed, no URL is
                        // opened and the screen stays open.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills both lists and chooses which section is visible. It must run after initViews has found
     * the recyclers and text views, and after onCreate has set postData and vipItems.
     */
    private void populateViews() {
        singleItems = PaymentMethod.parse(AppPrefs.getSaleSetting(this));
        singleAdapter = new PayMethodAdapter(this, R.layout.cell_adp_payment, singleItems);
        singleRecycler.setAdapter(singleAdapter);

        // The VIP adapter reuses the payment cell layout.
        vipAdapter = new SubscriptionAdapter(this, R.layout.cell_adp_payment, vipItems);
        vipRecycler.setAdapter(vipAdapter);

        try {
            // Post data must hold namepost, lable and price. Each line reads label, colon, value,
            // and the price line adds a fixed currency word, so a price of 5000 shows 5000
            // followed by that word.
            if (postData != null) {
                postText.setText(String.format("%s : %s", "عنوان پست", postData.getString("namepost")));
                metaText.setText(String.format("%s : %s", "عنوان خرید", postData.getString("lable")));
                priceText.setText(String.format("%s : %s", "قیمت", postData.getString("price") + " " + "تومان"));
                vipLayout.setVisibility(View.GONE);
                singleLayout.setVisibility(View.VISIBLE);
            } else {
                vipLayout.setVisibility(View.VISIBLE);
                singleLayout.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // A missing key stops the block at that key, so the later text lines and the layout
            // switch are skipped.
            e.printStackTrace();
        }
    }

    /**
     * Loads the fonts and builds the action bar. It then sets up both recyclers the same way, as
     * vertical lists with equal spacing, and looks up and styles the text views and pay button.
     */
    @SuppressLint("NewApi")
    private void initViews() {
        titleFont = themeHelper.getFontTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        // Called after both fonts are loaded, because setupActionBar applies them.
        setupActionBar();
        TextView tv = findViewById(R.id.act_pay_txt);
        tv.setTypeface(titleFont);
        TextView tv2 = findViewById(R.id.act_pay_txtvip);
        tv2.setTypeface(titleFont);
        singleRecycler = findViewById(R.id.act_pay_recy);
        // Tells the RecyclerView that its own size does not depend on adapter content, so
        // selection refreshes do not force the list to re-measure itself.
        singleRecycler.setHasFixedSize(true);
        SpacingItemDecoration decoration = new SpacingItemDecoration(5, 5, 5, 5);
        singleRecycler.addItemDecoration(decoration);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        singleRecycler.setLayoutManager(manager);
        vipRecycler = findViewById(R.id.act_pay_recy_vip);
        vipRecycler.setHasFixedSize(true);
        SpacingItemDecoration decoration2 = new SpacingItemDecoration(5, 5, 5, 5);
        vipRecycler.addItemDecoration(decoration2);
        LinearLayoutManager manager2 = new LinearLayoutManager(this);
        manager2.setOrientation(LinearLayoutManager.VERTICAL);
        vipRecycler.setLayoutManager(manager2);
        payButton = findViewById(R.id.act_pay_btn);
        payButton.setTypeface(titleFont);
        payButton.setBackgroundColor(Color.parseColor(themeHelper.getActionBarBgColor()));
        payButton.setTextColor(Color.parseColor(themeHelper.getActionBarTextColor()));
        metaText = findViewById(R.id.act_pay_txtmeta);
        metaText.setTypeface(titleFont);
        // Right-to-left direction keeps the label-colon-value strings set in populateViews in
        // reading order for their right-to-left labels.
        metaText.setTextDirection(View.TEXT_DIRECTION_RTL);
        postText = findViewById(R.id.act_pay_txtpost);
        postText.setTypeface(titleFont);
        postText.setTextDirection(View.TEXT_DIRECTION_RTL);
        descText = findViewById(R.id.act_pay_txtdes);
        descText.setTypeface(titleFont);
        descText.setTextDirection(View.TEXT_DIRECTION_RTL);
        priceText = findViewById(R.id.act_pay_txtprice);
        priceText.setTypeface(titleFont);
        priceText.setTextDirection(View.TEXT_DIRECTION_RTL);
        singleLayout = findViewById(R.id.act_pay_rlsingle);
        vipLayout = findViewById(R.id.act_pay_lnvip);
    }

    /**
     * Sends the request by opening url with the JSON in a single "in" parameter. It then finishes
     * this activity, so going back does not return to it.
     */
    public void openPaymentUrl(String url, String json) {
        // Whatever paymentJson or paymentMetaJson returns is percent-encoded into the query string.
        String send = url + "?in=" + Uri.encode(json);
        // For example, url u and json {"a":1} give u?in=%7B%22a%22%3A1%7D, opened by whichever app
        // handles that URI. startActivity throws ActivityNotFoundException if no app does.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(send));
        startActivity(i);
        finish();
    }

    /**
     * Prepares state before the layout: theme helper and settings, the VIP plan list and postData,
     * then the window colours. Only after that does it inflate the layout and run the three setup
     * steps in order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appContext = this;
        LayoutHelper layoutHelper = new LayoutHelper(appContext);
        // Replaced by the localized context, which AppConfig reads on the next line; layoutHelper
        // is kept for the layout direction below.
        appContext = layoutHelper.getLocalizedContext();

        themeHelper = new AppConfig(appContext);
        settings = new AppPrefs();
        vipItems = VipPlan.parse(AppPrefs.getSaleSetting(getBaseContext()));

        try {
            // getExtras() returns null when the intent has no extras. The broad catch turns that
            // case, an absent KEY_DATA and malformed JSON into a null postData.
            postData = new JSONObject(getIntent().getExtras().getString(KEY_DATA));
        } catch (Exception e) {
            e.printStackTrace();
            postData = null;
        }
        // setStatusBarColor needs API 21, so the status bar colour and the layout direction are
        // applied only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(themeHelper.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        // The layout must be set before initViews calls findViewById.
        setContentView(R.layout.act_payment);
        initViews();
        populateViews();
        setupListeners();
    }


}
