/*
 * Loads a payment gateway by sending one form field named in, taken from the launching intent's
 * extras. The field goes either as a POST inside this screen's web view, or to a browser as an
 * HTML page filled in from a raw template. onCreate picks the route from a stored integer
 * preference and falls back to gatewayMode when none is stored. initViews must run before
 * setupListeners, because the listeners use the web view, progress bar, loading layout and swipe
 * container that it looks up.
 */
package com.valreria.register.Act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.wp.CustomeViews.view.HamiWebView;
import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.pref.AppPrefs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

/**
 * Posts "in" (value_param) to a gateway address (url_link) in the web view, or through the
 * browser's form page. No screen opens it: Act_Payment hands meta_sale_pay?in=... to the browser
 * itself, and nothing stores AppPrefs.gatewayStateKey, so no caller is implied.
 */
public class Act_Gateway extends AppCompatActivity {

    private ProgressBar progressBar;
    private HamiWebView webView;
    /**
     * Fallback for the stored gateway state; onCreate compares the resulting value with
     * AppPrefs.defaultVersion to choose between the web view and the browser.
     */
    public static int gatewayMode = 1;
    /**
     * Intent extra holding the gateway address; onCreate reads it on both routes, so the launching
     * intent must carry it.
     */
    public static String urlExtraKey = "url_link";
    /**
     * Intent extra holding the text sent as the in field; it is URL-encoded for the web view POST
     * and HTML-escaped for the browser page.
     */
    public static String valueExtraKey = "value_param";
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Starts as the activity itself and is then replaced by the localized context from
     * LayoutHelper, which AppConfig is built from.
     */
    private Context context;
    private AppConfig theme;
    private AppPrefs prefHelper;
    /**
     * Full-screen loading overlay; hidden once page progress passes 60, and nothing in this class
     * shows it again.
     */
    LinearLayout loadingLayout;
    private Typeface iconFont;
    private Typeface textFont;
    private TextView loadingText;
    ProgressBar loadingBar;


    /**
     * Replaces the default action bar with the inflated actionbar_main layout: the title is
     * hidden, the right-hand views form a back button and the left-hand views show a payment label
     * and icon, all colored from the theme. It reads theme, textFont and iconFont directly, so
     * those must be set before it runs.
     */
    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        @SuppressLint("InflateParams") View actionbar_main = getLayoutInflater().inflate(R.layout.actionbar_main, null);
        actionBar.setCustomView(actionbar_main);

        // After setCustomView the custom view sits inside the support Toolbar; zeroing the
        // toolbar's content insets lets the layout reach both edges.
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
        // The whole right-hand group acts as the back control, so a tap on either the icon or the
        // label reaches onBackPressed.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txtmenu2 = actionbar_main.findViewById(R.id.textview_menu_left_icon);
        TextView txttitlemenu2 = actionbar_main.findViewById(R.id.textView_menu_left_title);
        txttitlemenu2.setText(getResources().getString(R.string.str_act_pay_title));
        txttitlemenu2.setTypeface(textFont);
        txttitlemenu2.setTextColor(Color.parseColor(theme.getActionBarTextColor()));
        txtmenu2.setText(getResources().getString(R.string.material2_payment));
        txtmenu2.setTypeface(iconFont);
        txtmenu2.setTextColor(Color.parseColor(theme.getActionBarTextColor()));


