/*
 * Displays one HTML inbox message. The title and body arrive as the "title" and "content" intent
 * extras, which InboxAdapter sets when an HTML row is tapped. onCreate builds AppConfig, sets the
 * content view and colors the status bar; it then runs bindViews and populate in that order,
 * because populate styles and fills the bound views. The body is wrapped by PostHtmlUtils together
 * with the configured font file name and rendered in a WebView.
 */
package com.mivanix.wp.inbox;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.PostHtmlUtils;
import com.mivanix.wp.custome.LayoutHelper;

public class ActViewMsg extends AppCompatActivity {
    TextView backButton;
    TextView titleView;
    TextView webTitleView;
    WebView webView;
    LinearLayout headerLayout;
    LinearLayout mainLayout;
    AppConfig config;
    Typeface textTypeface;

    private void bindViews() {
        titleView = findViewById(R.id.Title);
        backButton = findViewById(R.id.back);
        headerLayout = findViewById(R.id.header);
        mainLayout = findViewById(R.id.Ln_main);
        webTitleView = (TextView) findViewById(R.id.title_web);
        webView = (WebView) findViewById(R.id.webview);
    }

    /**
     * Themes the header and the back button from AppConfig, then loads the message title and body
     * from the intent extras.
     */
    private void populate() {
        headerLayout.setBackgroundColor(Color.parseColor(config.getActionBarBgColor()));
        titleView.setTextColor(Color.parseColor(config.getActionBarTextColor()));
        headerLayout.setBackgroundColor(Color.parseColor(config.getActionBarBgColor()));
        titleView.setText(getResources().getString(R.string.Pm));
        titleView.setTypeface(textTypeface);
        mainLayout.setBackgroundColor(Color.parseColor(config.getMainBgColor()));
        Typeface material = Typeface.createFromAsset(getAssets(), "font/material.ttf");
        backButton.setTypeface(material);
        backButton.setTextColor(Color.parseColor(config.getActionBarTextColor()));
        backButton.setTextSize(25);
        backButton.setText(getResources().getString(R.string.material_right));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The WebView gets utf-8 both as default encoding and as the data's encoding so
        // non-Latin text renders.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // If the "title" extra is missing, getStringExtra returns null, which TextView shows as
        // empty text.
        webTitleView.setText(getIntent().getStringExtra("title"));
        webTitleView.setTypeface(textTypeface);
        // The "content" extra goes to buildDirectionalHtml as sent, together with the font file
        // name from AppConfig.
        String htmlString = PostHtmlUtils.buildDirectionalHtml(1, config.getFontFileName(), getIntent().getStringExtra("content"), "15");
        // No base URL or history URL is given; the data is loaded as text/html in utf-8.
        webView.loadDataWithBaseURL("", htmlString, "text/html", "utf-8", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutHelper layoutHelper = new LayoutHelper(this);
        config = new AppConfig(this);
        layoutHelper.getLocalizedContext();
        setContentView(R.layout.act_view_msg);
        // Status bar color and layout direction are applied only on API 21 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor(config.getActionBarBgColor()));
            getWindow().getDecorView().setLayoutDirection(layoutHelper.getLayoutDirection());
        }
        // populate applies this text typeface, so it must be loaded before populate runs.
        textTypeface = config.getFontTypeface();
        Typeface.createFromAsset(getAssets(), "font/fontawesome-webfont.ttf");
        bindViews();
        populate();
    }
}
