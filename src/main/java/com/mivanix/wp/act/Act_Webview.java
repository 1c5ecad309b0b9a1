/*
 * Shows a web address passed in the launching intent inside an AdvancedWebView, under a toolbar
 * with back and share buttons. onCreate first checks the address: links mentioning Telegram or
 * Instagram go to an outside app and the activity closes. Otherwise it builds a localized context
 * and AppConfig, colours the status bar, sets the layout, then calls initViews, setListeners and
 * loadUrl in that order. Each later step uses views or fields set by the step before it.
 * Full-screen video switches orientation and window flags through a listener on VideoChromeClient.
 * Leaving by the back button or back press returns result code 1 with the original intent.
 */
package com.mivanix.wp.act;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.LayoutHelper;
import com.mivanix.wp.custome.VideoChromeClient;

import im.delight.android.webview.AdvancedWebView;

public class Act_Webview extends AppCompatActivity implements AdvancedWebView.Listener {
    /**
     * Intent extra key for the address to show; onCreate, initViews and onBackPressed each read it
     * again from the intent.
     */
    public static String EXTRA_URL = "url_link";
    private static AppConfig appConfig;
    private Typeface typeface;
    private AdvancedWebView webView;
    private RelativeLayout toolbar;
    private Context context;
    private TextView backText, shareText;
    private LinearLayout backButton, shareButton;
    private ProgressBar loadingBar;
    private VideoChromeClient videoChromeClient;

    /**
     * Must run after setContentView, because every view it looks up comes from that layout;
     * setListeners then depends on the buttons assigned here.
     */
    private void initViews() {
        toolbar = findViewById(R.id.bar);
        toolbar.setBackgroundColor(Color.parseColor(appConfig.getActionBarBgColor()));
        backButton = findViewById(R.id.bar_rl_back);
        shareButton = findViewById(R.id.bar_rl_share);

        backText = findViewById(R.id.bar_txt_back);
        shareText = findViewById(R.id.bar_txt_share);

        backText.setTypeface(typeface);
        shareText.setTypeface(typeface);

        // Order-payment pages (an address containing "GET_orderpay") never offer sharing; the
        // config flag below can also hide the button, and either check alone is enough.
        if (getIntent().getExtras().getString(Act_Webview.EXTRA_URL).contains("GET_orderpay")) {
            shareButton.setVisibility(View.GONE);
        }
        if (!appConfig.getDisplayLinkWebview()) {
            shareButton.setVisibility(View.GONE);
        }


        loadingBar = findViewById(R.id.progress_loader);

        webView = findViewById(R.id.actWebview);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        // The chrome client gets both layouts, the inflated loading view and the webview; its
        // progress callback is overridden with an empty body, so load progress changes nothing on
        // screen here.
        videoChromeClient = new VideoChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }
        };

        // Downloads are not saved by this activity; the address is handed to whatever app answers
        // ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        videoChromeClient.setFullscreenListener(new VideoChromeClient.OnFullscreenListener() {
            @SuppressLint("SourceLockedOrientationActivity")
            @Override
            public void onFullscreenChanged(boolean fullscreen) {
                // Entering full screen lets the sensor rotate the screen and sets the full-screen
                // and keep-screen-on bits with |=, leaving other window flags as they were.
                if (fullscreen) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    // Leaving full screen locks portrait again and clears the same two bits with
                    // &= ~, so other window flags survive.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            }
        });
        webView.setWebChromeClient(videoChromeClient);
        // The bridge is visible to page scripts as a global named "Android", so a page can run
        // Android.showToast("Saved") to show a native toast.
        webView.addJavascriptInterface(new JsBridge(this), "Android");
        webView.setWebViewClient(new CustomWebViewClient());

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on for script-driven pages, while file and
        // content-provider access stay off so loaded pages cannot read local files through the
        // view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 media may start playing without a tap from the user.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setSaveFormData(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
    }

    /**
     * Needs initViews to have run first, or both buttons are still null.
     */
    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 with the original intent is the same result the back-press paths
                // set, so the caller sees one outcome for every way of leaving.
                setResult(1, getIntent());
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Shares the address currently shown, which can differ from the starting one after
                // the user follows links.
                sendIntent.putExtra(Intent.EXTRA_TEXT, webView.getUrl().toString());
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.sharelink)));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on to the webview so it can handle replies to activities it started.
        webView.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // webView stays null when onCreate sent the link to an outside app, since initViews never
        // ran on that path.
        if (webView != null) {
            // On order-payment pages back closes the screen at once instead of stepping through
            // the page history.
            if (getIntent().getExtras().getString(Act_Webview.EXTRA_URL).contains("GET_orderpay")) {
                setResult(1, getIntent());
                super.onBackPressed();
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                setResult(1, getIntent());
                super.onBackPressed();
            }
        } else {
            setResult(1, getIntent());
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Telegram and Instagram links are opened outside the app
        if (getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("telegram") || getIntent().getExtras().getString(EXTRA_URL).toLowerCase().contains("instagram")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getIntent().getExtras().getString(EXTRA_URL)));
            startActivity(intent);
            finish();
        } else {
            // The localized context from LayoutHelper, not the activity itself, is what AppConfig
            // reads its settings through.
            context = this;
            LayoutHelper layoutHelper = new LayoutHelper(context);
            context = layoutHelper.getLocalizedContext();
            appConfig = new AppConfig(context);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.parseColor(appConfig.getActionBarBgColor()));
                getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
            }
            // setContentView must come before initViews, and both before loadUrl, because the
            // webview is only assigned inside initViews.
            setContentView(R.layout.act_webview);
            typeface = appConfig.getFontTypeface();
            initViews();
            setListeners();
            webView.loadUrl(getIntent().getExtras().getString(EXTRA_URL));

        }


    }

    @Override
    protected void onDestroy() {
        // Same null case as in onBackPressed: nothing to release when the view was never created.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Listener callback that handles a download request like the DownloadListener above, by
     * handing the address to an ACTION_VIEW app.
     */
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Let an external app handle the download
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The remaining listener callbacks have empty bodies, so these page events cause no action in
     * the activity.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }


    /**
     * WebViewClient whose only added behaviour is routing addresses by scheme; the other overrides
     * just call the base class.
     */
    private class CustomWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web links stay in the view, other schemes go to other apps
            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No installed app handles the scheme; the page stays as it is.
                }

            }


            // Returning true tells the WebView the address was handled here, so it never fetches a
            // non-web scheme itself.
            return true;
        }


    }

    /**
     * Object bound to page JavaScript; it keeps the activity's context for showing toasts.
     */
    public class JsBridge {
        Context context;

        JsBridge(Context ctx) {
            context = ctx;
        }

        /**
         * The annotation is what makes this method callable from page script on API 17 and later;
         * any text the page passes is shown as a short toast.
         */
        @JavascriptInterface
        public void showToast(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