        // The custom view and the bar drawable get the same color, so no default bar color shows
        // around the custom layout.
        actionbar_main.setBackgroundColor(Color.parseColor(theme.getActionBarBgColor()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(theme.getActionBarBgColor())));


    }

    /**
     * Looks up the views of act_gateway and configures the web view; the fonts are loaded before
     * setupActionBar because that method applies them.
     */
    private void initViews() {

        textFont = theme.getFontTypeface();
        iconFont = Typeface.createFromAsset(getAssets(), "font/material2.ttf");
        setupActionBar();

        //setup loading --------------------------------------------------------------------------
        loadingLayout = findViewById(R.id.actWebview_rlpbar);
        loadingBar = findViewById(R.id.actWebview_pbar);
        loadingBar.setVisibility(View.VISIBLE);
        loadingText = findViewById(R.id.actWebview_txtpbar);
        loadingText.setTypeface(textFont);
        loadingText.setText(getResources().getString(R.string.str_act_gateway_loader));
        //setup loading --------------------------------------------------------------------------

        progressBar = findViewById(R.id.progress_loader);
        webView = findViewById(R.id.actWebview);


        WebSettings webSettings = webView.getSettings();
        // JavaScript, DOM storage and script-opened windows are enabled for gateway pages, while
        // file access stays off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // Keeps every navigation inside this web view through GatewayWebViewClient.
        webView.setWebViewClient(new GatewayWebViewClient());
        swipeRefresh = findViewById(R.id.swipe_container);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);


    }

    /**
     * Wires page progress to the indicators and pull-to-refresh to a reload; every view used here
     * is assigned in initViews.
     */
    private void setupListeners() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Trace: progress 40 with the bar hidden shows the bar and clears the refresh
                // spinner; progress 70 also hides the loading overlay; progress 100 hides the bar
                // and clears the spinner again.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                    swipeRefresh.setRefreshing(false);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }
                if (60 < newProgress && newProgress <= 100) {
                    loadingLayout.setVisibility(View.GONE);
                }

            }

        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload calls loadUrl with the current address, which issues a plain GET, so
                // the posted in field is not sent again.
                swipeRefresh.setRefreshing(true);
                webView.loadUrl(webView.getUrl());
            }
        });
    }

    /**
     * Order matters here: the localized context and the theme must exist before the window is
     * colored and before setContentView, and initViews must run before setupListeners and before
     * the web view is used.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        context=Act_Gateway.this;

        //language
        LayoutHelper layoutHelper=new LayoutHelper(context);
        // Theme colors and fonts come through this localized context, while getResources strings
        // still come from the activity.
        context=layoutHelper.getLocalizedContext();

        //theme init
        theme=new AppConfig(context);
        prefHelper=new AppPrefs();

        // Status bar coloring needs API 21, and the layout direction is set inside the same check,
        // so older devices keep their default direction.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = Act_Gateway.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(theme.getActionBarBgColor()));

            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());

        }

        setContentView(R.layout.act_gateway);

        initViews();
        setupListeners();

        // post the value inside the web view, or hand it to the system browser
        int gatewayState=  AppPrefs.getInt(this, AppPrefs.gatewayStateKey, gatewayMode);
        // When the stored state matches defaultVersion, the user stays here and the body
        // in=<URL-encoded value> is posted; for example, the value a b&c becomes in=a+b%26c. Any
        // other state sends the page to the browser and closes this screen at once.
        if(gatewayState==AppPrefs.defaultVersion)
            webView.postUrl(getIntent().getExtras().getString(urlExtraKey), ("in=" + URLEncoder.encode(getIntent().getExtras().getString(valueExtraKey))).getBytes());
        else {
            openInBrowser(getIntent().getExtras().getString(urlExtraKey), getIntent().getExtras().getString(valueExtraKey));
            finish();
        }

        webView.setWebViewClient(new GatewayWebViewClient());
    }

    /**
     * Routes every link back into the same web view; the other overrides only defer to the base
     * class.
     */
    private class GatewayWebViewClient extends WebViewClient {


        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returning true tells WebView the app handled the URL, and loading it into view keeps the
         * gateway flow in this activity rather than an external app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Releases the web view and hands the launching intent back with result code 1 before the base
     * class tears down.
     */
    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.destroy();
        }
        setResult(1, getIntent());
        finish();
        super.onDestroy();
    }

    /**
     * Fills R.raw.htmlfile, replacing ${url} and ${value} with HTML-escaped copies, wraps the page
     * in a data: URL and asks the browser component to view it. Escaping keeps quotes and angle
     * brackets from breaking the markup; for example, a"b becomes a&quot;b.
     */
    private void openInBrowser(String url, String value) {
        Intent callGatewayIntent = new Intent();
        // This targets one fixed browser component. On devices that do not have it the user is
        // told so.
        callGatewayIntent.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
        callGatewayIntent.setAction(Intent.ACTION_VIEW);
        String html = readRawResource(this, R.raw.htmlfile).replace("${url}", TextUtils.htmlEncode(url)).replace("${value}", TextUtils.htmlEncode(value));
        String dataUrl = "data:text/html," + URLEncoder.encode(html);
        // URLEncoder turns spaces into + and a literal + into %2B, so this replaceAll changes only
        // former spaces into %20, which data URLs read as spaces. For example, a b+c becomes
        // a+b%2Bc, then a%20b%2Bc.
        callGatewayIntent.setData(Uri.parse(dataUrl.replaceAll("\\+", "%20")));
        try {
            startActivity(callGatewayIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "مرورگری برای باز کردن درگاه پرداخت پیدا نشد", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads a raw resource line by line, trimming each line and joining the lines with no
     * separator, so "  <form>" and " <input> " become "<form><input>". Returns null when a read
     * throws IOException.
     */
    private static String readRawResource(Context context, int resId) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        StringBuilder text = new StringBuilder();
        try {
            String line;
            while ((line = buffreader.readLine()) != null) {
                text.append(line.trim());
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }
}
